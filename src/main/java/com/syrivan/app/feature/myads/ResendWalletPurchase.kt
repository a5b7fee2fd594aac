package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.AccountPromotionPlan
import com.syrivan.app.data.remote.PromotionPurchaseResult
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AccountRepository

/**
 * Identical to [purchaseWithWallet]: both send payment method WALLET with the same arguments.
 */
internal suspend fun resendWalletPurchase(token: String, kind: String, plan: AccountPromotionPlan, ad: RemoteAd, key: String): RemoteResult<PromotionPurchaseResult> =
    AccountRepository.purchaseAdPromotion(token, kind, plan.id, ad.id, "WALLET", key)
