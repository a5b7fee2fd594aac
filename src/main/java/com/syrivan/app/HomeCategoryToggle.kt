/*
 * Toggles one category in shared state: selects it, or clears the selection when a category with
 * the same id is already selected.
 */
package com.syrivan.app

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.FeedCategory

internal class HomeCategoryToggle(private val category: FeedCategory, private val selectedCategory: MutableState<FeedCategory?>) : () -> Unit {
    override fun invoke() {
        selectedCategory.value = if (selectedCategory.value?.id == category.id) null else category
    }
}
