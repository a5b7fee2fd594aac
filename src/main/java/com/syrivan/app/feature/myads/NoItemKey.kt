package com.syrivan.app.feature.myads

/**
 * Maps every item, including null, to a null key.
 */
object NoItemKey : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
