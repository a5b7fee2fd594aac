/*
 * Bundles one ad with a click callback into a no-argument function that hands that ad to the
 * callback.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd

internal class ClickAdAction(private val onAdClick: (RemoteAd) -> Unit, private val ad: RemoteAd) : () -> Unit { override fun invoke() { onAdClick(ad) } }
