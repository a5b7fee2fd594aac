/*
 * Defines the Material 3 Typography that SyrivanTheme hands to MaterialTheme, setting family,
 * size, weight and line height for thirteen text styles. Every style set here uses the one
 * SyrivanFont value, so changing it restyles all of them at once. Sizes fall from 32sp for
 * displaySmall to 11sp for labelSmall. Weight is Bold for headings and titleLarge, SemiBold for
 * the other titles and labelLarge, Medium for the smaller labels and Normal for body. Line height
 * sits 5 to 10sp above font size, for example headlineLarge 28sp on 36sp and labelSmall 11sp on
 * 16sp.
 */
package com.syrivan.app.ui.theme

import androidx.compose.material3.Typography
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

/**
 * A generic family, so the actual typeface is whatever sans-serif the device provides.
 */
private val SyrivanFont = FontFamily.SansSerif

/**
 * Styles not listed here, displayLarge and displayMedium, keep Material defaults without
 * SyrivanFont. Body text gets looser leading than titles: bodyLarge is 16sp on 26sp lines,
 * titleMedium 16sp on 24sp.
 */
val Typography = Typography(
    // Headings
    displaySmall = TextStyle(fontFamily = SyrivanFont, fontSize = 32.sp, fontWeight = FontWeight.Bold, lineHeight = 40.sp),
    headlineLarge = TextStyle(fontFamily = SyrivanFont, fontSize = 28.sp, fontWeight = FontWeight.Bold, lineHeight = 36.sp),
    headlineMedium = TextStyle(fontFamily = SyrivanFont, fontSize = 24.sp, fontWeight = FontWeight.Bold, lineHeight = 32.sp),
    headlineSmall = TextStyle(fontFamily = SyrivanFont, fontSize = 20.sp, fontWeight = FontWeight.Bold, lineHeight = 28.sp),

    // Titles
    titleLarge = TextStyle(fontFamily = SyrivanFont, fontSize = 18.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp),
    titleMedium = TextStyle(fontFamily = SyrivanFont, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, lineHeight = 24.sp),
    titleSmall = TextStyle(fontFamily = SyrivanFont, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp),

    // Body
    bodyLarge = TextStyle(fontFamily = SyrivanFont, fontSize = 16.sp, fontWeight = FontWeight.Normal, lineHeight = 26.sp),
    bodyMedium = TextStyle(fontFamily = SyrivanFont, fontSize = 14.sp, fontWeight = FontWeight.Normal, lineHeight = 22.sp),
    bodySmall = TextStyle(fontFamily = SyrivanFont, fontSize = 12.sp, fontWeight = FontWeight.Normal, lineHeight = 18.sp),

    // Label
    labelLarge = TextStyle(fontFamily = SyrivanFont, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, lineHeight = 20.sp),
    labelMedium = TextStyle(fontFamily = SyrivanFont, fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 18.sp),
    labelSmall = TextStyle(fontFamily = SyrivanFont, fontSize = 11.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp)
)
