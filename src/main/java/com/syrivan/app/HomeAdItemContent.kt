/*
 * Draws one ad row of a lazy list: it looks up the ad at the given index and shows it as a
 * full-width SyrivanHomeAdCard whose click reports that ad.
 */
package com.syrivan.app

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.syrivan.app.data.model.RemoteAd

internal class HomeAdItemContent(
    private val items: List<RemoteAd>,
    private val onAdClick: (RemoteAd) -> Unit
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val ad = items[index]
        // The lambda is remembered with both the callback and the ad as keys, so it is rebuilt
        // only when one of them changes.
        val clickAd = remember(onAdClick, ad) {
            {
                onAdClick(ad)
            }
        }
        SyrivanHomeAdCard(
            modifier = Modifier.fillMaxWidth(),
            ad = ad,
            onClick = clickAd
        )
    }
}
