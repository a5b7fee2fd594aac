package com.syrivan.app.feature.chat

/**
 * Returns null for every item, so no item gets its own key.
 */
internal object NullItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? = null
}
