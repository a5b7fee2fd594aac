/*
 * Wraps content in MaterialTheme with one of two fixed color schemes and the shared Typography.
 * The caller picks the scheme through darkTheme, and nothing here reads the system dark-mode
 * setting. The light scheme draws on Color.kt constants, while the dark scheme mixes those
 * constants with literal colors.
 */
package com.syrivan.app.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

/**
 * Roles not set here, such as tertiary, keep lightColorScheme defaults. onErrorContainer reuses
 * SyrivanDanger, drawn on SyrivanDangerSoft.
 */
private val SyrivanLightColors = lightColorScheme(
    primary = SyrivanBlue,
    onPrimary = Color.White,
    primaryContainer = SyrivanBlueSoft,
    onPrimaryContainer = SyrivanBlueDeep,

    secondary = SyrivanBlueDark,
    onSecondary = Color.White,

    background = SyrivanBackground,
    onBackground = SyrivanText,

    surface = SyrivanSurface,
    onSurface = SyrivanText,

    surfaceVariant = SyrivanSurfaceSoft,
    onSurfaceVariant = SyrivanTextSecondary,

    outline = SyrivanBorder,
    outlineVariant = SyrivanBorderStrong,

    error = SyrivanDanger,
    onError = Color.White,
    errorContainer = SyrivanDangerSoft,
    onErrorContainer = SyrivanDanger
)

/**
 * Unlike the light scheme, several roles here use literal colors rather than Color.kt constants.
 * Secondary, outlineVariant, onError and the error containers are not set, so they keep
 * darkColorScheme defaults.
 */
private val SyrivanDarkColors = darkColorScheme(
    primary = Color(0xFF84ADFF),
    onPrimary = Color(0xFF002B73),
    primaryContainer = Color(0xFF173B7A),
    onPrimaryContainer = Color(0xFFD6E4FF),

    background = SyrivanDarkBackground,
    onBackground = SyrivanDarkText,

    surface = SyrivanDarkSurface,
    onSurface = SyrivanDarkText,

    surfaceVariant = SyrivanDarkSurfaceSoft,
    onSurfaceVariant = SyrivanDarkTextSecondary,

    outline = SyrivanDarkBorder,

    error = Color(0xFFFFB4AB)
)

/**
 * darkTheme defaults to false, so a caller that omits it always gets the light scheme.
 */
@Composable
fun SyrivanTheme(
    darkTheme: Boolean = false,
    content: @Composable () -> Unit
) {
    // Shapes are not passed, so components use Material's default shapes rather than SyrivanRadius.
    MaterialTheme(
        colorScheme = if (darkTheme) SyrivanDarkColors else SyrivanLightColors,
        typography = Typography,
        content = content
    )
}
