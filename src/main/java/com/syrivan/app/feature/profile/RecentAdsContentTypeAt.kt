/*
 * Maps an index to the content type of items[index]; an out-of-range index throws.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.model.RemoteAd

internal class RecentAdsContentTypeAt(
    private val contentType: (RemoteAd) -> Any?,
    private val items: List<RemoteAd>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
