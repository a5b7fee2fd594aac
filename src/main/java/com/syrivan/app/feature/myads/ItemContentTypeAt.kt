package com.syrivan.app.feature.myads

// Maps a list index to the content type of the item at that position.
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    /**
     * Index must lie within items, else IndexOutOfBoundsException is thrown.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
