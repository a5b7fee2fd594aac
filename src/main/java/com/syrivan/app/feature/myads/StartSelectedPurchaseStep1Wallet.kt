package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountPromotionPlan
import com.syrivan.app.data.remote.PromotionPurchaseResult
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AccountRepository

/**
 * Sends the same WALLET request as step 2, with identical arguments and the same key.
 */
internal suspend fun startSelectedPurchaseStep1Wallet(token: String, kind: String, plan: AccountPromotionPlan, ad: RemoteAd, key: String): RemoteResult<PromotionPurchaseResult> =
    AccountRepository.purchaseAdPromotion(token, kind, plan.id, ad.id, "WALLET", key)
