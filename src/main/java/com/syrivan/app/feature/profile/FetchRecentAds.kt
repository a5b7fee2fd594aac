/*
 * Loads ads one by one for the given ids, in order, and returns the successful ones paired with a
 * flag set when any lookup failed.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository

internal suspend fun fetchRecentAds(ids: List<String>): Pair<List<RemoteAd>, Boolean> {
    val collected = mutableListOf<RemoteAd>()
    var hadFailure = false
    ids.forEach { id ->
        // An error result or a thrown exception marks the batch as incomplete.
        val result = try {
            AdsRepository.getAd(id)
        } catch (e: Exception) {
            null
        }
        when (result) {
            is RemoteResult.Success -> collected += result.data
            else -> hadFailure = true
        }
    }
    // Empty ids give an empty list and false; a duplicate id is fetched again and can appear twice
    // in the list.
    return collected to hadFailure
}
