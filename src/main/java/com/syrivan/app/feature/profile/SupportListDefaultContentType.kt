package com.syrivan.app.feature.profile

/** Default contentType for the support list items block: always null. */
object SupportListDefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every row gets the same null result.
     */
    override fun invoke(item: Any?) = null
}
