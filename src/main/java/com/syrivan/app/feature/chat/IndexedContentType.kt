/*
 * Adapts a per-item content-type lambda into a lookup by index over items.
 */
package com.syrivan.app.feature.chat

internal class IndexedContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
