/*
 * Renders the ad at index as a RecentAdCard whose click calls onAdClick with that ad; index must
 * lie within items.
 */
package com.syrivan.app.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.syrivan.app.data.model.RemoteAd

@Composable
internal fun RecentAdsItemContent(
    scope: LazyItemScope,
    index: Int,
    items: List<RemoteAd>,
    onAdClick: (RemoteAd) -> Unit
) {
    val ad = items[index]
    RecentAdCard(ad = ad, onClick = { onAdClick(ad) })
}
