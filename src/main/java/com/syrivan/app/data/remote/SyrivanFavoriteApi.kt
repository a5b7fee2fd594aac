/*
 * Reads and toggles the signed-in user's favorite ads through token-authenticated calls. Each
 * reply becomes a RemoteResult under the same 2xx-plus-success rule, and add and remove share
 * parseToggle.
 */
package com.syrivan.app.data.remote

import com.syrivan.app.core.network.HttpResponse
import com.syrivan.app.core.network.SyrivanHttpClient
import org.json.JSONObject

object SyrivanFavoriteApi {
    fun getFavoriteIds(token: String): RemoteResult<Set<String>> {
        return try {
            val response = SyrivanHttpClient.get("/api/favorites", token)
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(
                    message = json.optString("message", "خطا در دریافت علاقه‌مندی‌ها"),
                    code = response.code
                )
            }

            val ids = mutableSetOf<String>()
            // A missing or non-array adIds field gives an empty successful set; blank ids are
            // skipped and duplicates collapse in the set.
            val array = json.optJSONArray("adIds")
            if (array != null) {
                for (index in 0 until array.length()) {
                    val id = array.optString(index)
                    if (id.isNotBlank()) ids.add(id)
                }
            }
            RemoteResult.Success(ids)
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در دریافت علاقه‌مندی‌ها")
        }
    }

    /**
     * Only the parsing is guarded, so an exception from the client call itself reaches the caller
     * of add or remove.
     */
    fun add(adId: String, token: String): RemoteResult<Boolean> =
        parseToggle(SyrivanHttpClient.post("/api/favorites/$adId", "{}", token))

    fun remove(adId: String, token: String): RemoteResult<Boolean> =
        parseToggle(SyrivanHttpClient.delete("/api/favorites/$adId", token))

    private fun parseToggle(response: HttpResponse): RemoteResult<Boolean> = try {
        val json = JSONObject(response.body)
        if (response.code in 200..299 && json.optBoolean("success", false)) {
            // The Boolean is always true on success; a failure is reported only as an Error.
            RemoteResult.Success(true)
        } else RemoteResult.Error(
            message = json.optString("message", "عملیات علاقه‌مندی ناموفق بود"),
            code = response.code
        )
    } catch (error: Exception) {
        RemoteResult.Error(error.message ?: "پاسخ سرور نامعتبر است", response.code)
    }
}
