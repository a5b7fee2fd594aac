/*
 * Category record with an id, a name and an optional slug that defaults to null.
 */
package com.syrivan.app.data.model

data class FeedCategory(
    val id: String,
    val name: String,
    val slug: String? = null
)
