package com.syrivan.app.feature.myads

/**
 * Maps every item, including null, to a null content type.
 */
object MyAdsDefaultContentType : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
