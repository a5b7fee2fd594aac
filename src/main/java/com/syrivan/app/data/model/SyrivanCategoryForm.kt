package com.syrivan.app.data.model

/**
 * isLeaf is stored here, unlike SyrivanCategoryNode where it is computed.
 */
data class SyrivanCategoryForm(
    val category: SyrivanCategoryNode,
    val breadcrumb: List<SyrivanCategoryBreadcrumb>,
    val isLeaf: Boolean,
    val children: List<SyrivanCategoryNode>,
    val fields: List<SyrivanDynamicField>
)
