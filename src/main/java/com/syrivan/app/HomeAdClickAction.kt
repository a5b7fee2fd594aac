/*
 * Click callback that passes its one stored ad to onAdClick whenever run.
 */
package com.syrivan.app

import com.syrivan.app.data.model.RemoteAd

internal class HomeAdClickAction(private val onAdClick: (RemoteAd) -> Unit, private val ad: RemoteAd) : () -> Unit {
    override fun invoke() {
        onAdClick(ad)
    }
}
