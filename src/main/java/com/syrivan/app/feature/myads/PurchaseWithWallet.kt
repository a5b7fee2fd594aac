package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountPromotionPlan
import com.syrivan.app.data.remote.PromotionPurchaseResult
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AccountRepository

/**
 * Buys the plan for the ad with payment method WALLET. key is passed through unchanged.
 */
internal suspend fun purchaseWithWallet(token: String, kind: String, plan: AccountPromotionPlan, ad: RemoteAd, key: String): RemoteResult<PromotionPurchaseResult> =
    AccountRepository.purchaseAdPromotion(token, kind, plan.id, ad.id, "WALLET", key)
