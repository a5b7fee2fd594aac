/*
 * Index-based key lookup applying the key function to items[index].
 */
package com.syrivan.app.feature.chat

internal class ItemKeyLookup(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
