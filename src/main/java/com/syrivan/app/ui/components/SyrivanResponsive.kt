/*
 * Sizes popups from the current screen: the available space is floored at the minimum, then capped
 * at the design value.
 */
package com.syrivan.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun syrivanPopupMaxWidth(
    designWidth: Dp = 286.dp,
    horizontalMargin: Dp = 16.dp,
    minimumWidth: Dp = 160.dp,
): Dp {
    val configuration = LocalConfiguration.current
    val screenWidth = configuration.screenWidthDp.dp
    // A 320dp screen leaves 288dp, so 286dp is used; a 200dp screen leaves 168dp, which is used.
    return minOf(
        designWidth,
        (screenWidth - (horizontalMargin * 2)).coerceAtLeast(minimumWidth),
    )
}

@Composable
fun syrivanPopupListMaxHeight(
    designHeight: Dp = 320.dp,
    screenFraction: Float = 0.44f,
    minimumHeight: Dp = 160.dp,
): Dp {
    val configuration = LocalConfiguration.current
    val screenHeight = configuration.screenHeightDp.dp
    // A 600dp-tall screen gives 264dp at 0.44, below the 320dp design height.
    return minOf(
        designHeight,
        (screenHeight * screenFraction).coerceAtLeast(minimumHeight),
    )
}
