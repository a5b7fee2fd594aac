/*
 * A recursive category tree node: children nest inside it, and each node lists its own dynamic
 * fields.
 */
package com.syrivan.app.data.model

data class SyrivanCategoryNode(
    val id: String,
    val name: String,
    val slug: String? = null,
    val description: String? = null,
    val icon: String? = null,
    val parentId: String? = null,
    val children: List<SyrivanCategoryNode> = emptyList(),
    val fields: List<SyrivanDynamicField> = emptyList()
) {
    /**
     * Recomputed on each read, so it is true whenever children is empty.
     */
    val isLeaf: Boolean
        get() = children.isEmpty()
}
