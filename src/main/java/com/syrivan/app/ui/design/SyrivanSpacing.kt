/*
 * Eight spacing constants in dp, all multiples of 4, running from Xxs at 4 to Huge at 40.
 */
package com.syrivan.app.ui.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SyrivanSpacing {
    val Xxs: Dp = 4.dp
    val Xs: Dp = 8.dp
    val Sm: Dp = 12.dp
    val Md: Dp = 16.dp
    val Lg: Dp = 20.dp
    val Xl: Dp = 24.dp
    val Xxl: Dp = 32.dp
    val Huge: Dp = 40.dp
}
