package com.syrivan.app.feature.myads

import androidx.compose.runtime.Composable

/** The user's own ads, opened from the account. */
@Composable
fun MyAdsScreen(onBack: () -> Unit, onOpenAd: (String) -> Unit) {
}
