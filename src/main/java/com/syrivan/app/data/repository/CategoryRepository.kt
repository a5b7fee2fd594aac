/*
 * Fetches the category tree from /api/categories and flattens it into a list of Category values
 * wrapped in RemoteResult. getCategories checks the HTTP status and the body shape, then hands the
 * top-level array to the recursive appendCategories. appendCategories writes into one shared
 * mutable list and fills a missing parent id from the enclosing node. Any exception thrown along
 * the way, including a JSON parse error, becomes RemoteResult.Error instead of propagating.
 */
package com.syrivan.app.data.repository

import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.Category
import com.syrivan.app.data.remote.RemoteResult
import org.json.JSONArray
import org.json.JSONObject

object CategoryRepository {

    fun getCategories(): RemoteResult<List<Category>> {
        return try {
            val response = SyrivanHttpClient.get("/api/categories")
            // Any non-2xx status returns an error carrying that code, so a 404 yields
            // Error(message, 404) without the body being read.
            if (response.code !in 200..299) {
                return RemoteResult.Error(
                    "خطا در دریافت دسته‌بندی‌ها: ${response.code}",
                    response.code
                )
            }

            val body = response.body.trim()
            if (body.isBlank()) {
                return RemoteResult.Error("پاسخ دسته‌بندی‌ها خالی است.")
            }

            // A bare array or an object wrapping the array under "categories" (or else "data") is
            // accepted. An object with neither key gives an empty array and therefore a successful
            // empty list.
            val rootArray = when {
                body.startsWith("[") -> JSONArray(body)
                body.startsWith("{") -> {
                    val json = JSONObject(body)
                    // A missing success flag counts as success, so only an explicit false returns
                    // an error. Its text comes from "message", then "error", then a fixed
                    // fallback.
                    if (json.has("success") && !json.optBoolean("success", true)) {
                        return RemoteResult.Error(
                            json.optString("message", json.optString("error", "دریافت دسته‌بندی‌ها ناموفق بود."))
                        )
                    }
                    json.optJSONArray("categories")
                        ?: json.optJSONArray("data")
                        ?: JSONArray()
                }
                else -> return RemoteResult.Error("ساختار پاسخ دسته‌بندی‌ها معتبر نیست.")
            }

            val items = mutableListOf<Category>()
            appendCategories(
                array = rootArray,
                result = items,
                fallbackParentId = null
            )

            // Nested nodes may repeat an id already seen. distinctBy keeps the first occurrence in
            // depth-first order, so an entry added earlier wins over later duplicates.
            val uniqueItems = items.distinctBy { it.id }
            RemoteResult.Success(uniqueItems)
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در دریافت دسته‌بندی‌ها")
        }
    }

    /**
     * Walks depth first, adding each node before its children. An entry that is not an object or
     * has no id is skipped together with its whole subtree.
     */
    private fun appendCategories(
        array: JSONArray,
        result: MutableList<Category>,
        fallbackParentId: String?
    ) {
        for (index in 0 until array.length()) {
            val obj = array.optJSONObject(index) ?: continue
            val id = obj.optNullableString("id") ?: continue
            val name = obj.optNullableString("name") ?: obj.optNullableString("title") ?: "بدون نام"
            // An explicit parentId in the JSON takes priority. Otherwise a nested node inherits
            // the id of the object whose children array holds it, and top-level nodes get null.
            val parentId = obj.optNullableString("parentId") ?: fallbackParentId

            result.add(
                Category(
                    id = id,
                    name = name,
                    icon = obj.optNullableString("icon"),
                    parentId = parentId
                )
            )

            val children = obj.optJSONArray("children")
            if (children != null) {
                appendCategories(
                    array = children,
                    result = result,
                    fallbackParentId = id
                )
            }
        }
    }

    /**
     * Treats a missing key, JSON null, a blank string and the literal text "null" as absent. Such
     * ids are dropped, and such names fall back to "title" and then to a fixed placeholder.
     */
    private fun JSONObject.optNullableString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        val value = optString(key)
        return value.takeIf { it.isNotBlank() && it != "null" }
    }
}
