/*
 * Supplies a key function that returns null for every item it is given.
 */
package com.syrivan.app.feature.notification

private object DefaultItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? {
        return null
    }
}
