/*
 * Wraps the backend's account, wallet, VIP, ad promotion and account-deletion endpoints and turns
 * each HTTP reply into a RemoteResult. Most calls build a JSON body and send it through
 * SyrivanHttpClient with the bearer token. A reply counts as success only when the status is 2xx
 * and the body's success flag is true; otherwise the body's message becomes the error text.
 * Several purchase flows share /api/payments/checkout and differ only in the kind, funding and
 * optional fields they send. Account deletion runs in order: requestDeleteOtp, verifyDeleteOtp for
 * a delete token, then deleteAccount; avatar upload writes a multipart body over a raw
 * HttpURLConnection.
 */
package com.syrivan.app.data.remote

import android.content.Context
import android.net.Uri
import com.syrivan.app.core.network.HttpResponse
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.core.text.PersianTextFixer
import com.syrivan.app.data.model.AuthUser
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Each call blocks on the HTTP client and never throws; failures come back as RemoteResult.Error.
 * Where a call parses the body before the status check, a non-JSON body throws and the Error
 * carries only the parse message, with no status code; parseBooleanResponse and
 * parseUserResponse keep the code.
 */
object SyrivanAccountApi {
    fun getFinance(token: String): RemoteResult<AccountFinance> = try {
        val response = SyrivanHttpClient.get("/api/account/finance", token)
        val json = JSONObject(response.body)
        // Either check failing gives an Error carrying the status code, for example a 200 reply of
        // {"success":false,"message":"x"} becomes Error("x", 200), and a 500 with success true
        // still fails.
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            RemoteResult.Error(json.optString("message", "دریافت اطلاعات مالی انجام نشد"), response.code)
        } else {
            RemoteResult.Success(parseFinance(json))
        }
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در دریافت اطلاعات مالی")
    }

    /**
     * Posts a WALLET_TOPUP action to the finance endpoint and returns the new balance from the
     * reply; a success reply without "balance" yields Success(0), so a zero balance and a missing
     * field look the same.
     */
    fun topUpWallet(token: String, amount: Int): RemoteResult<Int> = try {
        val body = JSONObject()
            .put("action", "WALLET_TOPUP")
            .put("amount", amount)
        val response = SyrivanHttpClient.post("/api/account/finance", body.toString(), token)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            RemoteResult.Error(json.optString("message", "افزایش موجودی انجام نشد"), response.code)
        } else {
            RemoteResult.Success(json.optInt("balance", 0))
        }
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در افزایش موجودی")
    }

    /**
     * The idempotency key defaults to a fresh UUID on each call, so only a caller that passes the
     * same key repeats the same checkout; adId is added only when non-blank.
     */
    fun createGatewayPayment(
        token: String,
        kind: String,
        planId: String,
        adId: String? = null,
        idempotencyKey: String = UUID.randomUUID().toString()
    ): RemoteResult<PromotionPurchaseResult> = try {
        val body = JSONObject()
        body.put("kind", kind)
        body.put("planId", planId)
        body.put("funding", "GATEWAY")
        body.put("idempotencyKey", idempotencyKey)
        if (!adId.isNullOrBlank()) body.put("adId", adId)
        val response = SyrivanHttpClient.post("/api/payments/checkout", body.toString(), token)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            RemoteResult.Error(json.optString("message", "شروع پرداخت انجام نشد"), response.code)
        } else {
            // Fallbacks used when the reply lacks fields are status PENDING and source ZARINPAL;
            // completed falls back to true only when the reply's own status is SUCCESS.
            RemoteResult.Success(json.toPromotionPurchaseResult("PENDING", "ZARINPAL", "درگاه پرداخت آماده شد."))
        }
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در شروع پرداخت")
    }

    /**
     * Sends only kind and planId, with no funding or idempotency key, and reports acceptance
     * through parseBooleanResponse, which keeps the status code even when the body is not JSON.
     */
    fun buyVip(token: String, planId: String): RemoteResult<Boolean> = try {
        val body = JSONObject().put("kind", "VIP").put("planId", planId)
        parseBooleanResponse(SyrivanHttpClient.post("/api/payments/checkout", body.toString(), token))
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خرید VIP انجام نشد")
    }

    /**
     * The caller must supply the idempotency key here; the source fallback is an empty string
     * rather than a gateway name.
     */
    fun buyVipGateway(
        token: String,
        planId: String,
        idempotencyKey: String
    ): RemoteResult<PromotionPurchaseResult> = try {
        val body = JSONObject()
            .put("kind", "VIP")
            .put("planId", planId)
            .put("funding", "GATEWAY")
            .put("idempotencyKey", idempotencyKey)
        val response = SyrivanHttpClient.post("/api/payments/checkout", body.toString(), token)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            RemoteResult.Error(json.optString("message", "پرداخت VIP انجام نشد"), response.code)
        } else {
            RemoteResult.Success(json.toPromotionPurchaseResult("PENDING", "", "درگاه پرداخت باز شد."))
        }
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در پرداخت VIP")
    }

    /**
     * General checkout in which planId and adId are added only when non-blank and amount only when
     * non-null, so one function serves plan-based, ad-based and amount-based kinds. For example
     * kind WALLET_TOPUP with amount 50000 sends kind, funding, source, idempotencyKey and amount.
     */
    fun gatewayCheckout(
        token: String,
        kind: String,
        amount: Int? = null,
        planId: String? = null,
        adId: String? = null,
        idempotencyKey: String = UUID.randomUUID().toString()
    ): RemoteResult<PromotionPurchaseResult> = try {
        val body = JSONObject()
            .put("kind", kind)
            .put("funding", "GATEWAY")
            .put("source", "APP")
            .put("idempotencyKey", idempotencyKey)
        if (!planId.isNullOrBlank()) body.put("planId", planId)
        if (!adId.isNullOrBlank()) body.put("adId", adId)
        // An amount of 0 is still sent, since only null is skipped.
        if (amount != null) body.put("amount", amount)
        val response = SyrivanHttpClient.post("/api/payments/checkout", body.toString(), token)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            RemoteResult.Error(json.optString("message", "شروع پرداخت انجام نشد"), response.code)
        } else {
            RemoteResult.Success(json.toPromotionPurchaseResult("PENDING", "ZARINPAL", "درگاه پرداخت آماده شد."))
        }
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در شروع پرداخت")
    }

    /**
     * Uses PATCH and sends both fields even when empty; the reply must hold a "user" object,
     * otherwise parseUserResponse returns the exception message from getJSONObject.
     */
    fun updateProfile(token: String, name: String, bio: String): RemoteResult<AuthUser> = try {
        val body = JSONObject()
            .put("name", name)
            .put("bio", bio)
        parseUserResponse(SyrivanHttpClient.patch("/api/account", body.toString(), token))
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در بروزرسانی پروفایل")
    }

    /**
     * First step of account deletion, authorised by the current session token; when the reply
     * omits them, expiresIn falls back to 120 and retryAfter to 60.
     */
    fun requestDeleteOtp(token: String): RemoteResult<AccountDeleteOtpRequest> = try {
        val body = JSONObject().put("purpose", "DELETE_ACCOUNT")
        val response = SyrivanHttpClient.post("/api/auth/otp/request", body.toString(), token)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            RemoteResult.Error(json.optString("message", "ارسال کد انجام نشد"), response.code)
        } else {
            RemoteResult.Success(
                AccountDeleteOtpRequest(
                    expiresIn = json.optInt("expiresIn", 120),
                    retryAfter = json.optInt("retryAfter", 60),
                    devCode = json.nullable("devCode")
                )
            )
        }
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در ارسال کد حذف حساب")
    }

    /**
     * Second step; the returned deleteToken is what deleteAccount expects.
     */
    fun verifyDeleteOtp(token: String, code: String): RemoteResult<String> = try {
        val body = JSONObject().put("purpose", "DELETE_ACCOUNT").put("code", code)
        val response = SyrivanHttpClient.post("/api/auth/otp/verify", body.toString(), token)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            RemoteResult.Error(json.optString("message", "کد تأیید معتبر نیست"), response.code)
        } else {
            val deleteToken = json.optString("deleteToken")
            // optString gives an empty string for a missing key, so isBlank catches both a missing
            // and an empty token; this Error carries no status code.
            if (deleteToken.isBlank()) RemoteResult.Error("مجوز حذف حساب دریافت نشد") else RemoteResult.Success(deleteToken)
        }
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در تأیید کد")
    }

    /**
     * Final step, which needs both the session token and the deleteToken obtained from
     * verifyDeleteOtp.
     */
    fun deleteAccount(token: String, deleteToken: String): RemoteResult<Boolean> = try {
        val body = JSONObject().put("deleteToken", deleteToken)
        parseBooleanResponse(SyrivanHttpClient.post("/api/account/delete", body.toString(), token))
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در حذف حساب")
    }

    fun uploadAvatar(context: Context, uri: Uri, token: String): RemoteResult<AuthUser> {
        // Declared outside the try so the finally block can disconnect on every path, including
        // the early return below and thrown exceptions.
        var connection: HttpURLConnection? = null
        return try {
            val resolver = context.contentResolver
            // Any type the resolver reports other than png or webp gets a jpg file extension, but
            // the part's Content-Type still carries the reported type.
            val mime = resolver.getType(uri) ?: "image/jpeg"
            val extension = when (mime) {
                "image/png" -> "png"
                "image/webp" -> "webp"
                else -> "jpg"
            }
            val fileName = "avatar-${UUID.randomUUID()}.$extension"
            // The boundary is built from the current time in milliseconds and must match both the
            // Content-Type header and the delimiter lines written below.
            val boundary = "----SyrivanAvatar${System.currentTimeMillis()}"
            connection = (URL(SyrivanHttpClient.url("/api/account/avatar")).openConnection() as HttpURLConnection).apply {
                requestMethod = "POST"
                connectTimeout = 20000
                readTimeout = 30000
                doOutput = true
                setRequestProperty("Accept", "application/json")
                setRequestProperty("Authorization", "Bearer $token")
                setRequestProperty("Content-Type", "multipart/form-data; boundary=$boundary")
            }
            // Multipart layout is the opening delimiter, the part headers, a blank line, the raw
            // file bytes, a CRLF, then the closing delimiter ending in "--".
            connection.outputStream.use { out ->
                out.writeText("--$boundary\r\n")
                out.writeText("Content-Disposition: form-data; name=\"file\"; filename=\"$fileName\"\r\n")
                out.writeText("Content-Type: $mime\r\n\r\n")
                // This return leaves uploadAvatar directly from inside the inline use block; use
                // closes the output stream and finally disconnects, with the part headers already
                // written.
                val input = resolver.openInputStream(uri) ?: return RemoteResult.Error("تصویر قابل خواندن نیست")
                input.use { it.copyTo(out) }
                out.writeText("\r\n")
                out.writeText("--$boundary--\r\n")
                out.flush()
            }
            // Reading responseCode completes the request and waits for the reply; non-2xx bodies
            // come from errorStream, and a null stream gives an empty body.
            val code = connection.responseCode
            val body = (if (code in 200..299) connection.inputStream else connection.errorStream)
                ?.bufferedReader(Charsets.UTF_8)
                ?.use { it.readText() }
                .orEmpty()
            // Wrapping the raw reply in HttpResponse lets the upload share the same success check
            // and user parsing as updateProfile.
            parseUserResponse(HttpResponse(code, body))
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در آپلود تصویر")
        } finally {
            connection?.disconnect()
        }
    }

    /**
     * All multipart text, headers and delimiters alike, goes out as UTF-8 bytes.
     */
    private fun OutputStream.writeText(value: String) {
        write(value.toByteArray(Charsets.UTF_8))
    }

    /**
     * A missing wallet or stats object yields zero values, missing arrays yield empty lists and a
     * missing vip object yields an inactive status, so only malformed array elements can make this
     * throw.
     */
    private fun parseFinance(root: JSONObject): AccountFinance {
        val wallet = root.optJSONObject("wallet")
        return AccountFinance(
            walletBalance = wallet?.optInt("balance", 0) ?: 0,
            transactions = parseTransactions(wallet?.optJSONArray("transactions")),
            vip = parseVip(root.optJSONObject("vip")),
            vipPlans = parseVipPlans(root.optJSONArray("vipPlans")),
            promotionPlans = parsePromotionPlans(root.optJSONArray("promotionPlans")),
            payments = parsePayments(root.optJSONArray("payments")),
            stats = root.optJSONObject("stats").let { stats ->
                AccountFinanceStats(
                    activeAds = stats?.optInt("activeAds", 0) ?: 0,
                    paymentCount = stats?.optInt("paymentCount", 0) ?: 0,
                    successfulPayments = stats?.optInt("successfulPayments", 0) ?: 0,
                    totalPaid = stats?.optInt("totalPaid", 0) ?: 0
                )
            }
        )
    }

    private fun parseVip(json: JSONObject?): AccountVipStatus {
        // With no vip object the status is inactive, with no end date, zero credits and slots, and
        // no plan.
        if (json == null) return AccountVipStatus(false, null, 0, 0, 0, null)
        return AccountVipStatus(
            active = json.optBoolean("active", false),
            endDate = json.nullable("endDate"),
            urgentCredits = json.optInt("urgentCredits", 0),
            bumpCredits = json.optInt("bumpCredits", 0),
            extraAdSlots = json.optInt("extraAdSlots", 0),
            plan = json.optJSONObject("plan")?.let { parseVipPlan(it) }
        )
    }

    private fun parseVipPlans(array: JSONArray?): List<AccountVipPlan> {
        if (array == null) return emptyList()
        // getJSONObject throws when an element is not an object; that reaches getFinance's catch
        // and turns the whole call into an Error.
        return (0 until array.length()).map { index -> parseVipPlan(array.getJSONObject(index)) }
    }

    /**
     * Missing id or code become empty strings and missing numbers become 0; only the name and
     * description pass through PersianTextFixer.
     */
    private fun parseVipPlan(json: JSONObject): AccountVipPlan = AccountVipPlan(
        id = json.optString("id"),
        code = json.optString("code"),
        name = PersianTextFixer.fix(json.optString("name")),
        description = json.nullable("description"),
        price = json.optInt("price", 0),
        durationDays = json.optInt("durationDays", 0),
        extraAdsPerCategory = json.optInt("extraAdsPerCategory", 0),
        urgentCredits = json.optInt("urgentCredits", 0),
        bumpCredits = json.optInt("bumpCredits", 0),
        adExtensionDays = json.optInt("adExtensionDays", 0)
    )

    /**
     * durationDays and extendDays use nullableInt, so an absent value stays null here, whereas VIP
     * plan numbers fall back to 0.
     */
    private fun parsePromotionPlans(array: JSONArray?): List<AccountPromotionPlan> {
        if (array == null) return emptyList()
        return (0 until array.length()).map { index ->
            val json = array.getJSONObject(index)
            AccountPromotionPlan(
                id = json.optString("id"),
                code = json.optString("code"),
                name = PersianTextFixer.fix(json.optString("name")),
                type = json.optString("type"),
                description = json.nullable("description"),
                price = json.optInt("price", 0),
                durationDays = json.nullableInt("durationDays"),
                extendDays = json.nullableInt("extendDays")
            )
        }
    }

    /**
     * createdAt is kept as the raw string from the server with no date parsing.
     */
    private fun parseTransactions(array: JSONArray?): List<AccountWalletTransaction> {
        if (array == null) return emptyList()
        return (0 until array.length()).map { index ->
            val json = array.getJSONObject(index)
            AccountWalletTransaction(
                id = json.optString("id"),
                amount = json.optInt("amount", 0),
                type = json.optString("type"),
                description = json.nullable("description"),
                createdAt = json.optString("createdAt")
            )
        }
    }

    private fun parsePayments(array: JSONArray?): List<AccountPaymentItem> {
        if (array == null) return emptyList()
        return (0 until array.length()).map { index ->
            val json = array.getJSONObject(index)
            // provider falls back to "-"; adTitle is null when the ad object or its title is
            // missing or the fixed title is blank.
            AccountPaymentItem(
                id = json.optString("id"),
                amount = json.optInt("amount", 0),
                status = json.optString("status"),
                type = json.optString("type"),
                provider = json.optString("provider", "-"),
                transactionId = json.nullable("transactionId"),
                adTitle = json.optJSONObject("ad")?.optString("title")?.let(PersianTextFixer::fix)?.takeIf { it.isNotBlank() },
                createdAt = json.optString("createdAt")
            )
        }
    }

    /**
     * Unlike the inline checks in the public calls, this catch keeps response.code, so a non-JSON
     * error page still reports its status.
     */
    private fun parseBooleanResponse(response: HttpResponse): RemoteResult<Boolean> {
        return try {
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                RemoteResult.Error(json.optString("message", "عملیات ناموفق بود"), response.code)
            } else {
                RemoteResult.Success(true)
            }
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "پاسخ سرور نامعتبر است", response.code)
        }
    }

    /**
     * Success also needs a "user" object; a success reply without one throws inside the try and
     * comes back as an Error with the status code.
     */
    private fun parseUserResponse(response: HttpResponse): RemoteResult<AuthUser> {
        return try {
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                RemoteResult.Error(json.optString("message", "عملیات ناموفق بود"), response.code)
            } else {
                RemoteResult.Success(parseUser(json.getJSONObject("user")))
            }
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "پاسخ سرور نامعتبر است", response.code)
        }
    }

    /**
     * role falls back to USER and both flags fall back to false; every optional text field goes
     * through nullable.
     */
    private fun parseUser(json: JSONObject): AuthUser = AuthUser(
        id = json.optString("id"),
        phone = json.optString("phone"),
        name = json.nullable("name"),
        role = json.optString("role", "USER"),
        city = json.nullable("city"),
        avatar = json.nullable("avatar"),
        bio = json.nullable("bio"),
        provinceId = json.nullable("provinceId"),
        provinceName = json.nullable("provinceName"),
        cityId = json.nullable("cityId"),
        onboardingCompleted = json.optBoolean("onboardingCompleted", false),
        locationLocked = json.optBoolean("locationLocked", false),
        acceptedTermsVersion = json.nullable("acceptedTermsVersion"),
        acceptedPrivacyVersion = json.nullable("acceptedPrivacyVersion")
    )

    /**
     * A missing key, JSON null, a blank value and the literal text "null" all become null; any
     * other value is passed through PersianTextFixer.
     */
    private fun JSONObject.nullable(name: String): String? = if (!has(name) || isNull(name)) {
        null
    } else {
        optString(name).takeIf { it.isNotBlank() && it != "null" }?.let(PersianTextFixer::fix)
    }

    /**
     * A present but non-numeric value gives optInt's default of 0 rather than null.
     */
    private fun JSONObject.nullableInt(name: String): Int? =
        if (!has(name) || isNull(name)) null else optInt(name)

    // Builds a checkout result; each call site supplies its own fallbacks for missing fields.
    private fun JSONObject.toPromotionPurchaseResult(
        defaultStatus: String,
        defaultSource: String,
        defaultMessage: String,
        defaultCompleted: Boolean = optString("status") == "SUCCESS"
    ): PromotionPurchaseResult = PromotionPurchaseResult(
        optBoolean("completed", defaultCompleted),
        optString("status", defaultStatus),
        optString("source", defaultSource),
        optString("message", defaultMessage),
        nullable("redirectUrl"),
        nullable("authority"),
        nullable("paymentId")
    )


    /**
     * funding defaults to AUTO and adId is always sent. The status fallback is SUCCESS while
     * completed still follows the reply's own status, so a reply of {"success":true} yields status
     * SUCCESS with completed false.
     */
    fun purchaseAdPromotion(
        token: String,
        kind: String,
        planId: String,
        adId: String,
        funding: String = "AUTO",
        idempotencyKey: String
    ): RemoteResult<PromotionPurchaseResult> = try {
        val body = JSONObject()
            .put("kind", kind)
            .put("planId", planId)
            .put("adId", adId)
            .put("funding", funding)
            .put("idempotencyKey", idempotencyKey)
        val response = SyrivanHttpClient.post("/api/payments/checkout", body.toString(), token)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            RemoteResult.Error(json.optString("message", "خرید خدمت انجام نشد"), response.code)
        } else {
            RemoteResult.Success(json.toPromotionPurchaseResult("SUCCESS", "", "عملیات انجام شد"))
        }
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در خرید خدمت آگهی")
    }

    /**
     * A gateway wallet top-up that requires a caller-supplied idempotency key and marks the source
     * as APP.
     */
    fun createWalletTopUp(token: String, amount: Int, idempotencyKey: String): RemoteResult<PromotionPurchaseResult> = try {
        val body = JSONObject()
            .put("kind", "WALLET_TOPUP")
            .put("amount", amount)
            .put("funding", "GATEWAY")
            .put("source", "APP")
            .put("idempotencyKey", idempotencyKey)
        val json = JSONObject(SyrivanHttpClient.post("/api/payments/checkout", body.toString(), token).body)
        // defaultCompleted = false means completed is true only when the reply itself says so,
        // whatever its status field holds.
        RemoteResult.Success(
            json.toPromotionPurchaseResult(
                "PENDING",
                "ZARINPAL",
                "درگاه شارژ کیف پول آماده شد.",
                defaultCompleted = false
            )
        )
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در شارژ کیف پول")
    }

}
