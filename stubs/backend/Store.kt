// Stand-in for the Syrivan backend, used by the tests and for running the app here; not the real server.
// This file: the in-memory state (seeded from seed.json), lookups, and the JSON shapes shared by several areas.
package com.syrivan.backend

import java.security.SecureRandom
import java.time.Instant
import java.time.ZoneOffset
import java.time.temporal.ChronoUnit
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

fun now(): Instant = Instant.now().truncatedTo(ChronoUnit.MILLIS)

class User(val id: String, var phone: String) {
    var name: String? = null
    var bio: String? = null
    var avatar: String? = null
    var password: String? = null
    var provinceId: String? = null
    var cityId: String? = null
    var onboardingCompleted = false
    var locationLocked = false
    var termsVersion: String? = null
    var privacyVersion: String? = null
    val createdAt: Instant = now()
    var lastSeenAt: Instant? = null
    var balance = 0
    val transactions = mutableListOf<JSONObject>()
    var vipPlan: JSONObject? = null
    var vipUntil: Instant? = null
    var urgentCredits = 0
    var bumpCredits = 0
    val purchasedExtra = mutableMapOf<String, Int>()
    val favorites = linkedSetOf<String>()
    var deleteToken: String? = null
    val vipActive: Boolean get() = vipUntil?.isAfter(Instant.now()) == true
}

class Ad(val id: String, val ownerId: String, val seq: Long) {
    var title = ""
    var description = ""
    var price: String? = null
    var city: String? = null
    var cityId: String? = null
    var district: String? = null
    var latitude: Double? = null
    var longitude: Double? = null
    var categoryId = ""
    var contactPhoneVisible = true
    var contactChatEnabled = true
    var attributes = JSONObject()
    var images = listOf<String>()
    var status = "PENDING_REVIEW"
    var rejectionReason: String? = null
    val createdAt: Instant = now()
    var publishedAt: Instant? = null
    var expiresAt: Instant? = null
    var bumpedAt: Instant? = null
    var bumpSeq = 0L
    var urgentUntil: Instant? = null
    var viewCount = 0
    val viewsByDay = sortedMapOf<String, Int>()
    val isUrgent: Boolean get() = urgentUntil?.isAfter(Instant.now()) == true
    /** Newest first; a bumped (LADDER) ad counts from its bump, so it comes before older ones. */
    val sortKey: Long get() = maxOf(seq, bumpSeq)
}

class Message(
    val id: String, val conversationId: String, val senderId: String, val text: String, val type: String,
    val mediaUrl: String?, val fileName: String?, val voiceDuration: Int?,
) {
    val createdAt: Instant = now()
    var read = false
}

class Conversation(val id: String, val adId: String, val buyerId: String, val sellerId: String, var adTitle: String) {
    val createdAt: Instant = now()
    var updatedAt: Instant = createdAt
    var updatedSeq = 0L
    val messages = mutableListOf<Message>()
    val deletedFor = mutableSetOf<String>()
    val blockedBy = mutableSetOf<String>()
    val pinnedBy = mutableSetOf<String>()
    val hiddenBy = mutableSetOf<String>()
    var endedAt: Instant? = null
    var endedById: String? = null
    fun has(uid: String) = uid == buyerId || uid == sellerId
    fun other(uid: String) = if (uid == buyerId) sellerId else buyerId
    fun unreadFor(uid: String) = messages.count { it.senderId != uid && !it.read }
}

class Notification(
    val id: String, val userId: String, val type: String, val title: String, val body: String,
    val conversationId: String? = null, val messageId: String? = null, val adId: String? = null,
) {
    val createdAt: Instant = now()
    var read = false
}

class Payment(val id: String, val userId: String, val kind: String, val amount: Int, val provider: String) {
    var status = "PENDING"
    var transactionId: String? = null
    var adId: String? = null
    var adTitle: String? = null
    var order: Order? = null
    var productId: String? = null
    var payload: String? = null
    val createdAt: Instant = now()
}

class Ticket(val id: String, val userId: String, val subject: String, val category: String) {
    var status = "OPEN"
    val priority = "NORMAL"
    val createdAt: Instant = now()
    val messages = mutableListOf<JSONObject>()
}

class Upload(val name: String, val mime: String, val data: ByteArray, val originalName: String)

class Store(seed: JSONObject) {
    val random = SecureRandom()
    private var counter = 0L
    fun tick(): Long = ++counter
    fun newId(prefix: String) = "$prefix-${tick()}"

    // ---- seed
    val provinces: List<JSONObject> = list(seed.optJSONArray("provinces"))
    val cities: List<JSONObject> = list(seed.optJSONArray("cities"))
    val categories = mutableListOf<JSONObject>()          // flat, with parentId and fields
    val runtime: JSONObject = seed.optJSONObject("runtime") ?: JSONObject()
    val app: JSONObject = seed.optJSONObject("app") ?: JSONObject()
    val vipPlans: List<JSONObject> = list(seed.optJSONArray("vipPlans"))
    val promotionPlans: List<JSONObject> = list(seed.optJSONArray("promotionPlans"))
    private val quota: JSONObject = seed.optJSONObject("quota") ?: JSONObject()
    val freeLimit: Int = quota.optInt("freeLimitPerCategory", 3)
    val unitPrice: Int = quota.optInt("unitPrice", 0)
    val packSlots: Int = quota.optJSONObject("pack")?.optInt("slots", 3) ?: 3
    val packPrice: Int = quota.optJSONObject("pack")?.optInt("price", 0) ?: 0

    // ---- state
    val users = LinkedHashMap<String, User>()
    val tokens = HashMap<String, String>()                 // token -> userId
    val otps = HashMap<String, Pair<String, Instant>>()    // "phone|purpose" -> code, expiry
    val ads = LinkedHashMap<String, Ad>()
    val conversations = LinkedHashMap<String, Conversation>()
    val notifications = mutableListOf<Notification>()
    val payments = mutableListOf<Payment>()
    val tickets = LinkedHashMap<String, Ticket>()
    val uploads = HashMap<String, Upload>()
    val reports = mutableListOf<JSONObject>()
    val idempotent = HashMap<String, Resp>()               // "userId|key" -> first successful answer
    var bazaarPaid = false

    init {
        fun flatten(arr: JSONArray?, parentId: String?) {
            for (c in list(arr)) {
                val copy = JSONObject(c.toString())
                copy.remove("children")
                copy.put("parentId", parentId ?: JSONObject.NULL)
                categories += copy
                flatten(c.optJSONArray("children"), c.getString("id"))
            }
        }
        flatten(seed.optJSONArray("categories"), null)
    }

    private fun list(arr: JSONArray?): List<JSONObject> =
        if (arr == null) emptyList() else (0 until arr.length()).mapNotNull { arr.optJSONObject(it) }

    // ---- lookups
    fun userForToken(token: String?): User? = token?.let { tokens[it] }?.let { users[it] }
    fun userByPhone(phone: String): User? = users.values.firstOrNull { it.phone == phone }
    fun province(id: String?): JSONObject? = provinces.firstOrNull { it.optString("id") == id }
    fun city(id: String?): JSONObject? = cities.firstOrNull { it.optString("id") == id }
    fun category(id: String?): JSONObject? = categories.firstOrNull { it.optString("id") == id }
    fun children(id: String?): List<JSONObject> = categories.filter { it.str("parentId") == id }
    fun isLeaf(id: String) = children(id).isEmpty()
    fun descendantsAndSelf(id: String): Set<String> = setOf(id) + children(id).flatMap { descendantsAndSelf(it.getString("id")) }
    fun breadcrumb(id: String): List<JSONObject> {
        val c = category(id) ?: return emptyList()
        return breadcrumb(c.str("parentId") ?: "") + c
    }
    fun vipPlan(id: String?): JSONObject? = vipPlans.firstOrNull { it.optString("id") == id || it.optString("code") == id }
    fun promotionPlan(id: String?): JSONObject? = promotionPlans.firstOrNull { it.optString("id") == id || it.optString("code") == id }

    fun newToken(user: User): String = UUID.randomUUID().toString().also { tokens[it] = user.id }
    fun newCode(): String = (100000 + random.nextInt(900000)).toString()

    fun saveUpload(fileName: String?, mime: String?, data: ByteArray): Upload {
        val ext = fileName?.substringAfterLast('.', "")?.lowercase()?.takeIf { it.matches(Regex("[a-z0-9]{1,5}")) }
            ?: when (mime?.lowercase()) { "image/png" -> "png"; "image/webp" -> "webp"; "image/jpeg" -> "jpg"; else -> "bin" }
        val name = "${UUID.randomUUID()}.$ext"
        val type = mime?.takeIf { it.isNotBlank() } ?: when (ext) {
            "jpg", "jpeg" -> "image/jpeg"; "png" -> "image/png"; "webp" -> "image/webp"; else -> "application/octet-stream"
        }
        return Upload(name, type, data, fileName ?: name).also { uploads[name] = it }
    }

    /** Stored upload paths ("/uploads/x") are made absolute with the caller's Host. */
    fun abs(base: String, url: String?): String? = url?.let { if (it.startsWith("/")) base + it else it }

    fun notify(userId: String, type: String, title: String, body: String, conversationId: String? = null, messageId: String? = null, adId: String? = null) {
        notifications += Notification(newId("n"), userId, type, title, body, conversationId, messageId, adId)
    }

    // ---- money
    fun walletTx(user: User, amount: Int, type: String, description: String): JSONObject {
        user.balance += amount
        val tx = obj("id" to newId("tx"), "amount" to amount, "type" to type, "description" to description,
            "balanceAfter" to user.balance, "createdAt" to now())
        user.transactions += tx
        return tx
    }

    fun payment(user: User, kind: String, amount: Int, provider: String, status: String): Payment {
        val p = Payment(newId("pay"), user.id, kind, amount, provider)
        p.status = status
        if (status == "SUCCESS") p.transactionId = "TX${tick()}${random.nextInt(9000) + 1000}"
        payments += p
        return p
    }

    fun vipExtra(user: User): Int = if (user.vipActive) user.vipPlan?.optInt("extraAdsPerCategory", 0) ?: 0 else 0

    fun activeAdsIn(user: User, categoryId: String): Int =
        ads.values.count { it.ownerId == user.id && it.categoryId == categoryId && (it.status == "APPROVED" || it.status == "PENDING_REVIEW") }

    fun quotaJson(user: User, categoryId: String): JSONObject {
        val cat = category(categoryId)
        val vipExtra = vipExtra(user)
        val purchased = user.purchasedExtra[categoryId] ?: 0
        val limit = freeLimit + vipExtra + purchased
        val active = activeAdsIn(user, categoryId)
        val remaining = maxOf(0, limit - active)
        return obj(
            "categoryId" to categoryId,
            "categoryName" to cat?.optString("name"),
            "parentName" to category(cat?.str("parentId"))?.optString("name"),
            "freeLimit" to freeLimit, "vipExtra" to vipExtra, "purchasedExtra" to purchased,
            "unitPrice" to unitPrice, "extraAdPrice" to unitPrice,
            "quotaMessage" to if (remaining > 0) "$remaining آگهی دیگر در این دسته‌بندی می‌توانید ثبت کنید."
            else "سقف آگهی این دسته‌بندی پر شده است؛ برای ثبت آگهی بیشتر ظرفیت بخرید.",
            "limit" to limit, "activeCount" to active, "remaining" to remaining, "allowed" to (remaining > 0),
        )
    }

    fun vipJson(user: User): JSONObject = obj(
        "active" to user.vipActive,
        "endDate" to user.vipUntil,
        "urgentCredits" to user.urgentCredits,
        "bumpCredits" to user.bumpCredits,
        "extraAdSlots" to vipExtra(user),
        "plan" to if (user.vipActive) user.vipPlan else null,
    )

    // ---- shapes
    fun userJson(u: User, base: String): JSONObject {
        val city = city(u.cityId)
        return obj(
            "id" to u.id, "phone" to u.phone, "name" to u.name, "role" to "USER",
            "city" to city?.optString("name"), "avatar" to abs(base, u.avatar), "bio" to u.bio,
            "provinceId" to u.provinceId, "provinceName" to province(u.provinceId)?.optString("name"),
            "cityId" to u.cityId, "onboardingCompleted" to u.onboardingCompleted, "locationLocked" to u.locationLocked,
            "acceptedTermsVersion" to u.termsVersion, "acceptedPrivacyVersion" to u.privacyVersion,
            "createdAt" to u.createdAt,
        )
    }

    fun adJson(ad: Ad, base: String): JSONObject {
        val owner = users[ad.ownerId]
        val cat = category(ad.categoryId)
        val phoneShown = ad.contactPhoneVisible && runtime.optBoolean("phoneVisible", true)
        val chatOn = ad.contactChatEnabled && runtime.optBoolean("chatEnabled", true)
        return obj(
            "id" to ad.id, "title" to ad.title, "description" to ad.description, "price" to ad.price,
            "city" to ad.city, "cityId" to ad.cityId, "district" to ad.district,
            "latitude" to ad.latitude, "longitude" to ad.longitude,
            "category" to obj("id" to ad.categoryId, "name" to cat?.optString("name"), "slug" to cat?.optString("slug")),
            "categoryId" to ad.categoryId, "status" to ad.status, "createdAt" to ad.createdAt,
            "images" to ad.images.map { abs(base, it) }, "attributes" to ad.attributes,
            "userId" to ad.ownerId,
            "user" to obj("id" to ad.ownerId, "name" to owner?.name, "avatar" to abs(base, owner?.avatar)),
            "sellerName" to owner?.name, "sellerAvatar" to abs(base, owner?.avatar),
            "sellerPhone" to if (phoneShown) owner?.phone else null,
            "contactPhoneVisible" to ad.contactPhoneVisible, "contactChatEnabled" to ad.contactChatEnabled,
            "contactPhoneDisabledMessage" to when {
                !runtime.optBoolean("phoneVisible", true) -> runtime.optString("phoneDisabledMessage")
                !ad.contactPhoneVisible -> "فروشنده نمایش شماره تماس را غیرفعال کرده است."
                else -> null
            },
            "chatDisabledMessage" to when {
                !runtime.optBoolean("chatEnabled", true) -> runtime.optString("chatDisabledMessage")
                !chatOn -> "فروشنده گفتگو را برای این آگهی غیرفعال کرده است."
                else -> null
            },
            "viewCount" to ad.viewCount,
            "viewStats" to ad.viewsByDay.map { (day, count) -> obj("day" to day, "count" to count) },
            "publishedAt" to ad.publishedAt, "expiresAt" to ad.expiresAt, "bumpedAt" to ad.bumpedAt,
            "urgentUntil" to ad.urgentUntil, "isUrgent" to ad.isUrgent,
            "isVipSeller" to (owner?.vipActive == true), "isBumped" to (ad.bumpedAt != null),
            "rejectionReason" to ad.rejectionReason,
        )
    }

    fun countView(ad: Ad) {
        ad.viewCount++
        val day = Instant.now().atOffset(ZoneOffset.UTC).toLocalDate().toString()
        ad.viewsByDay[day] = (ad.viewsByDay[day] ?: 0) + 1
    }

    fun fieldJson(f: JSONObject, index: Int): JSONObject = obj(
        "id" to (f.str("id") ?: f.optString("key")), "name" to f.optString("name"), "key" to f.optString("key"),
        "type" to (f.str("type") ?: "text"), "required" to f.optBoolean("required", false),
        "options" to (f.optJSONArray("options") ?: JSONArray()),
        "placeholder" to f.str("placeholder"), "helpText" to f.str("helpText"), "unit" to f.str("unit"),
        "group" to f.str("group"), "sortOrder" to f.optInt("sortOrder", index),
        "dependsOnKey" to f.str("dependsOnKey"), "dependsOnValue" to f.str("dependsOnValue"),
    )

    fun fields(categoryId: String): List<JSONObject> {
        val arr = category(categoryId)?.optJSONArray("fields") ?: return emptyList()
        return (0 until arr.length()).map { fieldJson(arr.getJSONObject(it), it) }
    }

    fun categoryNode(c: JSONObject): JSONObject {
        val id = c.getString("id")
        return obj(
            "id" to id, "name" to c.optString("name"), "slug" to c.str("slug"), "description" to c.str("description"),
            "icon" to c.str("icon"), "parentId" to c.str("parentId"),
            "children" to children(id).map { categoryNode(it) }, "fields" to fields(id),
        )
    }
}
