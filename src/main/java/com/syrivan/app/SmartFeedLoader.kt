/*
 * Requests the first page of the smart feed, up to 30 ads, filtered by the chosen city ids, sort
 * mode, search text and category.
 */
package com.syrivan.app

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.FeedCategory
import com.syrivan.app.data.model.FeedPage
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository

internal class SmartFeedLoader(
    private val selectedCityIds: List<String>,
    private val sortMode: String,
    private val search: MutableState<String>,
    private val selectedCategory: MutableState<FeedCategory?>
) {
    suspend fun load(): RemoteResult<FeedPage> = AdsRepository.getSmartFeed(
        search = search.value.trim(),
        cityId = null,
        cityIds = selectedCityIds,
        categoryId = selectedCategory.value?.id,
        sort = sortMode,
        page = 1,
        limit = 30
    )
}
