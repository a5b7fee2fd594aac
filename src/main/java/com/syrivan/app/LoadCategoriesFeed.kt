/*
 * Fetches page 1 of up to 30 newest ads with empty search and no city, filtered by the selected
 * category's id, or unfiltered when none is selected.
 */
package com.syrivan.app

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.FeedPage
import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository

suspend fun loadCategoriesFeed(selectedCategory: MutableState<SyrivanCategoryNode?>): RemoteResult<FeedPage> = AdsRepository.getSmartFeed(
    search = "",
    cityId = null,
    categoryId = selectedCategory.value?.id,
    sort = "NEWEST",
    page = 1,
    limit = 30
)
