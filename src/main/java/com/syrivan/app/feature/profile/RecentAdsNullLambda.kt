package com.syrivan.app.feature.profile

/**
 * Shared stateless function that ignores its argument and always returns null.
 */
internal object RecentAdsNullLambda : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? = null
}
