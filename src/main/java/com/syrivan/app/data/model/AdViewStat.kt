/*
 * Pairs a day, kept as a plain string, with an integer count.
 */
package com.syrivan.app.data.model

data class AdViewStat(
    val day: String,
    val count: Int
)
