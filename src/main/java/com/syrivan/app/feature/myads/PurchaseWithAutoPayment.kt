/*
 * Buys a promotion plan for an ad with payment method AUTO, forwarding only the plan and ad ids.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountPromotionPlan
import com.syrivan.app.data.remote.PromotionPurchaseResult
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AccountRepository

/**
 * key is passed to the repository unchanged.
 */
internal suspend fun purchaseWithAutoPayment(token: String, kind: String, plan: AccountPromotionPlan, ad: RemoteAd, key: String): RemoteResult<PromotionPurchaseResult> =
    AccountRepository.purchaseAdPromotion(token, kind, plan.id, ad.id, "AUTO", key)
