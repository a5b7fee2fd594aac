/*
 * Thin facade over SyrivanAccountApi for wallet, VIP, checkout, profile, avatar, account deletion
 * and ad promotion calls, with each function forwarding its arguments unchanged and returning
 * whatever the API returns. Account deletion is split into three calls: requestDeleteOtp,
 * verifyDeleteOtp, and then deleteAccount, which takes a separate deleteToken besides the session
 * token.
 */
package com.syrivan.app.data.repository

import android.content.Context
import android.net.Uri
import com.syrivan.app.data.remote.SyrivanAccountApi
import java.util.UUID

object AccountRepository {
    fun getFinance(token: String) = SyrivanAccountApi.getFinance(token)
    fun topUpWallet(token: String, amount: Int) = SyrivanAccountApi.topUpWallet(token, amount)
    fun buyVip(token: String, planId: String) = SyrivanAccountApi.buyVip(token, planId)
    fun buyVipGateway(token: String, planId: String, idempotencyKey: String) =
        SyrivanAccountApi.buyVipGateway(token, planId, idempotencyKey)
    /**
     * When idempotencyKey is omitted, a new random UUID is generated on each call, so a retry
     * reuses a key only if the caller passes the same one explicitly. amount, planId and adId
     * default to null and are forwarded whatever kind is.
     */
    fun gatewayCheckout(
        token: String,
        kind: String,
        amount: Int? = null,
        planId: String? = null,
        adId: String? = null,
        idempotencyKey: String = UUID.randomUUID().toString()
    ) = SyrivanAccountApi.gatewayCheckout(token, kind, amount, planId, adId, idempotencyKey)
    fun updateProfile(token: String, name: String, bio: String) =
        SyrivanAccountApi.updateProfile(token, name, bio)
    fun requestDeleteOtp(token: String) = SyrivanAccountApi.requestDeleteOtp(token)
    fun verifyDeleteOtp(token: String, code: String) = SyrivanAccountApi.verifyDeleteOtp(token, code)
    fun deleteAccount(token: String, deleteToken: String) =
        SyrivanAccountApi.deleteAccount(token, deleteToken)
    fun uploadAvatar(context: Context, uri: Uri, token: String) =
        SyrivanAccountApi.uploadAvatar(context, uri, token)
    /**
     * Unlike gatewayCheckout, idempotencyKey has no default here and must be supplied by the
     * caller, while funding defaults to the literal "AUTO".
     */
    fun purchaseAdPromotion(
        token: String,
        kind: String,
        planId: String,
        adId: String,
        funding: String = "AUTO",
        idempotencyKey: String
    ) = SyrivanAccountApi.purchaseAdPromotion(token, kind, planId, adId, funding, idempotencyKey)
}
