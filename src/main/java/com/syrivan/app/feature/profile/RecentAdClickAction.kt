/*
 * Adapts a RemoteAd callback into a no-argument click handler bound to one ad.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.model.RemoteAd

internal class RecentAdClickAction(
    private val onAdClick: (RemoteAd) -> Unit,
    private val ad: RemoteAd
) : () -> Unit {
    override fun invoke() = onAdClick(ad)
}
