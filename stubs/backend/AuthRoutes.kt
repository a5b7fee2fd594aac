// Stand-in for the Syrivan backend, used by the tests and for running the app here; not the real server.
// This file: platform data (locations, runtime, categories), OTP and password auth, onboarding, the account.
package com.syrivan.backend

import java.time.Instant

private const val OTP_SECONDS = 120L

fun registerPlatformAndAuthRoutes(r: Router, s: Store) {
    // ---- locations
    r.get("/api/platform/locations") { c ->
        val provinceId = c.q("provinceId")
        if (provinceId == null) {
            ok("provinces" to s.provinces.map { obj("id" to it.optString("id"), "name" to it.optString("name"), "slug" to it.str("slug")) })
        } else {
            val province = s.province(provinceId) ?: fail(404, "استان یافت نشد")
            ok("province" to obj("id" to province.optString("id"), "name" to province.optString("name")),
                "cities" to s.cities.filter { it.optString("provinceId") == provinceId }.map { cityJson(it) })
        }
    }
    r.get("/api/platform/cities") { c ->
        val limit = c.q("limit")?.toIntOrNull()?.coerceIn(1, 5000) ?: 2000
        val provinceId = c.q("provinceId")
        ok("cities" to s.cities.filter { provinceId == null || it.optString("provinceId") == provinceId }.take(limit).map { cityJson(it) })
    }
    r.get("/api/platform/city-search") { c ->
        val q = c.q("q")?.lowercase().orEmpty()
        val provinceId = c.q("provinceId")
        val limit = c.q("limit")?.toIntOrNull()?.coerceIn(1, 500) ?: 50
        val found = if (q.isEmpty()) emptyList() else s.cities.filter {
            (provinceId == null || it.optString("provinceId") == provinceId) &&
                (it.optString("name").lowercase().contains(q) || it.optString("slug").lowercase().contains(q))
        }
        ok("cities" to found.take(limit).map { cityJson(it) })
    }

    // ---- runtime and categories
    r.get("/api/platform/runtime") { _ -> ok("runtime" to s.runtime, "app" to s.app, "serverTime" to Instant.now()) }
    r.get("/api/platform/categories") { _ -> ok("categories" to s.children(null).map { s.categoryNode(it) }) }
    r.get("/api/platform/category-form") { c ->
        val id = c.q("categoryId") ?: fail(400, "شناسه دسته‌بندی الزامی است")
        val cat = s.category(id) ?: fail(404, "دسته‌بندی یافت نشد")
        ok("category" to s.categoryNode(cat),
            "breadcrumb" to s.breadcrumb(id).map { obj("id" to it.optString("id"), "name" to it.optString("name"), "slug" to it.str("slug")) },
            "isLeaf" to s.isLeaf(id),
            "children" to s.children(id).map { s.categoryNode(it) },
            "fields" to s.fields(id))
    }
    r.get("/api/categories") { _ ->
        fun node(cat: org.json.JSONObject): org.json.JSONObject {
            val id = cat.getString("id")
            return obj("id" to id, "name" to cat.optString("name"), "slug" to cat.str("slug"), "icon" to cat.str("icon"),
                "parentId" to cat.str("parentId"), "children" to s.children(id).map { node(it) })
        }
        ok("categories" to s.children(null).map { node(it) })
    }

    // ---- OTP
    r.post("/api/auth/otp/request") { c ->
        val purpose = c.str("purpose")?.uppercase() ?: "LOGIN"
        val phone = when (purpose) {
            "LOGIN" -> normalizePhone(c.str("phone"))
            "DELETE_ACCOUNT" -> c.user().phone
            else -> fail(400, "نوع درخواست کد معتبر نیست")
        }
        val code = s.newCode()
        s.otps["$phone|$purpose"] = code to Instant.now().plusSeconds(OTP_SECONDS)
        ok("message" to "کد تأیید ارسال شد.", "phone" to phone, "purpose" to purpose,
            "expiresIn" to OTP_SECONDS, "retryAfter" to 60, "devCode" to code)
    }
    r.post("/api/auth/otp/verify") { c ->
        val purpose = c.str("purpose")?.uppercase() ?: "LOGIN"
        val caller = if (purpose == "DELETE_ACCOUNT") c.user() else null
        val phone = caller?.phone ?: normalizePhone(c.str("phone"))
        val code = c.str("code")?.let { toLatinDigits(it) } ?: fail(400, "کد تأیید را وارد کنید")
        val key = "$phone|$purpose"
        val saved = s.otps[key]
        if (saved == null || saved.first != code || saved.second.isBefore(Instant.now())) {
            fail(400, "کد تأیید نادرست است یا منقضی شده است")
        }
        s.otps.remove(key)
        when (purpose) {
            "LOGIN" -> {
                val user = s.userByPhone(phone) ?: User(s.newId("u"), phone).also { s.users[it.id] = it }
                user.lastSeenAt = Instant.now()
                ok("message" to "ورود انجام شد.", "token" to s.newToken(user), "user" to s.userJson(user, c.base),
                    "onboardingRequired" to !user.onboardingCompleted)
            }
            "DELETE_ACCOUNT" -> {
                val token = java.util.UUID.randomUUID().toString()
                caller!!.deleteToken = token
                ok("message" to "کد تأیید شد.", "deleteToken" to token, "expiresIn" to 600)
            }
            else -> fail(400, "نوع درخواست کد معتبر نیست")
        }
    }

    // ---- password login / register
    r.post("/api/register") { c ->
        val phone = normalizePhone(c.str("phone"))
        val password = c.json.optString("password", "")
        if (password.length < 6) fail(400, "رمز عبور باید حداقل ۶ کاراکتر باشد")
        if (s.userByPhone(phone) != null) fail(409, "این شماره قبلاً ثبت شده است")
        val user = User(s.newId("u"), phone)
        user.name = c.str("name")
        user.password = password
        s.users[user.id] = user
        ok("message" to "ثبت‌نام انجام شد.", "token" to s.newToken(user), "user" to s.userJson(user, c.base))
    }
    r.post("/api/login") { c ->
        val phone = normalizePhone(c.str("phone"))
        val user = s.userByPhone(phone)
        if (user?.password == null || user.password != c.json.optString("password", "")) fail(401, "شماره موبایل یا رمز عبور نادرست است")
        ok("message" to "ورود انجام شد.", "token" to s.newToken(user), "user" to s.userJson(user, c.base))
    }

    // ---- onboarding and the account
    r.post("/api/auth/onboarding") { c ->
        val user = c.user()
        val name = c.str("name") ?: fail(400, "نام را وارد کنید")
        val province = s.province(c.str("provinceId")) ?: fail(400, "استان را انتخاب کنید")
        val city = s.city(c.str("cityId"))
        if (city == null || city.optString("provinceId") != province.optString("id")) fail(400, "شهر را از استان انتخاب‌شده انتخاب کنید")
        if (!c.json.optBoolean("acceptedTerms", false) || !c.json.optBoolean("acceptedPrivacy", false)) {
            fail(400, "پذیرش قوانین و حریم خصوصی الزامی است")
        }
        user.name = name
        user.provinceId = province.optString("id")
        user.cityId = city.optString("id")
        user.onboardingCompleted = true
        user.locationLocked = true
        user.termsVersion = s.app.optString("termsVersion", "1")
        user.privacyVersion = s.app.optString("privacyVersion", "1")
        ok("message" to "حساب کاربری تکمیل شد.", "user" to s.userJson(user, c.base))
    }
    r.get("/api/auth/me") { c -> ok("user" to s.userJson(c.user(), c.base)) }
    r.patch("/api/account") { c ->
        val user = c.user()
        if (c.json.has("name")) user.name = c.str("name") ?: fail(400, "نام نمی‌تواند خالی باشد")
        if (c.json.has("bio")) user.bio = c.str("bio")?.also { if (it.length > 500) fail(400, "درباره من حداکثر ۵۰۰ کاراکتر است") }
        ok("message" to "پروفایل به‌روزرسانی شد.", "user" to s.userJson(user, c.base))
    }
    r.post("/api/account/avatar") { c ->
        val user = c.user()
        val upload = c.storeUploadedFile()!!
        if (!upload.mime.startsWith("image/")) fail(400, "فایل انتخاب‌شده تصویر نیست")
        user.avatar = "/uploads/${upload.name}"
        ok("message" to "تصویر پروفایل به‌روزرسانی شد.", "user" to s.userJson(user, c.base))
    }
    r.post("/api/account/delete") { c ->
        val user = c.user()
        val token = c.str("deleteToken")
        if (token == null || token != user.deleteToken) fail(400, "مجوز حذف حساب معتبر نیست؛ دوباره کد تأیید بگیرید")
        s.users.remove(user.id)
        s.tokens.values.removeAll { it == user.id }
        val adIds = s.ads.values.filter { it.ownerId == user.id }.map { it.id }.toSet()
        adIds.forEach { s.ads.remove(it) }
        s.users.values.forEach { it.favorites.removeAll(adIds) }
        s.conversations.values.removeAll { it.has(user.id) }
        s.notifications.removeAll { it.userId == user.id }
        s.tickets.values.removeAll { it.userId == user.id }
        ok("message" to "حساب کاربری حذف شد.")
    }

    // ---- uploaded files
    r.get("/uploads/{name}") { c ->
        val upload = s.uploads[c.param("name")] ?: fail(404, "فایل یافت نشد")
        Resp(200, upload.data, upload.mime)
    }
}

private fun cityJson(c: org.json.JSONObject) =
    obj("id" to c.optString("id"), "name" to c.optString("name"), "slug" to c.str("slug"), "provinceId" to c.optString("provinceId"))

fun toLatinDigits(text: String): String = text.map {
    when (it) {
        in '۰'..'۹' -> '0' + (it - '۰')
        in '٠'..'٩' -> '0' + (it - '٠')
        else -> it
    }
}.joinToString("")

/** Digits only, Persian digits converted, +98/0098 turned into a leading 0; 400 unless it's an 11-digit 09… number. */
fun normalizePhone(raw: String?): String {
    var p = toLatinDigits(raw.orEmpty()).filter { it.isDigit() || it == '+' }
    if (p.startsWith("+98")) p = "0" + p.substring(3)
    if (p.startsWith("0098")) p = "0" + p.substring(4)
    if (p.length == 10 && p.startsWith("9")) p = "0$p"
    if (!p.matches(Regex("09\\d{9}"))) fail(400, "شماره موبایل معتبر نیست")
    return p
}
