/*
 * Turns an item-based content-type function into an index-based lookup over the list.
 */
package com.syrivan.app.feature.chat

internal class ItemContentTypeLookup(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
