/*
 * Shows the ad at index as a category card; clicking it hands that same ad to onAdClick.
 */
package com.syrivan.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.syrivan.app.data.model.RemoteAd

@Composable
internal fun LazyItemScope.CategoriesAdItem(index: Int, items: List<RemoteAd>, onAdClick: (RemoteAd) -> Unit) {
    val ad = items[index]
    SyrivanCategoryAdCard(ad = ad, onClick = { onAdClick(ad) })
}
