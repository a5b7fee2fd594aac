/*
 * A default content-type function that returns null for every item.
 */
package com.syrivan.app

internal object HomeCategoryItemsDefaultContentType : (Any) -> Any? {
    override fun invoke(item: Any): Any? = null
}
