/*
 * Each method passes its arguments unchanged to the HomeExtrasApi method of the same name and
 * returns that RemoteResult as it is, with no caching, input checks or state held here.
 */
package com.syrivan.app.data.repository

import com.syrivan.app.data.model.QuotaCheckoutResult
import com.syrivan.app.data.model.QuotaPurchaseResult
import com.syrivan.app.data.model.QuotaSummary
import com.syrivan.app.data.model.SyrivanCity
import com.syrivan.app.data.remote.HomeExtrasApi
import com.syrivan.app.data.remote.RemoteResult

/** Repository for the city list, quota summary, quota pack purchase and quota checkout. */
object HomeExtrasRepository {
    fun getAllCities(): RemoteResult<List<SyrivanCity>> = HomeExtrasApi.getAllCities()
    fun getQuotaSummary(token: String): RemoteResult<QuotaSummary> = HomeExtrasApi.getQuotaSummary(token)
    fun purchaseQuotaPack(categoryId: String, requestId: String, token: String): RemoteResult<QuotaPurchaseResult> =
        HomeExtrasApi.purchaseQuotaPack(categoryId, requestId, token)
    /**
     * No total is computed from items here; expectedAmount and requestId reach the API exactly as
     * the caller gave them.
     */
    fun checkoutQuota(items: Map<String, Int>, requestId: String, expectedAmount: Long, token: String): RemoteResult<QuotaCheckoutResult> =
        HomeExtrasApi.checkoutQuota(items, requestId, expectedAmount, token)
}
