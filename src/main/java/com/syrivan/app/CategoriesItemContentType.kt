/*
 * Maps a list index to the contentType of the item there.
 */
package com.syrivan.app

internal class CategoriesItemContentType(private val contentType: (Any?) -> Any, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
