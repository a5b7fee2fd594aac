/*
 * Fetches the location and category data used to create an ad from the platform HTTP API and turns
 * the JSON replies into model lists or a category form. Each public method validates its input,
 * sends a GET through SyrivanHttpClient, rejects non-2xx codes, then rejects bodies whose
 * "success" flag is not true before parsing items. Entries that are not objects, or that lack an
 * id or name, are skipped rather than failing the whole call. Any exception, including a body that
 * is not valid JSON, becomes RemoteResult.Error carrying the exception message. Category parsing
 * is recursive, because parseCategoryNode and parseCategoryList call each other for nested
 * children, and the object holds no state, so calls may come in any order.
 */
package com.syrivan.app.data.repository

import com.syrivan.app.core.network.HttpResponse
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.SyrivanCategoryBreadcrumb
import com.syrivan.app.data.model.SyrivanCategoryForm
import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.model.SyrivanCity
import com.syrivan.app.data.model.SyrivanDynamicField
import com.syrivan.app.data.model.SyrivanProvince
import com.syrivan.app.data.remote.RemoteResult

import java.net.URLEncoder

import org.json.JSONArray
import org.json.JSONObject

object CreateAdRepository {
    fun getProvinces(): RemoteResult<List<SyrivanProvince>> =
        try {
            val response = SyrivanHttpClient.get("/api/platform/locations")
            // A non-2xx status returns before the body is parsed, and the HTTP code is passed
            // along so callers can tell these failures from the catch-block errors, which pass no
            // code.
            if (response.code !in 200..299) RemoteResult.Error("خطا در دریافت استان‌ها: ${response.code}", response.code)
            else {
                val json = JSONObject(response.body)
                // A missing or false "success" flag counts as failure even with a 2xx status; the
                // server's "message" is used when present, otherwise the fixed fallback text.
                if (!json.optBoolean("success", false)) RemoteResult.Error(
                    json.optString("message", "دریافت استان‌ها ناموفق بود."), response.code
                ) else {
                    // A reply without a "provinces" array gives an empty successful list, not an
                    // error.
                    val array = json.optJSONArray("provinces") ?: JSONArray()
                    RemoteResult.Success(buildList {
                        for (i in 0 until array.length()) {
                            val item = array.optJSONObject(i) ?: continue
                            // The `?: continue` inside the constructor arguments skips this entry
                            // when id or name is absent, null, blank or the text "null"; slug may
                            // stay null.
                            add(
                                SyrivanProvince(
                                    id = item.optCleanString("id") ?: continue,
                                    name = item.optCleanString("name") ?: continue,
                                    slug = item.optCleanString("slug")
                                )
                            )
                        }
                    })
                }
            }
        } catch (error: Exception) {
            // Errors from the HTTP client and from JSON parsing both end here; a null exception
            // message falls back to fixed text.
            RemoteResult.Error(error.message ?: "خطا در دریافت استان‌ها")
        }

    fun getCities(provinceId: String): RemoteResult<List<SyrivanCity>> =
        try {
            // A blank provinceId is rejected without any network request.
            if (provinceId.isBlank()) RemoteResult.Error("شناسه استان معتبر نیست.")
            else {
                // Encoding keeps characters such as & or spaces in the id from breaking the query
                // string; URLEncoder turns a space into "+".
                val encoded = URLEncoder.encode(provinceId, "UTF-8")
                val response = SyrivanHttpClient.get("/api/platform/locations?provinceId=$encoded")
                if (response.code !in 200..299) RemoteResult.Error("خطا در دریافت شهرها: ${response.code}", response.code)
                else {
                    val json = JSONObject(response.body)
                    if (!json.optBoolean("success", false)) RemoteResult.Error(
                        json.optString("message", "دریافت شهرها ناموفق بود."), response.code
                    ) else {
                        val array = json.optJSONArray("cities") ?: JSONArray()
                        RemoteResult.Success(buildList {
                            for (i in 0 until array.length()) {
                                val item = array.optJSONObject(i) ?: continue
                                // When an entry has no provinceId of its own, it takes the id that
                                // was requested.
                                add(
                                    SyrivanCity(
                                        id = item.optCleanString("id") ?: continue,
                                        name = item.optCleanString("name") ?: continue,
                                        slug = item.optCleanString("slug"),
                                        provinceId = item.optCleanString("provinceId") ?: provinceId
                                    )
                                )
                            }
                        })
                    }
                }
            }
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در دریافت شهرها")
        }

    fun searchCities(query: String, provinceId: String? = null): RemoteResult<List<SyrivanCity>> =
        try {
            val safeQuery = query.trim()
            // Queries shorter than two characters after trimming return an empty success with no
            // request, e.g. " a " becomes "a", which has length 1.
            if (safeQuery.length < 2) RemoteResult.Success(emptyList())
            else {
                val encoded = URLEncoder.encode(safeQuery, "UTF-8")
                // A null or blank provinceId yields an empty string, so no filter parameter is
                // sent; "12" yields "&provinceId=12".
                val provinceFilter = provinceId
                    ?.takeIf { it.isNotBlank() }
                    ?.let { "&provinceId=${URLEncoder.encode(it, "UTF-8")}" }
                    .orEmpty()
                val response = SyrivanHttpClient.get("/api/platform/city-search?q=$encoded$provinceFilter&limit=50")
                if (response.code !in 200..299) RemoteResult.Error("خطا در جستجوی شهر: ${response.code}", response.code)
                else {
                    val json = JSONObject(response.body)
                    if (!json.optBoolean("success", false)) RemoteResult.Error(
                        json.optString("message", "جستجوی شهر ناموفق بود."), response.code
                    ) else {
                        val array = json.optJSONArray("cities") ?: JSONArray()
                        RemoteResult.Success(buildList {
                            for (i in 0 until array.length()) {
                                val item = array.optJSONObject(i) ?: continue
                                // Without its own provinceId, a city takes the requested filter,
                                // or an empty string when the search was unfiltered.
                                add(
                                    SyrivanCity(
                                        id = item.optCleanString("id") ?: continue,
                                        name = item.optCleanString("name") ?: continue,
                                        slug = item.optCleanString("slug"),
                                        provinceId = item.optCleanString("provinceId") ?: provinceId.orEmpty()
                                    )
                                )
                            }
                        })
                    }
                }
            }
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در جستجوی شهر")
        }

    fun getCategoryTree(): RemoteResult<List<SyrivanCategoryNode>> =
        try {
            val response = SyrivanHttpClient.get("/api/platform/categories")
            if (response.code !in 200..299) RemoteResult.Error("خطا در دریافت دسته‌بندی‌ها: ${response.code}", response.code)
            else {
                val json = JSONObject(response.body)
                if (!json.optBoolean("success", false)) RemoteResult.Error(
                    json.optString("message", "دریافت دسته‌بندی‌ها ناموفق بود."), response.code
                ) else {
                    val array = json.optJSONArray("categories") ?: JSONArray()
                    // Each index maps to a node or null; entries that are not objects or that
                    // parseCategoryNode rejects become null and are dropped by filterNotNull, so
                    // the result can be shorter than the array.
                    RemoteResult.Success(List(array.length()) { index ->
                        array.optJSONObject(index)?.let(::parseCategoryNode)
                    }.filterNotNull())
                }
            }
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در دریافت دسته‌بندی‌ها")
        }

    fun getCategoryForm(categoryId: String): RemoteResult<SyrivanCategoryForm> =
        try {
            if (categoryId.isBlank()) RemoteResult.Error("شناسه دسته‌بندی معتبر نیست.")
            else {
                val encoded = URLEncoder.encode(categoryId, "UTF-8")
                val response = SyrivanHttpClient.get("/api/platform/category-form?categoryId=$encoded")
                if (response.code !in 200..299) RemoteResult.Error("خطا در دریافت فرم دسته‌بندی: ${response.code}", response.code)
                else {
                    val json = JSONObject(response.body)
                    if (!json.optBoolean("success", false)) RemoteResult.Error(
                        json.optString("message", "دریافت فرم دسته‌بندی ناموفق بود."), response.code
                    ) else {
                        // This `return` leaves getCategoryForm at once with an Error, so a reply
                        // without a "category" object never yields a form.
                        val categoryObject = json.optJSONObject("category")
                            ?: return RemoteResult.Error("اطلاعات دسته‌بندی ناقص است.")
                        // parseCategoryNode gives null when the category has no usable id or name.
                        val category = parseCategoryNode(categoryObject)
                            ?: return RemoteResult.Error("دسته‌بندی معتبر نیست.")
                        // The top-level "children" array is parsed separately from any children
                        // nested inside the category object.
                        val children = parseCategoryList(json.optJSONArray("children"))
                        // When the server omits "isLeaf", it defaults to whether children is
                        // empty, e.g. no "children" array gives an empty list and isLeaf = true.
                        RemoteResult.Success(
                            SyrivanCategoryForm(
                                category = category,
                                breadcrumb = parseBreadcrumb(json.optJSONArray("breadcrumb")),
                                isLeaf = json.optBoolean("isLeaf", children.isEmpty()),
                                children = children,
                                fields = parseFields(json.optJSONArray("fields"))
                            )
                        )
                    }
                }
            }
        } catch (error: Exception) {
            RemoteResult.Error(error.message ?: "خطا در دریافت فرم دسته‌بندی")
        }

    /**
     * A null array gives an empty list, and entries that are not objects or that fail
     * parseCategoryNode are skipped while order is kept.
     */
    private fun parseCategoryList(array: JSONArray?): List<SyrivanCategoryNode> {
        if (array == null) return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                parseCategoryNode(item)?.let(::add)
            }
        }
    }

    /**
     * Returns null through the `return null` in the id or name argument when either is unusable.
     * Children recurse through parseCategoryList with no depth limit, so nesting depth follows the
     * JSON.
     */
    private fun parseCategoryNode(item: JSONObject): SyrivanCategoryNode? {
        return SyrivanCategoryNode(
            id = item.optCleanString("id") ?: return null,
            name = item.optCleanString("name") ?: return null,
            slug = item.optCleanString("slug"),
            description = item.optCleanString("description"),
            icon = item.optCleanString("icon"),
            parentId = item.optCleanString("parentId"),
            children = parseCategoryList(item.optJSONArray("children")),
            fields = parseFields(item.optJSONArray("fields"))
        )
    }

    /**
     * Keeps the server's order, skipping entries that lack an id or name.
     */
    private fun parseBreadcrumb(array: JSONArray?): List<SyrivanCategoryBreadcrumb> {
        if (array == null) return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                add(
                    SyrivanCategoryBreadcrumb(
                        id = item.optCleanString("id") ?: continue,
                        name = item.optCleanString("name") ?: continue,
                        slug = item.optCleanString("slug")
                    )
                )
            }
        }
    }

    /**
     * Only key and name are required. The id defaults to key, the type to "text", and sortOrder to
     * the entry's index. Because sortedBy is stable, ties keep array order: [A without sortOrder,
     * B with sortOrder 0] gives both 0, and A stays first.
     */
    private fun parseFields(array: JSONArray?): List<SyrivanDynamicField> {
        if (array == null) return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                val item = array.optJSONObject(i) ?: continue
                val key = item.optCleanString("key") ?: continue
                val name = item.optCleanString("name") ?: continue
                // dependsOnValue keeps any JSON value as text, so 3 becomes "3" and true becomes
                // "true"; only an absent key or JSON null gives null.
                add(
                    SyrivanDynamicField(
                        id = item.optCleanString("id") ?: key,
                        name = name,
                        key = key,
                        type = item.optCleanString("type") ?: "text",
                        required = item.optBoolean("required", false),
                        options = parseStringArray(item.optJSONArray("options")),
                        placeholder = item.optCleanString("placeholder"),
                        helpText = item.optCleanString("helpText"),
                        unit = item.optCleanString("unit"),
                        group = item.optCleanString("group"),
                        sortOrder = item.optInt("sortOrder", i),
                        dependsOnKey = item.optCleanString("dependsOnKey"),
                        dependsOnValue = item.opt("dependsOnValue")?.takeIf { it != JSONObject.NULL }?.toString()
                    )
                )
            }
        }.sortedBy { it.sortOrder }
    }

    /**
     * Each element is trimmed, and blank ones or the text "null" are dropped; non-string elements
     * become text through optString.
     */
    private fun parseStringArray(array: JSONArray?): List<String> {
        if (array == null) return emptyList()
        return buildList {
            for (i in 0 until array.length()) {
                array.optString(i, "").trim().takeIf { it.isNotBlank() && it != "null" }?.let(::add)
            }
        }
    }

    /**
     * Returns null for an absent key, JSON null, a blank value or the text "null" after trimming;
     * otherwise it returns the trimmed value, with numbers turned to text, e.g. 5 becomes "5".
     */
    private fun JSONObject.optCleanString(key: String): String? {
        if (!has(key) || isNull(key)) return null
        return optString(key, "").trim().takeIf { it.isNotBlank() && it != "null" }
    }
}
