/*
 * Maps a list index to a key by applying the item-based key function to that ad.
 */
package com.syrivan.app

import com.syrivan.app.data.model.RemoteAd

internal class HomeAdItemsKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<RemoteAd>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
