/*
 * Five corner radius constants in dp, stepping 10, 14, 18, 24, then Pill at 100.
 */
package com.syrivan.app.ui.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SyrivanRadius {
    val Small: Dp = 10.dp
    val Medium: Dp = 14.dp
    val Large: Dp = 18.dp
    val XLarge: Dp = 24.dp
    val Pill: Dp = 100.dp
}
