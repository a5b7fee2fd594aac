/*
 * Choices for a new ad: nullable province, city and category, plus string attributes.
 */
package com.syrivan.app.data.model

data class SyrivanCreateAdSelection(
    val province: SyrivanProvince?,
    val city: SyrivanCity?,
    val category: SyrivanCategoryNode?,
    val attributes: Map<String, String>
)
