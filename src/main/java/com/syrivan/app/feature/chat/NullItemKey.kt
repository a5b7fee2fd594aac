package com.syrivan.app.feature.chat

internal object NullItemKey : Function1<Any?, Void?> {
    /**
     * Returns null for every item, whatever its value.
     */
    override fun invoke(p1: Any?): Void? = null
}
