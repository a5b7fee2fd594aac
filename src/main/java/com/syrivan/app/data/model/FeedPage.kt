/*
 * Holds one page of feed ads with paging counters and feed categories.
 */
package com.syrivan.app.data.model

data class FeedPage(
    val page: Int,
    val limit: Int,
    val total: Int,
    val totalPages: Int,
    val hasMore: Boolean,
    val items: List<RemoteAd>,
    val categories: List<FeedCategory>,
)
