/*
 * Turns an item-based content-type function into the index-based form a lazy list uses, by reading
 * the category at that index.
 */
package com.syrivan.app

import com.syrivan.app.data.model.FeedCategory

internal class HomeCategoryItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<FeedCategory>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
