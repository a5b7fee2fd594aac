// Stand-in for the Syrivan backend, used by the tests and for running the app here; not the real server.
// This file: ads (create, edit, status, resubmit, delete), the feed, favourites, uploads, ad reports, seller profiles.
package com.syrivan.backend

import java.time.Duration
import org.json.JSONArray
import org.json.JSONObject

private const val AD_LIFETIME_DAYS = 30L

fun registerAdsRoutes(r: Router, s: Store) {
    r.get("/api/feed") { c ->
        val page = c.q("page")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
        val limit = c.q("limit")?.toIntOrNull()?.coerceIn(1, 100) ?: 20
        val text = c.q("q")?.lowercase()
        val cityIds = c.q("cityIds")?.split(",")?.map { it.trim() }?.filter { it.isNotEmpty() }?.toSet()?.takeIf { it.isNotEmpty() }
            ?: c.q("cityId")?.let { setOf(it) }
        val categoryId = c.q("categoryId")
        val categoryIds = categoryId?.let { if (s.category(it) == null) emptySet() else s.descendantsAndSelf(it) }
        val matching = s.ads.values.filter { ad ->
            ad.status == "APPROVED" &&
                (text == null || ad.title.lowercase().contains(text) || ad.description.lowercase().contains(text)) &&
                (cityIds == null || ad.cityId in cityIds) &&
                (categoryIds == null || ad.categoryId in categoryIds)
        }.sortedByDescending { it.sortKey }
        val total = matching.size
        val totalPages = maxOf(1, (total + limit - 1) / limit)
        val items = matching.drop((page - 1) * limit).take(limit)
        val chips = if (categoryId != null && s.category(categoryId) != null && !s.isLeaf(categoryId)) s.children(categoryId) else s.children(null)
        ok("items" to items.map { s.adJson(it, c.base) },
            "categories" to chips.map { obj("id" to it.optString("id"), "name" to it.optString("name"), "slug" to it.str("slug")) },
            "page" to page, "limit" to limit, "total" to total, "totalPages" to totalPages,
            "hasMore" to (page * limit < total), "sort" to (c.q("sort") ?: "SMART"))
    }
    r.get("/api/ads") { c ->
        ok("ads" to s.ads.values.filter { it.status == "APPROVED" }.sortedByDescending { it.sortKey }.map { s.adJson(it, c.base) })
    }
    r.get("/api/ads/mine") { c ->
        val user = c.user()
        ok("ads" to s.ads.values.filter { it.ownerId == user.id }.sortedByDescending { it.seq }.map { s.adJson(it, c.base) })
    }
    r.get("/api/ads/{id}") { c ->
        val ad = s.ads[c.param("id")] ?: fail(404, "آگهی یافت نشد")
        val caller = c.optUser()
        if (ad.status != "APPROVED" && ad.status != "SOLD" && caller?.id != ad.ownerId) fail(404, "آگهی یافت نشد")
        if (caller?.id != ad.ownerId) s.countView(ad)
        ok("ad" to s.adJson(ad, c.base))
    }
    r.post("/api/ads") { c ->
        val user = c.user()
        val ad = Ad(s.newId("ad"), user.id, s.tick())
        applyAdFields(s, ad, c.json, creating = true)
        val quota = s.quotaJson(user, ad.categoryId)
        if (!quota.getBoolean("allowed")) {
            throw HttpError(403, "سقف آگهی‌های شما در این دسته‌بندی پر شده است؛ برای ثبت آگهی بیشتر ظرفیت اضافه بخرید.", obj("quota" to quota))
        }
        s.ads[ad.id] = ad
        ok("message" to "آگهی ثبت شد و پس از بررسی منتشر می‌شود.", "ad" to s.adJson(ad, c.base))
    }
    r.patch("/api/ads/{id}") { c ->
        val (_, ad) = ownAd(s, c)
        val body = c.json
        val statusOnly = body.keys().asSequence().all { it == "status" }
        if (!statusOnly) applyAdFields(s, ad, body, creating = false)
        val status = body.str("status")?.uppercase()
        if (status != null && status != ad.status) {
            when (status) {
                "SOLD" -> if (ad.status == "APPROVED" || ad.status == "PENDING_REVIEW") ad.status = "SOLD"
                else fail(400, "این آگهی را نمی‌توان فروخته‌شده علامت زد")
                // An edited ad goes back to review; a rejected one only through resubmit.
                "PENDING_REVIEW" -> if (!statusOnly && ad.status != "REJECTED") ad.status = "PENDING_REVIEW"
                else fail(400, "تغییر وضعیت به $status مجاز نیست")
                else -> fail(400, "تغییر وضعیت به $status مجاز نیست")
            }
        } else if (statusOnly && status == null) fail(400, "وضعیت جدید آگهی را مشخص کنید")
        ok("message" to "آگهی به‌روزرسانی شد.", "ad" to s.adJson(ad, c.base))
    }
    r.post("/api/ads/{id}/resubmit") { c ->
        val (_, ad) = ownAd(s, c)
        if (ad.status != "REJECTED") fail(400, "فقط آگهی ردشده را می‌توان دوباره برای بررسی فرستاد")
        ad.status = "PENDING_REVIEW"
        ad.rejectionReason = null
        ok("message" to "آگهی دوباره برای بررسی ارسال شد.", "ad" to s.adJson(ad, c.base))
    }
    r.delete("/api/ads/{id}") { c ->
        val (_, ad) = ownAd(s, c)
        s.ads.remove(ad.id)
        s.users.values.forEach { it.favorites.remove(ad.id) }
        ok("message" to "آگهی حذف شد.", "id" to ad.id)
    }
    r.post("/api/ads/{id}/report") { c ->
        val user = c.user()
        val ad = s.ads[c.param("id")] ?: fail(404, "آگهی یافت نشد")
        val reason = c.str("reason") ?: fail(400, "دلیل گزارش را انتخاب کنید")
        val report = obj("id" to s.newId("rep"), "kind" to "AD", "adId" to ad.id, "messageId" to null, "conversationId" to null,
            "reporterId" to user.id, "reason" to reason, "description" to c.str("description"), "createdAt" to now())
        s.reports += report
        ok("message" to "گزارش شما ثبت شد و بررسی می‌شود.", "reportId" to report.getString("id"))
    }
    r.get("/api/users/{id}/public") { c ->
        val u = s.users[c.param("id")] ?: fail(404, "کاربر یافت نشد")
        ok("user" to obj("id" to u.id, "name" to u.name, "avatar" to s.abs(c.base, u.avatar), "bio" to u.bio,
            "city" to s.city(u.cityId)?.optString("name"), "createdAt" to u.createdAt,
            "activeAdsCount" to s.ads.values.count { it.ownerId == u.id && it.status == "APPROVED" }, "isVip" to u.vipActive))
    }

    // ---- favourites
    r.get("/api/favorites") { c ->
        val user = c.user()
        ok("adIds" to user.favorites.filter { s.ads.containsKey(it) })
    }
    r.post("/api/favorites/{adId}") { c ->
        val user = c.user()
        val ad = s.ads[c.param("adId")] ?: fail(404, "آگهی یافت نشد")
        user.favorites += ad.id
        ok("message" to "به علاقه‌مندی‌ها اضافه شد.", "adId" to ad.id)
    }
    r.delete("/api/favorites/{adId}") { c ->
        val user = c.user()
        user.favorites.remove(c.param("adId"))
        ok("message" to "از علاقه‌مندی‌ها حذف شد.", "adId" to c.param("adId"))
    }

    // ---- uploads
    r.post("/api/upload") { c ->
        c.user()
        val upload = c.storeUploadedFile()!!
        ok("url" to s.abs(c.base, "/uploads/${upload.name}"), "name" to upload.name, "mime" to upload.mime, "size" to upload.data.size)
    }
}

/** The ad in {id} and its owner (the caller); 404 when absent, 403 when someone else's. */
private fun ownAd(s: Store, c: Call): Pair<User, Ad> {
    val user = c.user()
    val ad = s.ads[c.param("id")] ?: fail(404, "آگهی یافت نشد")
    if (ad.ownerId != user.id) fail(403, "فقط صاحب آگهی اجازه این کار را دارد")
    return user to ad
}

/** Validates and copies the ad fields of a create or full edit. */
private fun applyAdFields(s: Store, ad: Ad, b: JSONObject, creating: Boolean) {
    val title = b.str("title") ?: fail(400, "عنوان آگهی را وارد کنید")
    if (title.length > 100) fail(400, "عنوان آگهی حداکثر ۱۰۰ کاراکتر است")
    val categoryId = b.str("categoryId") ?: if (creating) fail(400, "دسته‌بندی آگهی را انتخاب کنید") else ad.categoryId
    if (s.category(categoryId) == null) fail(400, "دسته‌بندی انتخاب‌شده معتبر نیست")
    if (!s.isLeaf(categoryId)) fail(400, "یک زیردسته‌بندی برای آگهی انتخاب کنید")

    val cityById = b.str("cityId")?.let { s.city(it) ?: fail(400, "شهر انتخاب‌شده معتبر نیست") }
    val cityName = b.str("city")
    val city = cityById ?: cityName?.let { n -> s.cities.firstOrNull { it.optString("name") == n } }
    if (city == null && cityName == null && creating) fail(400, "شهر آگهی را انتخاب کنید")

    val price = b.str("price")?.let { raw ->
        val digits = toLatinDigits(raw).replace(",", "").replace("٬", "").trim()
        if (!digits.matches(Regex("\\d+"))) fail(400, "قیمت باید عدد باشد")
        digits.trimStart('0').ifEmpty { "0" }
    }

    val attributes = if (b.has("attributes") || creating) b.optJSONObject("attributes") ?: JSONObject() else ad.attributes
    if (b.has("attributes") || creating || categoryId != ad.categoryId) validateAttributes(s, categoryId, attributes)

    ad.title = title
    ad.description = b.str("description") ?: ""
    ad.price = price
    ad.categoryId = categoryId
    if (city != null) { ad.cityId = city.optString("id"); ad.city = city.optString("name") }
    else if (cityName != null) { ad.cityId = null; ad.city = cityName }
    ad.district = b.str("district")
    ad.latitude = b.optDouble("latitude", Double.NaN).takeIf { !it.isNaN() }
    ad.longitude = b.optDouble("longitude", Double.NaN).takeIf { !it.isNaN() }
    ad.contactPhoneVisible = b.optBoolean("contactPhoneVisible", if (creating) true else ad.contactPhoneVisible)
    ad.contactChatEnabled = b.optBoolean("contactChatEnabled", if (creating) true else ad.contactChatEnabled)
    ad.attributes = attributes
    if (b.has("images") || creating) {
        val arr = b.optJSONArray("images") ?: JSONArray()
        ad.images = (0 until arr.length()).mapNotNull { i ->
            when (val v = arr.opt(i)) {
                is JSONObject -> v.str("url")
                is String -> v.trim().takeIf { it.isNotEmpty() }
                else -> null
            }
        }.take(20)
    }
}

/** The leaf category's required fields must be in attributes (a field with dependsOnKey only when its condition holds). */
private fun validateAttributes(s: Store, categoryId: String, attributes: JSONObject) {
    for (f in s.fields(categoryId)) {
        val key = f.getString("key")
        val name = f.getString("name")
        val dependsOn = f.str("dependsOnKey")
        if (dependsOn != null && attributes.str(dependsOn) != f.str("dependsOnValue")) continue
        val value = attributes.str(key)
        if (value == null) {
            if (f.getBoolean("required")) fail(400, "فیلد «$name» الزامی است") else continue
        }
        when (f.getString("type")) {
            "select" -> {
                val options = f.getJSONArray("options")
                if ((0 until options.length()).none { options.optString(it) == value }) fail(400, "مقدار «$name» معتبر نیست")
            }
            "number" -> if (toLatinDigits(value).replace(",", "").toDoubleOrNull() == null) fail(400, "مقدار «$name» باید عدد باشد")
        }
    }
}

/** Moderation (admin call): approve or reject, and tell the owner. */
fun moderateAd(s: Store, ad: Ad, status: String, reason: String?) {
    when (status) {
        "APPROVED" -> {
            ad.status = "APPROVED"
            ad.rejectionReason = null
            val at = now()
            if (ad.publishedAt == null) ad.publishedAt = at
            ad.expiresAt = at.plus(Duration.ofDays(AD_LIFETIME_DAYS))
            s.notify(ad.ownerId, "AD_APPROVED", "آگهی شما منتشر شد", "آگهی «${ad.title}» تأیید و منتشر شد.", adId = ad.id)
        }
        "REJECTED" -> {
            ad.status = "REJECTED"
            ad.rejectionReason = reason ?: "آگهی با قوانین سیریوان مطابقت ندارد."
            s.notify(ad.ownerId, "AD_REJECTED", "آگهی شما رد شد", "آگهی «${ad.title}» رد شد: ${ad.rejectionReason}", adId = ad.id)
        }
        else -> fail(400, "وضعیت باید APPROVED یا REJECTED باشد")
    }
}
