package com.syrivan.app.data.model

// Category model.
data class Category(
    val id: String,
    val name: String,
    val icon: String? = null,
    val parentId: String? = null
) {
    /**
     * Read from name on every access, so it always equals name.
     */
    val title: String get() = name  // alias of name
}
