/*
 * Brand, neutral, status and dark-mode colors as top-level ARGB constants, many of which Theme.kt
 * reads to build its Material color schemes. Several names are aliases of others, so changing a
 * base value changes its alias too.
 */
package com.syrivan.app.ui.theme

import androidx.compose.ui.graphics.Color

val SyrivanBlue = Color(0xFF2563EB)
val SyrivanBlueDark = Color(0xFF1D4ED8)
val SyrivanBlueDeep = Color(0xFF1E40AF)

val SyrivanBlueSoft = Color(0xFFEFF6FF)
val SyrivanBlueSoftStrong = Color(0xFFDBEAFE)
/**
 * Alias of SyrivanBlue, so it follows any change to SyrivanBlue's definition.
 */
val SyrivanPrimary = SyrivanBlue

val SyrivanBackground = Color(0xFFF7F8FC)
val SyrivanSurface = Color(0xFFFFFFFF)
val SyrivanSurfaceSoft = Color(0xFFF9FAFB)

val SyrivanText = Color(0xFF101828)
val SyrivanTextSecondary = Color(0xFF667085)
val SyrivanTextTertiary = Color(0xFF98A2B3)
/**
 * SyrivanGray and SyrivanDarkBlue reuse the text colors, so editing SyrivanTextSecondary or
 * SyrivanText changes them as well.
 */
val SyrivanGray = SyrivanTextSecondary
val SyrivanDarkBlue = SyrivanText

val SyrivanBorder = Color(0xFFEAECF0)
val SyrivanBorderStrong = Color(0xFFD0D5DD)

/**
 * Each status color has a Soft partner for backgrounds; of these pairs, Theme.kt uses only the
 * Danger one.
 */
val SyrivanSuccess = Color(0xFF079455)
val SyrivanSuccessSoft = Color(0xFFECFDF3)

val SyrivanWarning = Color(0xFFDC6803)
val SyrivanWarningSoft = Color(0xFFFFFAEB)

val SyrivanDanger = Color(0xFFD92D20)
val SyrivanDangerSoft = Color(0xFFFEF3F2)

val SyrivanInfo = Color(0xFF1570EF)
val SyrivanInfoSoft = Color(0xFFEFF8FF)

val SyrivanDarkBackground = Color(0xFF0B1220)
val SyrivanDarkSurface = Color(0xFF111827)
val SyrivanDarkSurfaceSoft = Color(0xFF182230)
val SyrivanDarkText = Color(0xFFF9FAFB)
/**
 * Same value as SyrivanTextTertiary, so secondary text in dark matches tertiary in light.
 */
val SyrivanDarkTextSecondary = Color(0xFF98A2B3)
val SyrivanDarkBorder = Color(0xFF344054)
