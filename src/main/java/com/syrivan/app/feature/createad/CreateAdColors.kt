/*
 * Maps the screen's colour names onto the shared theme colours, so the ad form follows the theme.
 */
package com.syrivan.app.feature.createad

import com.syrivan.app.ui.theme.SyrivanBlue
import com.syrivan.app.ui.theme.SyrivanDanger
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextSecondary

internal val CreateText = SyrivanText
internal val CreateTextSecondary = SyrivanTextSecondary
internal val CreateDanger = SyrivanDanger
internal val CreatePrimary = SyrivanBlue
