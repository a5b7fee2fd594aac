/*
 * Holds one province as immutable data.
 */
package com.syrivan.app.data.model

/**
 * Only slug may be omitted; it defaults to null.
 */
data class SyrivanProvince(
    val id: String,
    val name: String,
    val slug: String? = null
)
