/*
 * Wraps three notification endpoints of SyrivanHttpClient and turns their JSON replies into
 * RemoteResult values. getNotifications fetches the list and the unread count, while markRead and
 * markAllRead send a PATCH with an empty JSON object. Each method counts a reply as successful
 * only when the status is 2xx and the body's "success" flag is true. Any thrown exception,
 * including a JSON parse failure, becomes an Error carrying that exception's message. The object
 * keeps no state, so the calls have no required order.
 */
package com.syrivan.app.data.remote

import com.syrivan.app.core.network.HttpResponse
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.NotificationCenterData
import com.syrivan.app.data.model.SyrivanNotification
import org.json.JSONArray
import org.json.JSONObject

object SyrivanNotificationApi {
    fun getNotifications(token: String): RemoteResult<NotificationCenterData> {
        return try {
            val response = SyrivanHttpClient.get(
                path = "/api/notifications",
                token = token
            )

            // A blank body is caught before parsing so the Error keeps the HTTP status code, which
            // a parse exception caught below would lose.
            if (response.body.isBlank()) {
                return RemoteResult.Error(
                    message = "پاسخ سرور خالی است.",
                    code = response.code
                )
            }

            val json = JSONObject(response.body)

            // Both checks are needed: a 2xx reply whose "success" is false still fails, and a
            // non-2xx reply fails whatever its body says. The server's "message" is used when
            // present.
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "دریافت اعلان‌ها ناموفق بود."),
                    code = response.code
                )
            }

            // A missing "notifications" key yields an empty list with Success, not an Error.
            val notificationsArray = json.optJSONArray("notifications") ?: JSONArray()
            val notifications = mutableListOf<SyrivanNotification>()

            for (index in 0 until notificationsArray.length()) {
                // Entries that are not JSON objects, such as a number or null, are skipped, so the
                // list can be shorter than the array.
                val item = notificationsArray.optJSONObject(index) ?: continue
                notifications.add(parseNotification(item))
            }

            RemoteResult.Success(
                NotificationCenterData(
                    notifications = notifications,
                    unreadCount = json.optInt("unreadCount", 0)
                )
            )
        } catch (error: Exception) {
            // Errors from this branch carry no status code.
            RemoteResult.Error(error.message ?: "خطا در دریافت اعلان‌ها")
        }
    }

    fun markRead(id: String, token: String): RemoteResult<Boolean> {
        return try {
            val response = SyrivanHttpClient.patch(
                path = "/api/notifications/$id/read",
                jsonBody = "{}",
                token = token
            )

            // There is no blank-body check here, so an empty body makes JSONObject throw and the
            // catch returns an Error without a status code.
            val json = JSONObject(response.body)

            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "خواندن اعلان ناموفق بود."),
                    code = response.code
                )
            }

            RemoteResult.Success(true)
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در بروزرسانی اعلان")
        }
    }

    fun markAllRead(token: String): RemoteResult<Boolean> {
        return try {
            val response = SyrivanHttpClient.patch(
                path = "/api/notifications/read-all",
                jsonBody = "{}",
                token = token
            )

            val json = JSONObject(response.body)

            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "خواندن اعلان‌ها ناموفق بود."),
                    code = response.code
                )
            }

            RemoteResult.Success(true)
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در خواندن اعلان‌ها")
        }
    }

    /**
     * Missing fields fall back to defaults instead of failing, so an entry without "id" still
     * parses with an empty id; the optional link fields go through optNullableString and may be
     * null.
     */
    private fun parseNotification(item: JSONObject): SyrivanNotification {
        return SyrivanNotification(
            id = item.optString("id", ""),
            type = item.optString("type", "GENERAL"),
            title = item.optString("title", "اعلان تاویکسو"),
            body = item.optString("body", ""),
            read = item.optBoolean("read", false),
            conversationId = item.optNullableString("conversationId"),
            messageId = item.optNullableString("messageId"),
            adId = item.optNullableString("adId"),
            createdAt = item.optNullableString("createdAt")
        )
    }

    // Treats missing, JSON null, blank and the literal "null" as absent.
    private fun JSONObject.optNullableString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        // optString turns non-string values into text, so a numeric id of 42 comes back as "42".
        val value = optString(key)
        return value.takeIf { it.isNotBlank() && it != "null" }
    }
}
