/*
 * Wraps four backend calls as functions that return RemoteResult: the city list, the per-category
 * ad quota summary, a single quota pack purchase, and a gateway checkout for extra ad slots. Each
 * call sends its request through SyrivanHttpClient and parses the body as a JSON object. A non-2xx
 * code or a missing or false "success" flag becomes an Error with the server's message or a
 * Persian fallback. Success bodies are mapped field by field with defaults, and any thrown
 * exception is caught as an Error, whose code is left null here.
 */
package com.syrivan.app.data.remote

import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.QuotaCategoryItem
import com.syrivan.app.data.model.QuotaCheckoutResult
import com.syrivan.app.data.model.QuotaPurchaseResult
import com.syrivan.app.data.model.QuotaSummary
import com.syrivan.app.data.model.SyrivanCity
import org.json.JSONArray
import org.json.JSONObject

/**
 * Secondary API for cities and quotas.
 */
object HomeExtrasApi {

    /**
     * Sends an empty token and asks for at most 2000 cities. Entries that are not objects, or that
     * have a blank id or name, are skipped. A blank slug becomes null, while a missing provinceId
     * stays an empty string.
     */
    fun getAllCities(): RemoteResult<List<SyrivanCity>> {
        return try {
            val response = SyrivanHttpClient.get("/api/platform/cities?limit=2000", "")
            // The body is parsed before the status check so that a failure response's message can
            // be reported; a body that is not a JSON object throws and ends in the catch below.
            val json = JSONObject(response.body)
            // Both tests must pass, so a 200 response carrying "success": false still returns an
            // Error.
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "دریافت شهرها انجام نشد")
                )
            }

            // A missing "cities" array gives an empty Success list, not an Error.
            val citiesJson = json.optJSONArray("cities") ?: JSONArray()
            val cities = buildList {
                for (i in 0 until citiesJson.length()) {
                    val item = citiesJson.optJSONObject(i) ?: continue
                    val id = item.optString("id", "")
                    val name = item.optString("name", "")
                    if (id.isBlank() || name.isBlank()) continue
                    add(
                        SyrivanCity(
                            id = id,
                            name = name,
                            slug = item.optString("slug", "").takeIf { it.isNotBlank() },
                            provinceId = item.optString("provinceId", "")
                        )
                    )
                }
            }
            RemoteResult.Success(cities)
        } catch (e: Exception) {
            RemoteResult.Error(message = e.message ?: "خطا در دریافت شهرها")
        }
    }

    fun getQuotaSummary(token: String): RemoteResult<QuotaSummary> {
        return try {
            val response = SyrivanHttpClient.get("/api/quota/summary", token)
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "دریافت سهمیه‌ها انجام نشد")
                )
            }

            // Missing pack or vip objects are replaced by empty ones, so every field read from
            // them falls back to its default.
            val pack = json.optJSONObject("pack") ?: JSONObject()
            val vip = json.optJSONObject("vip") ?: JSONObject()
            val categoriesJson = json.optJSONArray("categories") ?: JSONArray()
            val categories = buildList {
                for (i in 0 until categoriesJson.length()) {
                    val item = categoriesJson.optJSONObject(i) ?: continue
                    // Unlike cities, entries are kept even with an empty categoryId. freeLimit and
                    // limit default to 3, counts default to 0 and allowed defaults to false.
                    // unitPrice prefers "extraAdPrice", then "unitPrice", then 0. A blank or
                    // literal "null" parentName or quotaMessage becomes null.
                    add(
                        QuotaCategoryItem(
                            categoryId = item.optString("categoryId", ""),
                            categoryName = item.optString("categoryName", "دسته‌بندی"),
                            parentName = item.optString("parentName", "").takeIf { it.isNotBlank() && it != "null" },
                            freeLimit = item.optInt("freeLimit", 3),
                            vipExtra = item.optInt("vipExtra", 0),
                            purchasedExtra = item.optInt("purchasedExtra", 0),
                            unitPrice = item.optInt("extraAdPrice", item.optInt("unitPrice", 0)),
                            quotaMessage = item.optString("quotaMessage", "").takeIf { it.isNotBlank() && it != "null" },
                            limit = item.optInt("limit", 3),
                            activeCount = item.optInt("activeCount", 0),
                            remaining = item.optInt("remaining", 0),
                            allowed = item.optBoolean("allowed", false)
                        )
                    )
                }
            }

            // packSlots defaults to 3 and the other numbers to 0. A vip "until" of "" or "null"
            // becomes a null vipUntil.
            RemoteResult.Success(
                QuotaSummary(
                    packSlots = pack.optInt("slots", 3),
                    packPrice = pack.optInt("price", 0),
                    walletBalance = json.optInt("walletBalance", 0),
                    vipActive = vip.optBoolean("active", false),
                    vipUntil = vip.optString("until", "").takeIf { it.isNotBlank() && it != "null" },
                    vipExtraPerCategory = vip.optInt("extraPerCategory", 0),
                    categories = categories
                )
            )
        } catch (e: Exception) {
            RemoteResult.Error(message = e.message ?: "خطا در دریافت سهمیه‌ها")
        }
    }

    /**
     * Requests one quota pack for a category, sending requestId alongside categoryId. The result
     * echoes the categoryId argument, not a value from the response.
     */
    fun purchaseQuotaPack(
        categoryId: String,
        requestId: String,
        token: String
    ): RemoteResult<QuotaPurchaseResult> {
        return try {
            val response = SyrivanHttpClient.post(
                path = "/api/quota/purchase",
                jsonBody = JSONObject()
                    .put("categoryId", categoryId)
                    .put("requestId", requestId)
                    .toString(),
                token = token
            )
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "خرید سهمیه انجام نشد")
                )
            }

            // Limits and counts come from the nested "quota" object with the same defaults as the
            // summary, while walletBalance and chargedAmount are read from the top level.
            val quota = json.optJSONObject("quota") ?: JSONObject()
            RemoteResult.Success(
                QuotaPurchaseResult(
                    walletBalance = json.optInt("walletBalance", 0),
                    categoryId = categoryId,
                    freeLimit = quota.optInt("freeLimit", 3),
                    vipExtra = quota.optInt("vipExtra", 0),
                    purchasedExtra = quota.optInt("purchasedExtra", 0),
                    limit = quota.optInt("limit", 3),
                    activeCount = quota.optInt("activeCount", 0),
                    remaining = quota.optInt("remaining", 0),
                    chargedAmount = json.optInt("chargedAmount", 0)
                )
            )
        } catch (e: Exception) {
            RemoteResult.Error(message = e.message ?: "خطا در خرید سهمیه")
        }
    }

    /**
     * items maps categoryId to slot count. Entries with a blank id or a slot count of zero or less
     * are dropped. For example, {"a" to 2, "b" to 0, "" to 1} sends only a with 2 slots. If every
     * entry is dropped, an empty items array is still sent.
     */
    fun checkoutQuota(
        items: Map<String, Int>,
        requestId: String,
        expectedAmount: Long,
        token: String
    ): RemoteResult<QuotaCheckoutResult> {
        return try {
            val itemsJson = JSONArray()
            items.forEach { (categoryId, slots) ->
                if (categoryId.isNotBlank() && slots > 0) {
                    itemsJson.put(
                        JSONObject()
                            .put("categoryId", categoryId)
                            .put("slots", slots)
                    )
                }
            }

            // The kind, funding and source values are fixed. requestId travels as the
            // idempotencyKey, and expectedAmount is passed through unchanged.
            val response = SyrivanHttpClient.post(
                path = "/api/payments/checkout",
                jsonBody = JSONObject()
                    .put("kind", "EXTRA_AD_PACK")
                    .put("funding", "GATEWAY")
                    .put("items", itemsJson)
                    .put("idempotencyKey", requestId)
                    .put("expectedAmount", expectedAmount)
                    .put("source", "APP")
                    .toString(),
                token = token
            )

            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "شروع پرداخت سهمیه انجام نشد")
                )
            }

            // completed uses the explicit "completed" flag when present. Otherwise it is true only
            // if status equals "SUCCESS". Status defaults to PENDING and amount to 0. A blank or
            // literal "null" redirectUrl, authority or paymentId becomes null.
            RemoteResult.Success(
                QuotaCheckoutResult(
                    completed = json.optBoolean("completed", json.optString("status") == "SUCCESS"),
                    status = json.optString("status", "PENDING"),
                    source = json.optString("source", "APP"),
                    message = json.optString("message", "درگاه پرداخت آماده شد"),
                    redirectUrl = json.optString("redirectUrl", "").takeIf { it.isNotBlank() && it != "null" },
                    authority = json.optString("authority", "").takeIf { it.isNotBlank() && it != "null" },
                    paymentId = json.optString("paymentId", "").takeIf { it.isNotBlank() && it != "null" },
                    amount = json.optLong("amount", 0L)
                )
            )
        } catch (e: Exception) {
            RemoteResult.Error(message = e.message ?: "خطا در شروع پرداخت سهمیه")
        }
    }
}
