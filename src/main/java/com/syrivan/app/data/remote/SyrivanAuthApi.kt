/*
 * Wraps the backend's password, OTP, onboarding, location and session endpoints and turns each
 * reply into a RemoteResult. Each method builds a JSON body or query, sends it through
 * SyrivanHttpClient, and reads the payload only when the status is 2xx and the "success" flag is
 * true. Otherwise the server's "message", or a fixed fallback text, becomes the Error. Every user
 * object from login, register, verifyOtp, completeOnboarding and me goes through parseUser, whose
 * optional text fields pass through the nullable helper. Calls that need a session take a token,
 * such as the one held in AuthData or OtpAuthData.
 */
package com.syrivan.app.data.remote

import com.syrivan.app.core.network.HttpResponse
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.AuthCity
import com.syrivan.app.data.model.AuthData
import com.syrivan.app.data.model.AuthProvince
import com.syrivan.app.data.model.AuthUser
import com.syrivan.app.data.model.OtpAuthData
import com.syrivan.app.data.model.OtpRequestData
import org.json.JSONObject
import java.net.URLEncoder

object SyrivanAuthApi {

    /**
     * Sends phone and password as a JSON body; parseAuthResponse then requires a 2xx status,
     * success=true and a non-blank token before returning AuthData.
     */
    fun login(phone: String, password: String): RemoteResult<AuthData> {
        val body = JSONObject()
            .put("phone", phone)
            .put("password", password)
            .toString()
        // Only the parsing is wrapped in try here, so any exception thrown by
        // SyrivanHttpClient.post itself reaches the caller of login or register.
        return parseAuthResponse(SyrivanHttpClient.post("/api/login", body))
    }

    /**
     * Same flow as login with an extra name field and the register endpoint, so it follows login's
     * result rules and exception behaviour.
     */
    fun register(name: String, phone: String, password: String): RemoteResult<AuthData> {
        val body = JSONObject()
            .put("name", name)
            .put("phone", phone)
            .put("password", password)
            .toString()
        return parseAuthResponse(SyrivanHttpClient.post("/api/register", body))
    }

    // ------------------------------------------------------------------
    // OTP-first auth
    // ------------------------------------------------------------------

    /**
     * Requests a login OTP. The backend may also return the code as
     * `devCode`, which is passed through as-is.
     */
    fun requestOtp(phone: String): RemoteResult<OtpRequestData> {
        // The try covers the request as well, so a network failure becomes an Error carrying the
        // exception message or a fixed fallback, with no status code.
        return try {
            val body = JSONObject()
                .put("phone", phone)
                .put("purpose", "LOGIN")
                .toString()
            val response = SyrivanHttpClient.post("/api/auth/otp/request", body)
            val json = JSONObject(response.body)
            // A 2xx reply without success=true is still an error, and a non-JSON body throws here
            // and is reported through the catch below.
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "ارسال کد تأیید انجام نشد"),
                    code = response.code
                )
            }
            // When the backend omits the timers, expiresIn falls back to 120 and retryAfter to 60;
            // devCode is null unless it is present and non-blank.
            RemoteResult.Success(
                OtpRequestData(
                    expiresIn = json.optInt("expiresIn", 120),
                    retryAfter = json.optInt("retryAfter", 60),
                    devCode = json.nullable("devCode")
                )
            )
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در ارسال کد تأیید")
        }
    }

    /**
     * Verifies the OTP. On success returns the bearer token, the backend user
     * and whether onboarding is still required (falling back to the user's
     * onboardingCompleted when the response doesn't say).
     */
    fun verifyOtp(phone: String, code: String): RemoteResult<OtpAuthData> {
        return try {
            val body = JSONObject()
                .put("phone", phone)
                .put("purpose", "LOGIN")
                .put("code", code)
                .toString()
            val response = SyrivanHttpClient.post("/api/auth/otp/verify", body)
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "کد تأیید معتبر نیست"),
                    code = response.code
                )
            }
            // optString yields an empty string for a missing token, so a reply with success=true
            // but no token is rejected here, without a status code.
            val token = json.optString("token")
            if (token.isBlank()) {
                return RemoteResult.Error("توکن ورود دریافت نشد")
            }
            // getJSONObject throws if "user" is missing or not an object, and the catch turns that
            // into an Error.
            val user = parseUser(json.getJSONObject("user"))
            // Example: if onboardingRequired is absent and the user has onboardingCompleted false,
            // the result reports onboarding as required.
            RemoteResult.Success(
                OtpAuthData(
                    token = token,
                    user = user,
                    onboardingRequired = json.optBoolean("onboardingRequired", !user.onboardingCompleted)
                )
            )
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در تأیید کد")
        }
    }

    /**
     * Completes onboarding with name, location and terms/privacy acceptance.
     * Returns the updated backend user.
     */
    fun completeOnboarding(
        token: String,
        name: String,
        provinceId: String,
        cityId: String,
        acceptedTerms: Boolean,
        acceptedPrivacy: Boolean
    ): RemoteResult<AuthUser> {
        return try {
            val body = JSONObject()
                .put("name", name)
                .put("provinceId", provinceId)
                .put("cityId", cityId)
                .put("acceptedTerms", acceptedTerms)
                .put("acceptedPrivacy", acceptedPrivacy)
                .toString()
            // The token goes to the client with the request; the status and success checks and
            // user parsing happen in parseUserResponse, using the given fallback message.
            parseUserResponse(SyrivanHttpClient.post("/api/auth/onboarding", body, token), "تکمیل حساب انجام نشد")
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در تکمیل حساب")
        }
    }

    /** Loads provinces from the backend. */
    fun getProvinces(): RemoteResult<List<AuthProvince>> {
        return try {
            val response = SyrivanHttpClient.get("/api/platform/locations", "")
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(json.optString("message", "دریافت استان‌ها انجام نشد"), response.code)
            }
            // getJSONArray throws when "provinces" is missing, so that case surfaces as an Error
            // rather than an empty list.
            val array = json.getJSONArray("provinces")
            val items = mutableListOf<AuthProvince>()
            for (i in 0 until array.length()) {
                val o = array.getJSONObject(i)
                val id = o.optString("id")
                val name = o.optString("name")
                // Entries without a non-blank id and name are dropped silently, so the list can be
                // shorter than the array.
                if (id.isNotBlank() && name.isNotBlank()) items.add(AuthProvince(id, name))
            }
            RemoteResult.Success(items)
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در دریافت استان‌ها")
        }
    }

    /** Backend-loaded cities for a province. */
    fun getCities(provinceId: String): RemoteResult<List<AuthCity>> {
        return try {
            // URL-encoding keeps spaces or & in the id from breaking the query string; for example
            // "a b&c" becomes "a+b%26c".
            val encodedProvinceId = URLEncoder.encode(provinceId, "UTF-8")
            val response = SyrivanHttpClient.get("/api/platform/locations?provinceId=$encodedProvinceId", "")
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(json.optString("message", "دریافت شهرها انجام نشد"), response.code)
            }
            val array = json.getJSONArray("cities")
            val items = mutableListOf<AuthCity>()
            for (i in 0 until array.length()) {
                val o = array.getJSONObject(i)
                val id = o.optString("id")
                val name = o.optString("name")
                // Each city is tagged with the requested provinceId, not with a value read from
                // the reply.
                if (id.isNotBlank() && name.isNotBlank()) items.add(AuthCity(id, name, provinceId))
            }
            RemoteResult.Success(items)
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در دریافت شهرها")
        }
    }

    /**
     * Loads the current user for a token; a rejected session comes back as an Error with the
     * server's message and status.
     */
    fun me(token: String): RemoteResult<AuthUser> {
        return try {
            parseUserResponse(SyrivanHttpClient.get("/api/auth/me", token), "نشست کاربری معتبر نیست")
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در بررسی حساب")
        }
    }

    /**
     * Shared by completeOnboarding and me: success needs a 2xx status, success=true and a user
     * object, and any parsing exception keeps the HTTP status on the Error.
     */
    private fun parseUserResponse(response: HttpResponse, fallback: String): RemoteResult<AuthUser> = try {
        val json = JSONObject(response.body)
        if (response.code in 200..299 && json.optBoolean("success", false)) {
            RemoteResult.Success(parseUser(json.getJSONObject("user")))
        } else RemoteResult.Error(json.optString("message", fallback), response.code)
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "پاسخ سرور نامعتبر است", response.code)
    }

    /**
     * Used by login and register; the error text prefers "message", then "error", then a fixed
     * text. Unlike parseUserResponse, an exception here yields an Error without the status code.
     */
    private fun parseAuthResponse(response: HttpResponse): RemoteResult<AuthData> =
        try {
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                RemoteResult.Error(
                    message = json.optString("message", json.optString("error", "عملیات ناموفق بود")),
                    code = response.code
                )
            } else {
                val token = json.optString("token")
                if (token.isBlank()) {
                    RemoteResult.Error("توکن از سرور دریافت نشد")
                } else {
                    RemoteResult.Success(AuthData(token, parseUser(json.getJSONObject("user"))))
                }
            }
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "پاسخ سرور نامعتبر است")
        }

    /**
     * A missing id or phone becomes an empty string, role defaults to USER and both flags default
     * to false, so absent fields never cause an error here.
     */
    private fun parseUser(json: JSONObject): AuthUser {
        return AuthUser(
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
    }

    /**
     * Returns null for a missing key, a JSON null, a blank value or the literal text "null"; so
     * {"name":"null"} and {"name":"  "} both give null.
     */
    private fun JSONObject.nullable(key: String): String? {
        if (!has(key) || isNull(key)) return null
        val value = optString(key)
        return value.takeIf { it.isNotBlank() && it != "null" }
    }
}
