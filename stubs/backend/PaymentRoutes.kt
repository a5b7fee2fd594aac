// Stand-in for the Syrivan backend, used by the tests and for running the app here; not the real server.
// This file: account finance (wallet, VIP, plans, payments, stats), checkout, ad quotas and Bazaar in-app payments.
package com.syrivan.backend

import java.time.Duration
import java.time.Instant
import java.util.UUID
import org.json.JSONObject

/** What a checkout or Bazaar purchase buys; applied once it's paid. */
class Order(
    val kind: String, val amount: Int, val plan: JSONObject? = null, val ad: Ad? = null,
    val slots: Map<String, Int> = emptyMap(), val label: String,
)

fun registerPaymentRoutes(r: Router, s: Store) {
    r.get("/api/account/finance") { c ->
        val user = c.user()
        val mine = s.payments.filter { it.userId == user.id }
        val paid = mine.filter { it.status == "SUCCESS" }
        ok("wallet" to obj("balance" to user.balance, "transactions" to user.transactions.reversed()),
            "balance" to user.balance,
            "vip" to s.vipJson(user), "vipPlans" to s.vipPlans, "promotionPlans" to s.promotionPlans,
            "payments" to mine.reversed().map { paymentJson(it) },
            "stats" to obj("activeAds" to s.ads.values.count { it.ownerId == user.id && it.status == "APPROVED" },
                "paymentCount" to mine.size, "successfulPayments" to paid.size, "totalPaid" to paid.sumOf { it.amount }))
    }
    r.post("/api/account/finance") { c ->
        val user = c.user()
        if (c.str("action")?.uppercase() != "WALLET_TOPUP") fail(400, "عملیات مالی معتبر نیست")
        if (c.json.optInt("amount", 0) <= 0) fail(400, "مبلغ شارژ معتبر نیست")
        throw HttpError(402, "درگاه پرداخت در این محیط در دسترس نیست؛ موجودی کیف پول تغییری نکرد.",
            obj("completed" to false, "status" to "UNPAID", "balance" to user.balance))
    }

    r.post("/api/payments/checkout") { c ->
        val user = c.user()
        idempotent(s, user, "checkout", c.str("idempotencyKey")) { checkout(s, c, user) }
    }

    r.get("/api/quota/summary") { c ->
        val user = c.user()
        val leaves = s.categories.filter { s.isLeaf(it.getString("id")) }
        ok("pack" to obj("slots" to s.packSlots, "price" to s.packPrice), "walletBalance" to user.balance,
            "vip" to obj("active" to user.vipActive, "until" to user.vipUntil, "extraPerCategory" to s.vipExtra(user)),
            "categories" to leaves.map { s.quotaJson(user, it.getString("id")) })
    }
    r.post("/api/quota/purchase") { c ->
        val user = c.user()
        idempotent(s, user, "quota", c.str("requestId")) {
            val order = packOrder(s, c.str("categoryId"))
            val payment = payFromWallet(s, user, order)
            apply(s, user, order)
            ok("message" to "ظرفیت آگهی اضافه شد.", "walletBalance" to user.balance, "chargedAmount" to order.amount,
                "paymentId" to payment.id, "quota" to s.quotaJson(user, order.slots.keys.first()))
        }
    }

    r.post("/api/payments/bazaar/prepare") { c ->
        val user = c.user()
        idempotent(s, user, "bazaar", c.str("idempotencyKey")) {
            val order = buildOrder(s, user, c.json)
            val p = s.payment(user, order.kind, order.amount, "BAZAAR", "PENDING")
            p.order = order
            p.adId = order.ad?.id
            p.adTitle = order.ad?.title
            p.productId = when (order.kind) {
                "WALLET_TOPUP" -> "syrivan_wallet_topup_${order.amount}"
                "EXTRA_AD_PACK" -> "syrivan_extra_ad_pack"
                else -> "syrivan_" + order.plan!!.optString("code").lowercase()
            }
            p.payload = UUID.randomUUID().toString()
            ok("paymentId" to p.id, "productId" to p.productId, "payload" to p.payload, "amount" to order.amount, "kind" to order.kind)
        }
    }
    r.post("/api/payments/bazaar/verify") { c ->
        val user = c.user()
        val p = s.payments.firstOrNull { it.id == c.str("paymentId") && it.userId == user.id && it.provider == "BAZAAR" }
            ?: fail(404, "پرداخت یافت نشد")
        if (c.str("productId") != p.productId || c.str("payload") != p.payload) fail(400, "اطلاعات خرید با سفارش ثبت‌شده مطابقت ندارد")
        val purchaseToken = c.str("purchaseToken") ?: fail(400, "توکن خرید بازار ارسال نشده است")
        if (p.status == "SUCCESS") return@post ok("paymentId" to p.id, "completed" to true, "status" to p.status, "message" to "این پرداخت قبلاً تأیید شده است.")
        // In this stub, whether a Bazaar purchase completes depends only on the bazaarPaid flag
        // set through /admin/bazaar. The purchase token is stored as the transaction id without
        // being sent to Bazaar, whereas a Bazaar in-app purchase is confirmed by Bazaar for that
        // token.
        if (!s.bazaarPaid) return@post ok("paymentId" to p.id, "completed" to false, "status" to p.status,
            "message" to "پرداخت در بازار تأیید نشد؛ مبلغی دریافت نشده است.")
        val order = p.order!!
        if (order.ad != null && s.ads[order.ad.id] == null) fail(404, "آگهی این خرید دیگر وجود ندارد")
        apply(s, user, order)
        p.status = "SUCCESS"
        p.transactionId = purchaseToken
        ok("paymentId" to p.id, "completed" to true, "status" to "SUCCESS", "message" to "پرداخت با موفقیت تأیید شد.",
            "walletBalance" to user.balance)
    }
}

/** The same key (per user and endpoint) returns the first successful answer again, without doing the work twice. */
private fun idempotent(s: Store, user: User, scope: String, key: String?, work: () -> Resp): Resp {
    val k = key?.let { "${user.id}|$scope|$it" } ?: return work()
    s.idempotent[k]?.let { return it }
    return work().also { if (it.status in 200..299) s.idempotent[k] = it }
}

private fun checkout(s: Store, c: Call, user: User): Resp {
    val funding = c.str("funding")?.uppercase() ?: "AUTO"
    if (funding !in setOf("WALLET", "VIP_CREDIT", "AUTO", "GATEWAY")) fail(400, "روش پرداخت معتبر نیست")
    val order = buildOrder(s, user, c.json)
    if (order.kind == "WALLET_TOPUP" && funding != "GATEWAY") fail(400, "شارژ کیف پول فقط از درگاه پرداخت ممکن است")
    if (funding == "GATEWAY") {
        val p = s.payment(user, order.kind, order.amount, "ZARINPAL", "PENDING")
        p.order = order
        p.adId = order.ad?.id
        p.adTitle = order.ad?.title
        // In this stub the authority is built locally from the payment id's digits, redirectUrl is
        // null and the payment stays PENDING. A Zarinpal payment request instead gets its
        // authority from Zarinpal and sends the payer to Zarinpal's payment page.
        return ok("completed" to false, "status" to "PENDING", "source" to "ZARINPAL",
            "message" to "درگاه پرداخت در این محیط در دسترس نیست؛ پرداخت در انتظار ماند.",
            "redirectUrl" to null, "authority" to "A" + p.id.filter { it.isDigit() }.padStart(10, '0'),
            "paymentId" to p.id, "amount" to order.amount)
    }
    val credits = when (order.kind) { "URGENT" -> user.urgentCredits; "LADDER" -> user.bumpCredits; else -> -1 }
    val useCredit = when (funding) {
        "VIP_CREDIT" -> {
            if (credits < 0) fail(400, "اعتبار VIP فقط برای آگهی فوری و نردبان قابل استفاده است")
            if (!user.vipActive || credits == 0) fail(402, "اعتبار VIP کافی نیست")
            true
        }
        "AUTO" -> user.vipActive && credits > 0
        else -> false
    }
    val payment = if (useCredit) {
        if (order.kind == "URGENT") user.urgentCredits-- else user.bumpCredits--
        s.payment(user, order.kind, 0, "VIP_CREDIT", "SUCCESS").also { it.adId = order.ad?.id; it.adTitle = order.ad?.title }
    } else payFromWallet(s, user, order)
    apply(s, user, order)
    return ok("completed" to true, "status" to "SUCCESS", "source" to if (useCredit) "VIP_CREDIT" else "WALLET",
        "message" to "${order.label} با موفقیت انجام شد.", "redirectUrl" to null, "authority" to null,
        "paymentId" to payment.id, "amount" to payment.amount, "walletBalance" to user.balance,
        "ad" to order.ad?.let { s.adJson(it, c.base) }, "vip" to s.vipJson(user))
}

private fun payFromWallet(s: Store, user: User, order: Order): Payment {
    if (user.balance < order.amount) {
        throw HttpError(402, "موجودی کیف پول کافی نیست.",
            obj("walletBalance" to user.balance, "requiredAmount" to order.amount, "shortfall" to order.amount - user.balance))
    }
    s.walletTx(user, -order.amount, "PURCHASE", order.label)
    return s.payment(user, order.kind, order.amount, "WALLET", "SUCCESS").also { it.adId = order.ad?.id; it.adTitle = order.ad?.title }
}

private fun buildOrder(s: Store, user: User, b: JSONObject): Order {
    val kind = when (val k = b.str("kind")?.uppercase() ?: fail(400, "نوع خرید مشخص نیست")) { "BUMP" -> "LADDER"; else -> k }
    return when (kind) {
        "VIP" -> {
            val plan = s.vipPlan(b.str("planId")) ?: fail(400, "طرح VIP معتبر نیست")
            Order(kind, plan.optInt("price"), plan = plan, label = "خرید ${plan.optString("name")}")
        }
        "URGENT", "LADDER" -> {
            val plan = s.promotionPlan(b.str("planId")) ?: fail(400, "طرح ارتقای آگهی معتبر نیست")
            val type = plan.optString("type").uppercase().let { if (it == "BUMP") "LADDER" else it }
            if (type != kind) fail(400, "طرح انتخاب‌شده با نوع خدمت هم‌خوانی ندارد")
            val ad = s.ads[b.str("adId") ?: fail(400, "آگهی را انتخاب کنید")] ?: fail(404, "آگهی یافت نشد")
            if (ad.ownerId != user.id) fail(403, "فقط صاحب آگهی می‌تواند آن را ارتقا دهد")
            if (ad.status != "APPROVED" && ad.status != "PENDING_REVIEW") fail(400, "این آگهی قابل ارتقا نیست")
            Order(kind, plan.optInt("price"), plan = plan, ad = ad, label = "${plan.optString("name")} برای «${ad.title}»")
        }
        "WALLET_TOPUP" -> {
            val amount = b.optInt("amount", 0)
            if (amount <= 0) fail(400, "مبلغ شارژ معتبر نیست")
            Order(kind, amount, label = "شارژ کیف پول")
        }
        "EXTRA_AD_PACK" -> {
            val items = b.optJSONArray("items")
            if (items == null || items.length() == 0) return packOrder(s, b.str("categoryId"))
            val slots = linkedMapOf<String, Int>()
            for (i in 0 until items.length()) {
                val item = items.optJSONObject(i) ?: continue
                val cat = item.str("categoryId")?.takeIf { s.category(it) != null && s.isLeaf(it) } ?: fail(400, "دسته‌بندی سهمیه معتبر نیست")
                val n = item.optInt("slots", 0)
                if (n <= 0) fail(400, "تعداد ظرفیت باید مثبت باشد")
                slots[cat] = (slots[cat] ?: 0) + n
            }
            val amount = slots.values.sum() * s.unitPrice
            val expected = b.optLong("expectedAmount", 0)
            if (expected > 0 && expected != amount.toLong()) fail(400, "مبلغ سفارش تغییر کرده است؛ دوباره تلاش کنید")
            Order(kind, amount, slots = slots, label = "خرید ظرفیت آگهی")
        }
        else -> fail(400, "نوع خرید «$kind» پشتیبانی نمی‌شود")
    }
}

/** One quota pack (seed quota.pack) for a leaf category. */
private fun packOrder(s: Store, categoryId: String?): Order {
    val cat = categoryId?.takeIf { s.category(it) != null && s.isLeaf(it) } ?: fail(400, "دسته‌بندی سهمیه معتبر نیست")
    return Order("EXTRA_AD_PACK", s.packPrice, slots = mapOf(cat to s.packSlots), label = "خرید بسته ظرفیت آگهی")
}

private fun apply(s: Store, user: User, order: Order) {
    val plan = order.plan
    val days = Duration.ofDays(plan?.optLong("durationDays", 0) ?: 0)
    when (order.kind) {
        "VIP" -> {
            val from = if (user.vipActive) user.vipUntil!! else now()
            user.vipUntil = from.plus(days)
            user.vipPlan = plan
            user.urgentCredits += plan!!.optInt("urgentCredits", 0)
            user.bumpCredits += plan.optInt("bumpCredits", 0)
        }
        "URGENT" -> {
            val ad = order.ad!!
            val from = ad.urgentUntil?.takeIf { it.isAfter(Instant.now()) } ?: now()
            ad.urgentUntil = from.plus(days)
        }
        "LADDER" -> {
            val ad = order.ad!!
            ad.bumpedAt = now()
            ad.bumpSeq = s.tick()
        }
        "WALLET_TOPUP" -> s.walletTx(user, order.amount, "TOPUP", "شارژ کیف پول")
        "EXTRA_AD_PACK" -> order.slots.forEach { (cat, n) -> user.purchasedExtra[cat] = (user.purchasedExtra[cat] ?: 0) + n }
    }
}

private fun paymentJson(p: Payment) = obj(
    "id" to p.id, "amount" to p.amount, "status" to p.status, "type" to p.kind, "provider" to p.provider,
    "transactionId" to p.transactionId, "ad" to p.adId?.let { obj("id" to it, "title" to p.adTitle) }, "createdAt" to p.createdAt,
)
