package com.syrivan.app.feature.myads

// Maps a list index to the content type of the item at that position.
class ItemContentTypeAt(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Any?) -> Any? {
    /**
     * Index must be a Number in range; 2L reads items[2], otherwise casting or indexing throws.
     */
    override fun invoke(index: Any?): Any? = contentType(items[(index as Number).toInt()])
}
