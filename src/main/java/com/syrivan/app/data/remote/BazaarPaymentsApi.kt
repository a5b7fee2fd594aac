/*
 * Runs the server side of a Bazaar purchase in two steps. prepare registers an action and returns
 * a payment id, a product id and a payload. After the store purchase, verify sends those same
 * values back with the store's purchase token. Both calls post JSON with the caller's token
 * through SyrivanHttpClient and read fields from a nested data object, or from the top level if
 * there is none. Both turn any thrown exception into RemoteResult.Error.
 */
package com.syrivan.app.data.remote

import com.syrivan.app.core.network.SyrivanHttpClient
import java.util.UUID
import org.json.JSONObject

object BazaarPaymentsApi {
    /**
     * Prepares a Bazaar in-app purchase on the server and returns the
     * payment id, product id and payload to use for the purchase.
     */
    fun prepare(
        token: String,
        action: String,
        planId: String? = null,
        adId: String? = null,
        amount: Int? = null,
        categoryId: String? = null,
    ): RemoteResult<BazaarPrepareResult> {
        return try {
            // A fresh random idempotency key is made on every call, so calling prepare twice sends
            // two distinct keys rather than one repeated request.
            val body = JSONObject()
                .put("kind", action)
                .put("idempotencyKey", UUID.randomUUID().toString())
                .apply {
                    // Null or blank ids are left out of the body rather than sent as empty
                    // strings; amount is only checked for null, so a zero amount is still sent.
                    if (!planId.isNullOrBlank()) put("planId", planId)
                    if (!adId.isNullOrBlank()) put("adId", adId)
                    if (amount != null) put("amount", amount)
                    if (!categoryId.isNullOrBlank()) put("categoryId", categoryId)
                }
            val response = SyrivanHttpClient.post(
                path = "/api/payments/bazaar/prepare",
                jsonBody = body.toString(),
                token = token,
            )
            // A response body that is not valid JSON throws here; the catch below then returns an
            // Error without the HTTP code.
            val json = JSONObject(response.body)
            // Both a 2xx status and success=true are required, so a missing success field counts
            // as a failure even on status 200.
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    json.optString("message", "آماده‌سازی پرداخت بازار ناموفق بود."),
                    response.code,
                )
            }
            val data = json.optJSONObject("data") ?: json
            val paymentId = data.optString("paymentId")
            val productId = data.optString("productId")
            val payload = data.optString("payload")
            // optString gives an empty string for a missing key, so if any one of the three values
            // is absent the response is rejected as incomplete.
            if (paymentId.isBlank() || productId.isBlank() || payload.isBlank()) {
                return RemoteResult.Error("پاسخ پرداخت بازار ناقص است.", response.code)
            }
            RemoteResult.Success(
                BazaarPrepareResult(
                    paymentId = paymentId,
                    productId = productId,
                    payload = payload,
                )
            )
        } catch (error: Exception) {
            // Network and parsing exceptions land here, and this Error carries no status code.
            RemoteResult.Error(error.message ?: "خطا در آماده‌سازی پرداخت بازار")
        }
    }

    /**
     * Verifies a completed Bazaar purchase on the server.
     */
    fun verify(
        token: String,
        paymentId: String,
        productId: String,
        purchaseToken: String,
        payload: String,
    ): RemoteResult<BazaarVerifyResult> {
        return try {
            val body = JSONObject()
                .put("paymentId", paymentId)
                .put("productId", productId)
                .put("purchaseToken", purchaseToken)
                .put("payload", payload)
            val response = SyrivanHttpClient.post(
                path = "/api/payments/bazaar/verify",
                jsonBody = body.toString(),
                token = token,
            )
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    json.optString("message", "تأیید پرداخت بازار ناموفق بود."),
                    response.code,
                )
            }
            // The defaults are lenient here: a missing completed flag reads as true, and a missing
            // paymentId falls back to the one that was sent.
            val data = json.optJSONObject("data") ?: json
            RemoteResult.Success(
                BazaarVerifyResult(
                    paymentId = data.optString("paymentId", paymentId),
                    completed = data.optBoolean("completed", true),
                    message = data.optString("message", "پرداخت با موفقیت تأیید شد."),
                )
            )
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در تأیید پرداخت بازار")
        }
    }
}
