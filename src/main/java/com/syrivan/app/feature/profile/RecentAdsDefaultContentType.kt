/*
 * Content-type function that ignores its item and always returns null.
 */
package com.syrivan.app.feature.profile

internal object RecentAdsDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
