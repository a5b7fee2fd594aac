/*
 * One entry of the breadcrumb list carried by SyrivanCategoryForm; slug may be absent.
 */
package com.syrivan.app.data.model

data class SyrivanCategoryBreadcrumb(
    val id: String,
    val name: String,
    val slug: String? = null
)
