/*
 * Holds one field definition as immutable data with value-based equality.
 */
package com.syrivan.app.data.model

/**
 * Callers must pass the first five properties; the rest have defaults.
 */
data class SyrivanDynamicField(
    val id: String,
    val name: String,
    val key: String,
    val type: String,
    val required: Boolean,
    val options: List<String> = emptyList(),
    val placeholder: String? = null,
    val helpText: String? = null,
    val unit: String? = null,
    val group: String? = null,
    val sortOrder: Int = 0,
    val dependsOnKey: String? = null,
    val dependsOnValue: String? = null
)
