package com.syrivan.app.feature.myads

// Default lambda for lazy list items: yields null for every item.
object QuotaItemsDefaultContentType : (Any?) -> Nothing? { override fun invoke(item: Any?) = null }
