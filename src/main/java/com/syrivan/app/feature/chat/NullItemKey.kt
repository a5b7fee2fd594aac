package com.syrivan.app.feature.chat

internal object NullItemKey : (Any?) -> Any? {
    /**
     * Returns null for every item, whatever its value.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
