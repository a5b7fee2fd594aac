/*
 * Each public method sends one request to the ads backend through SyrivanHttpClient and turns the
 * reply into a RemoteResult, so callers never see an exception. Most calls check for a blank body,
 * parse the JSON, then require both a 2xx code and "success": true, and finally convert the "ad"
 * or "ads" payload into RemoteAd objects. The feed endpoint uses its own parser and the string
 * helper, which trims. The other endpoints share parseAd and optNullableString, which also reject
 * the literal text "null". Both helpers pass text through PersianTextFixer before checking whether
 * it is blank.
 */
package com.syrivan.app.data.remote

import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.core.text.PersianTextFixer
import com.syrivan.app.data.model.AdViewStat
import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.model.FeedCategory
import com.syrivan.app.data.model.FeedPage
import com.syrivan.app.data.model.RemoteAd
import java.net.URLEncoder
import org.json.JSONArray
import org.json.JSONObject

/**
 * Stateless singleton, so its methods can be called in any order and from any caller without
 * setup.
 */
object SyrivanAdsApi {

    /**
     * Builds the query string from only the filters that are set. For example, query " phone " and
     * cityIds ["a", " a ", "", "b"] give "q=phone&cityIds=a%2Cb&sort=SMART&page=1&limit=20",
     * because URLEncoder also encodes the joining comma.
     */
    fun getSmartFeed(
    query: String = "",
    cityId: String? = null,
    cityIds: List<String> = emptyList(),
    categoryId: String? = null,
    sort: String = "SMART",
    page: Int = 1,
    limit: Int = 20
): RemoteResult<FeedPage> {
    return try {
        val params = buildList {
            // The query is trimmed before encoding, and a blank query is left out entirely.
            if (query.isNotBlank()) add("q=${URLEncoder.encode(query.trim(), "UTF-8")}")
            // An explicit list of cities takes precedence over the single cityId
            val selectedCityIds = cityIds.map { it.trim() }.filter { it.isNotBlank() }.distinct().take(50)
            // City ids are trimmed, blanks are dropped, duplicates are removed and at most 50 are
            // kept. The single cityId is sent only if nothing survives this cleanup.
            if (selectedCityIds.isNotEmpty()) add("cityIds=${URLEncoder.encode(selectedCityIds.joinToString(","), "UTF-8")}")
            else if (!cityId.isNullOrBlank()) add("cityId=${URLEncoder.encode(cityId, "UTF-8")}")
            if (!categoryId.isNullOrBlank()) add("categoryId=${URLEncoder.encode(categoryId, "UTF-8")}")
            // Sort, page and limit are always sent without range checks, so the string after "?"
            // is never empty.
            add("sort=${URLEncoder.encode(sort, "UTF-8")}")
            add("page=$page")
            add("limit=$limit")
        }.joinToString("&")
        val response = SyrivanHttpClient.get("/api/feed?$params")
        // The body is parsed before the status check, so a non-JSON error page throws here and is
        // reported by the catch block without the HTTP code.
        val json = JSONObject(response.body)

        // Failure needs only one of the two conditions; the server's "message" is preferred over
        // the default text, and the HTTP code is kept.
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            return RemoteResult.Error(
                json.optString("message", "دریافت آگهی‌ها انجام نشد"),
                response.code
            )
        }

        // A missing "items" array gives an empty page rather than an error, and entries that are
        // not objects are skipped.
        val itemsArray = json.optJSONArray("items") ?: JSONArray()
        val ads = mutableListOf<RemoteAd>()
        for (i in 0 until itemsArray.length()) {
            val item = itemsArray.optJSONObject(i) ?: continue
            ads.add(parseSmartFeedAd(item))
        }

        val categoriesArray = json.optJSONArray("categories") ?: JSONArray()
        val categories = mutableListOf<FeedCategory>()
        for (i in 0 until categoriesArray.length()) {
            val item = categoriesArray.optJSONObject(i) ?: continue
            categories.add(
                FeedCategory(
                    id = item.string("id") ?: continue,
                    name = item.string("name") ?: continue,
                    slug = item.string("slug")
                )
            )
        }

        // Paging values echo the server when present and otherwise fall back to the requested page
        // and limit, with total 0, one page and no further pages.
        RemoteResult.Success(
            FeedPage(
                page = json.optInt("page", page),
                limit = json.optInt("limit", limit),
                total = json.optInt("total", 0),
                totalPages = json.optInt("totalPages", 1),
                hasMore = json.optBoolean("hasMore", false),
                items = ads,
                categories = categories
            )
        )
    } catch (e: Exception) {
        // Network failures and JSON errors both end here, without an HTTP code.
        RemoteResult.Error(e.message ?: "خطا در دریافت آگهی‌ها")
    }
}

/**
 * Maps one feed item. The category name comes from the nested object, with "سایر" as the fallback,
 * and the category id falls back to the top-level categoryId when the nested object lacks one.
 */
private fun parseSmartFeedAd(item: JSONObject): RemoteAd {
    val category = item.optJSONObject("category")
    val categoryName = category?.string("name") ?: "سایر"
    val categoryId = category?.string("id") ?: item.string("categoryId")

    val imageUrls = mutableListOf<String>()
    val imagesArray = item.optJSONArray("images")
    if (imagesArray != null) {
        for (i in 0 until imagesArray.length()) {
            // Images may arrive as objects with a "url" field or as plain strings. Any other type
            // and any blank URL are ignored.
            val imgItem = imagesArray.opt(i)
            when (imgItem) {
                is JSONObject -> imgItem.string("url")?.takeIf { it.isNotBlank() }?.let(imageUrls::add)
                is String -> if (imgItem.isNotBlank()) imageUrls.add(imgItem)
            }
        }
    }

    // Entries that are not objects are skipped; a missing day becomes "" and a missing count
    // becomes 0.
    val viewStats = buildList {
        val statsArray = item.optJSONArray("viewStats")
        if (statsArray != null) {
            for (i in 0 until statsArray.length()) {
                val stat = statsArray.optJSONObject(i) ?: continue
                add(AdViewStat(stat.optString("day", ""), stat.optInt("count", 0)))
            }
        }
    }

    // Missing text falls back to an empty id, the "بدون عنوان" title and the "توافقی" price. Both
    // contact flags default to enabled, and the urgency, VIP and bump flags default to false.
    return RemoteAd(
        id = item.string("id").orEmpty(),
        title = item.string("title") ?: "بدون عنوان",
        description = item.string("description").orEmpty(),
        price = item.string("price") ?: "توافقی",
        city = item.string("city").orEmpty(),
        district = item.string("district"),
        latitude = item.optDouble("latitude", Double.NaN).takeIf { !it.isNaN() },
        longitude = item.optDouble("longitude", Double.NaN).takeIf { !it.isNaN() },
        category = categoryName,
        status = item.string("status"),
        createdAt = item.string("createdAt"),
        images = imageUrls,
        userId = item.string("userId"),
        sellerName = item.string("sellerName"),
        sellerAvatar = item.string("sellerAvatar"),
        sellerPhone = item.string("sellerPhone"),
        contactPhoneVisible = item.optBoolean("contactPhoneVisible", true),
        contactChatEnabled = item.optBoolean("contactChatEnabled", true),
        contactPhoneDisabledMessage = item.string("contactPhoneDisabledMessage"),
        chatDisabledMessage = item.string("chatDisabledMessage"),
        cityId = item.string("cityId"),
        categoryId = categoryId,
        viewCount = item.optInt("viewCount", 0),
        viewStats = viewStats,
        publishedAt = item.string("publishedAt"),
        expiresAt = item.string("expiresAt"),
        bumpedAt = item.string("bumpedAt"),
        urgentUntil = item.string("urgentUntil"),
        isUrgent = item.optBoolean("isUrgent", false),
        isVipSeller = item.optBoolean("isVipSeller", false),
        isBumped = item.optBoolean("isBumped", false)
    )
}

/**
 * Returns null for an absent key or a JSON null. Otherwise the value is converted to text, fixed
 * by PersianTextFixer and trimmed, and a result left blank becomes null; numbers come back in
 * their string form, such as 1500 becoming "1500".
 */
private fun JSONObject.string(key: String): String? {
    if (!has(key) || isNull(key)) return null
    val value = PersianTextFixer.fix(optString(key)).trim()
    return value.takeIf { it.isNotBlank() }
}


    fun getAds(): RemoteResult<List<RemoteAd>> {
        return try {
            val response = SyrivanHttpClient.get("/api/ads")
            // Unlike the calls further down, this checks the status code before the body, so a
            // non-2xx reply is reported without parsing the JSON.
            if (response.code !in 200..299) return RemoteResult.Error("خطای سرور: ${response.code}", response.code)
            if (response.body.isBlank()) return RemoteResult.Error("پاسخ سرور خالی است.")
            val json = JSONObject(response.body)
            if (!json.optBoolean("success", false)) {
                // This endpoint's failure text is read from "error" rather than "message".
                return RemoteResult.Error(json.optString("error", "دریافت آگهی‌ها ناموفق بود."))
            }
            // A success reply without an "ads" array is treated as an empty list, not as an error.
            val items = json.optJSONArray("ads") ?: return RemoteResult.Success(emptyList())
            val ads = mutableListOf<RemoteAd>()
            for (index in 0 until items.length()) {
                val item = items.optJSONObject(index) ?: continue
                ads += parseAd(item)
            }
            RemoteResult.Success(ads)
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطای ناشناخته در اتصال به سرور")
        }
    }

    /**
     * Same flow as getAds but authenticated with the token. The failure text prefers "message",
     * then "error", then the default.
     */
    fun getMyAds(token: String): RemoteResult<List<RemoteAd>> {
        return try {
            val response = SyrivanHttpClient.get("/api/ads/mine", token)
            if (response.code !in 200..299) return RemoteResult.Error("خطای سرور: ${response.code}", response.code)
            if (response.body.isBlank()) return RemoteResult.Error("پاسخ سرور خالی است.")
            val json = JSONObject(response.body)
            if (!json.optBoolean("success", false)) {
                return RemoteResult.Error(json.optString("message", json.optString("error", "دریافت آگهی‌های من ناموفق بود.")))
            }
            val items = json.optJSONArray("ads") ?: return RemoteResult.Success(emptyList())
            val ads = mutableListOf<RemoteAd>()
            for (index in 0 until items.length()) {
                val item = items.optJSONObject(index) ?: continue
                ads += parseAd(item)
            }
            RemoteResult.Success(ads)
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در دریافت آگهی‌های من")
        }
    }


fun getAd(id: String, token: String? = null): RemoteResult<RemoteAd> {
    return try {
        val response = SyrivanHttpClient.get("/api/ads/$id", token)
        // An empty body is reported with its HTTP code before any parsing; without this check,
        // JSONObject would throw on the empty text.
        if (response.body.isBlank()) return RemoteResult.Error("پاسخ سرور خالی است.", response.code)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            return RemoteResult.Error(json.optString("message", "دریافت آگهی ناموفق بود."), response.code)
        }
        // A successful reply that lacks the "ad" object still counts as a failure, and no HTTP
        // code is attached.
        val adJson = json.optJSONObject("ad") ?: return RemoteResult.Error("اطلاعات آگهی دریافت نشد.")
        RemoteResult.Success(parseAd(adJson))
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در دریافت آگهی")
    }
}

/**
 * Sends a PATCH request with the full editable set of fields. Nullable fields are always present,
 * set to JSON null when absent. Status is added only when non-blank, and images only when the list
 * is non-null: ["u1", ""] sends ["u1"], null leaves the key out, and an empty list sends [].
 */
fun updateAd(
    id: String,
    title: String,
    description: String,
    price: String?,
    city: String?,
    district: String?,
    latitude: Double? = null,
    longitude: Double? = null,
    categoryId: String?,
    token: String,
    contactPhoneVisible: Boolean = true,
    contactChatEnabled: Boolean = true,
    status: String? = null,
    images: List<String>? = null
): RemoteResult<RemoteAd> {
    return try {
        val payload = JSONObject()
            .put("title", title)
            .put("description", description)
            .put("price", price ?: JSONObject.NULL)
            .put("city", city ?: JSONObject.NULL)
            .put("district", district ?: JSONObject.NULL)
            .put("latitude", latitude ?: JSONObject.NULL)
            .put("longitude", longitude ?: JSONObject.NULL)
            .put("categoryId", categoryId ?: JSONObject.NULL)
            .put("contactPhoneVisible", contactPhoneVisible)
            .put("contactChatEnabled", contactChatEnabled)

        if (!status.isNullOrBlank()) {
            payload.put("status", status)
        }

        if (images != null) {
            val imagesArray = JSONArray()
            // Blank URLs are filtered out, so a list holding only blanks still sends an empty
            // array.
            images.filter { it.isNotBlank() }.forEach { imagesArray.put(it) }
            payload.put("images", imagesArray)
        }

        val response = SyrivanHttpClient.patch("/api/ads/$id", payload.toString(), token)
        if (response.body.isBlank()) return RemoteResult.Error("پاسخ سرور خالی است.", response.code)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            return RemoteResult.Error(json.optString("message", "ویرایش آگهی ناموفق بود."), response.code)
        }
        val adJson = json.optJSONObject("ad") ?: return RemoteResult.Error("اطلاعات آگهی دریافت نشد.")
        RemoteResult.Success(parseAd(adJson))
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در ویرایش آگهی")
    }
}

/**
 * Reuses the edit endpoint, but sends only the status field, so the other fields are not part of
 * the request.
 */
fun updateAdStatus(id: String, status: String, token: String): RemoteResult<RemoteAd> {
    return try {
        val payload = JSONObject().put("status", status)
        val response = SyrivanHttpClient.patch("/api/ads/$id", payload.toString(), token)
        if (response.body.isBlank()) return RemoteResult.Error("پاسخ سرور خالی است.", response.code)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            return RemoteResult.Error(json.optString("message", "تغییر وضعیت آگهی ناموفق بود."), response.code)
        }
        val adJson = json.optJSONObject("ad") ?: return RemoteResult.Error("اطلاعات آگهی دریافت نشد.")
        RemoteResult.Success(parseAd(adJson))
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در تغییر وضعیت آگهی")
    }
}


fun resubmitRejectedAd(id: String, token: String): RemoteResult<RemoteAd> {
    return try {
        // The resubmit endpoint receives an empty JSON object as its body; the updated ad is read
        // from the reply.
        val response = SyrivanHttpClient.post("/api/ads/$id/resubmit", "{}", token)
        if (response.body.isBlank()) return RemoteResult.Error("پاسخ سرور خالی است.", response.code)
        val json = JSONObject(response.body)
        if (response.code !in 200..299 || !json.optBoolean("success", false)) {
            return RemoteResult.Error(json.optString("message", "ارسال مجدد آگهی انجام نشد."), response.code)
        }
        val adJson = json.optJSONObject("ad") ?: return RemoteResult.Error("اطلاعات آگهی دریافت نشد.")
        RemoteResult.Success(parseAd(adJson))
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در ارسال مجدد آگهی")
    }
}


    /**
     * Success carries only true; the reply is checked for success but no ad is parsed from it.
     */
    fun deleteAd(id: String, token: String): RemoteResult<Boolean> {
        return try {
            val response = SyrivanHttpClient.delete("/api/ads/$id", token)
            if (response.body.isBlank()) return RemoteResult.Error("پاسخ سرور خالی است.", response.code)
            val json = JSONObject(response.body)
            if (response.code !in 200..299 || !json.optBoolean("success", false)) {
                return RemoteResult.Error(json.optString("message", "حذف آگهی ناموفق بود."), response.code)
            }
            RemoteResult.Success(true)
        } catch (e: Exception) {
            RemoteResult.Error(e.message ?: "خطا در حذف آگهی")
        }
    }

/**
 * Builds the create payload from the request. cityId and categoryId are added only when non-blank;
 * the attributes map is copied into a nested object and the image URLs are copied unfiltered into
 * an array.
 */
fun createAd(request: CreateAdRequest, token: String): RemoteResult<RemoteAd> {
    return try {
        val json = JSONObject()
            .put("title", request.title)
            .put("description", request.description)
            .put("price", request.price)
            .put("city", request.city)
            .put("district", request.district)
            .put("latitude", request.latitude)
            .put("longitude", request.longitude)
        json.put("contactPhoneVisible", request.contactPhoneVisible)
        json.put("contactChatEnabled", request.contactChatEnabled)
        if (!request.cityId.isNullOrBlank()) json.put("cityId", request.cityId)
        if (!request.categoryId.isNullOrBlank()) json.put("categoryId", request.categoryId)

        val attributesJson = JSONObject()
        request.attributes.forEach { (key, value) ->
            attributesJson.put(key, value)
        }
        json.put("attributes", attributesJson)

        val imagesArray = JSONArray()
        request.imageUrls.forEach { imagesArray.put(it) }
        json.put("images", imagesArray)

        val response = SyrivanHttpClient.post("/api/ads", json.toString(), token)
        if (response.body.isBlank()) return RemoteResult.Error("پاسخ سرور خالی است.", response.code)
        val body = JSONObject(response.body)

        if (response.code !in 200..299 || !body.optBoolean("success", false)) {
            // The failure text prefers "message", then "error", then the default, and the HTTP
            // code is kept.
            return RemoteResult.Error(body.optString("message", body.optString("error", "ثبت آگهی ناموفق بود.")), response.code)
        }

        val adJson = body.optJSONObject("ad") ?: return RemoteResult.Error("اطلاعات آگهی از سرور دریافت نشد.")
        RemoteResult.Success(parseAd(adJson))
    } catch (e: Exception) {
        RemoteResult.Error(e.message ?: "خطا در ثبت آگهی")
    }
}


    /**
     * Maps an ad from the non-feed endpoints. "category" may be a nested object or a plain name,
     * and an empty string or the literal text "null" falls back to "سایر".
     */
    private fun parseAd(item: JSONObject): RemoteAd {
    val categoryValue = item.opt("category")
    val category = when (categoryValue) {
        is JSONObject -> categoryValue.optString("name", "سایر")
        is String -> categoryValue.takeIf { it.isNotBlank() && it != "null" } ?: "سایر"
        else -> "سایر"
    }

    // The nested category object is read again here only to supply the id fallback for categoryId
    // below.
    val categoryObject = item.optJSONObject("category")
    // The seller's id, name and avatar come from the nested "user" object. The seller's phone is
    // read from the top level.
    val user = item.optJSONObject("user")
    val imageUrls = mutableListOf<String>()
    val imagesArray = item.optJSONArray("images")
    if (imagesArray != null) {
        for (index in 0 until imagesArray.length()) {
            when (val imageItem = imagesArray.opt(index)) {
                is JSONObject -> imageItem.optString("url", "").takeIf { it.isNotBlank() }?.let(imageUrls::add)
                is String -> if (imageItem.isNotBlank()) imageUrls.add(imageItem)
            }
        }
    }

    val viewStats = buildList {
        val statsArray = item.optJSONArray("viewStats")
        if (statsArray != null) {
            for (index in 0 until statsArray.length()) {
                val stat = statsArray.optJSONObject(index) ?: continue
                add(AdViewStat(stat.optString("day", ""), stat.optInt("count", 0)))
            }
        }
    }

    return RemoteAd(
        id = item.optString("id", ""),
        title = if (item.isNull("title")) "بدون عنوان" else item.optString("title"),
        description = if (item.isNull("description")) "" else item.optString("description"),
        price = item.optNullableString("price") ?: "توافقی",
        city = item.optNullableString("city") ?: "",
        district = item.optNullableString("district"),
        latitude = item.optDouble("latitude", Double.NaN).takeIf { !it.isNaN() },
        longitude = item.optDouble("longitude", Double.NaN).takeIf { !it.isNaN() },
        category = category,
        status = item.optNullableString("status"),
        createdAt = item.optNullableString("createdAt"),
        images = imageUrls,
        userId = item.optNullableString("userId") ?: user?.optNullableString("id"),
        sellerName = user?.optNullableString("name"),
        sellerAvatar = user?.optNullableString("avatar"),
        sellerPhone = item.optNullableString("sellerPhone"),
        contactPhoneVisible = item.optBoolean("contactPhoneVisible", true),
        contactChatEnabled = item.optBoolean("contactChatEnabled", true),
        contactPhoneDisabledMessage = item.optNullableString("contactPhoneDisabledMessage"),
        chatDisabledMessage = item.optNullableString("chatDisabledMessage"),
        categoryId = item.optNullableString("categoryId") ?: categoryObject?.optNullableString("id"),
        viewCount = item.optInt("viewCount", 0),
        viewStats = viewStats,
        bumpedAt = item.optNullableString("bumpedAt"),
        urgentUntil = item.optNullableString("urgentUntil"),
        isUrgent = item.optBoolean("isUrgent", false),
        isBumped = item.optBoolean("isBumped", false),
        rejectionReason = item.optNullableString("rejectionReason")
    )
}

    /**
     * Like the feed helper, this returns null for an absent key or a JSON null, but it does not
     * trim. It also rejects the literal text "null", so "null" yields null while " x " stays " x
     * ".
     */
    private fun JSONObject.optNullableString(key: String): String? {
    if (!has(key) || isNull(key)) return null
    val value = PersianTextFixer.fix(optString(key))
    return value.takeIf { it.isNotBlank() && it != "null" }
}

}
