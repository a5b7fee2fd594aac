/*
 * Three elevation constants in dp, rising from 1 to 10.
 */
package com.syrivan.app.ui.design

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object SyrivanElevation {
    val Card: Dp = 1.dp
    val Navigation: Dp = 6.dp
    val Floating: Dp = 10.dp
}
