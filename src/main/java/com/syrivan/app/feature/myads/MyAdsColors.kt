/*
 * Gives the my-ads package short internal aliases for the app theme's colours, used by the screen
 * and its shared composable lambdas.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.ui.theme.SyrivanBlue
import com.syrivan.app.ui.theme.SyrivanBorder
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextSecondary

internal val Blue = SyrivanBlue
internal val Border = SyrivanBorder
internal val TextPrimary = SyrivanText
internal val TextSecondary = SyrivanTextSecondary
internal val Danger = SyrivanDanger
