package com.syrivan.app.ui.components

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Pull-to-refresh wrapper for lists and scrollable containers.
 *
 * Uses Material 3's [PullToRefreshBox]. The content fills `fillMaxSize`,
 * capped at 640.dp wide and centred at the top (`TopCenter`).
 * With `enabled = false` the same content is shown without the refresh gesture.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SyrivanPullRefresh(
    refreshing: Boolean,
    enabled: Boolean = true,
    onRefresh: () -> Unit,
    content: @Composable () -> Unit
) {
    // When disabled, PullToRefreshBox is skipped entirely so no pull gesture or indicator exists.
    // This layout must match the one inside it, or toggling enabled shifts the content.
    if (!enabled) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            // widthIn comes before fillMaxSize, so the fill is capped: a 900.dp screen gets 640.dp
            // centered, a 400.dp screen gets all 400.dp.
            Box(Modifier.widthIn(max = 640.dp).fillMaxSize()) {
                content()
            }
        }
        return
    }
    PullToRefreshBox(
        isRefreshing = refreshing,
        onRefresh = onRefresh,
        modifier = Modifier.fillMaxSize()
    ) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopCenter) {
            Box(Modifier.widthIn(max = 640.dp).fillMaxSize()) {
                content()
            }
        }
    }
}
