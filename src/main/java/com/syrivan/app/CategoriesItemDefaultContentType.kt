/*
 * Content-type function that returns null for any item given.
 */
package com.syrivan.app

internal object CategoriesItemDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
