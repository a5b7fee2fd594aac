/*
 * Turns an item-based content-type function into the index-based form a lazy list uses, by reading
 * the ad at that index.
 */
package com.syrivan.app

import com.syrivan.app.data.model.RemoteAd

internal class HomeAdItemsContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<RemoteAd>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
