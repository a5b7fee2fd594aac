/*
 * Content-type function that returns null for every item, giving all items one type.
 */
package com.syrivan.app.feature.chat

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Nothing? = null
}
