package com.syrivan.app.feature.myads

// Maps a list index to the key of the item at that position.
class ItemKeyAt(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Any?) -> Any? {
    /**
     * Index must be a Number in range; 2L reads items[2], otherwise casting or indexing throws.
     */
    override fun invoke(index: Any?): Any? = key(items[(index as Number).toInt()])
}
