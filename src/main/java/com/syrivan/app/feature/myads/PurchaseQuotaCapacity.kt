package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.QuotaPurchaseResult
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.HomeExtrasRepository

import java.util.UUID

/**
 * Buys one capacity pack for the category from the wallet. Blocking: callers run it on the IO
 * dispatcher. Each call is a new purchase, with a fresh request id.
 */
internal fun purchaseQuotaCapacity(token: String, categoryId: String): RemoteResult<QuotaPurchaseResult> =
    HomeExtrasRepository.purchaseQuotaPack(categoryId, UUID.randomUUID().toString(), token)
