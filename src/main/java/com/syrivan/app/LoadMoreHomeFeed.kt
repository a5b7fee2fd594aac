/*
 * Appends the next page of the home feed to the shared ad list and writes back page, total,
 * hasMore and any error. A call does nothing while a load runs or once hasMore is false, so
 * repeated calls are harmless.
 */
package com.syrivan.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.FeedCategory
import com.syrivan.app.data.model.FeedPage
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

internal suspend fun loadMoreHomeFeed(
    loadingMore: MutableState<Boolean>,
    hasMore: MutableState<Boolean>,
    selectedCityIds: List<String>,
    sortMode: String,
    search: MutableState<String>,
    selectedCategory: MutableState<FeedCategory?>,
    page: MutableIntState,
    ads: MutableState<List<RemoteAd>>,
    total: MutableIntState,
    loadMoreError: MutableState<String?>
) {
    if (!loadingMore.value && hasMore.value) {
        // Set before the pause, so a second call during it finds a load running.
        loadingMore.value = true
        // Short pause before requesting the next page
        delay(220)
        // Runs the request on the IO dispatcher for one page past the last loaded one, so after
        // page 2 it requests page 3.
        when (val result = withContext(Dispatchers.IO) {
            AdsRepository.getSmartFeed(
                search = search.value.trim(),
                cityId = null,
                cityIds = selectedCityIds,
                categoryId = selectedCategory.value?.id,
                sort = sortMode,
                page = page.intValue + 1,
                limit = 30
            )
        }) {
            is RemoteResult.Success -> {
                val feed = result.data
                // Skip ads that are already shown
                val currentIds = ads.value.map { it.id }.toSet()
                // Appends only unseen ids and keeps the existing order: with a,b shown and a page
                // of b,c, the list becomes a,b,c.
                ads.value = ads.value + feed.items.filterNot { currentIds.contains(it.id) }
                // Stores the page number the server returned, not the requested one.
                page.intValue = feed.page
                total.intValue = feed.total
                hasMore.value = feed.hasMore
                loadMoreError.value = null
            }
            is RemoteResult.Error -> {
                loadMoreError.value = result.message
                // An error stops further loads until hasMore becomes true again.
                hasMore.value = false
            }
        }
        loadingMore.value = false
    }
}
