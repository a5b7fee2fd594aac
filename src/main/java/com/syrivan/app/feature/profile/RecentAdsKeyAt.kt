/*
 * Maps an index to the value key gives for items[index].
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.model.RemoteAd

internal class RecentAdsKeyAt(
    private val key: (RemoteAd) -> Any,
    private val items: List<RemoteAd>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
