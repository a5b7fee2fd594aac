/*
 * Draws one category chip of a lazy list. Its title is built from the name and slug. It shows as
 * selected when its id equals the id of the category held in the shared state.
 */
package com.syrivan.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syrivan.app.data.model.FeedCategory

internal class HomeCategoryItemContent(
    private val items: List<FeedCategory>,
    private val selectedCategory: MutableState<FeedCategory?>
) {
    @Composable
    fun Content(scope: LazyItemScope, index: Int) {
        val category = items[index]
        SyrivanCategoryChip(
            title = syrivanSafeCategoryTitle(category.name, category.slug),
            selected = selectedCategory.value?.id == category.id,
            onClick = remember(category) {
                {
                    selectedCategory.value = category
                }
            }
        )
    }
}
