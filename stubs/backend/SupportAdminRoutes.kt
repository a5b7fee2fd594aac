// Stand-in for the Syrivan backend, used by the tests and for running the app here; not the real server.
// This file: support tickets, and the admin calls (loopback only) that stand for the real backend's staff and services.
package com.syrivan.backend

import org.json.JSONObject

fun registerSupportAndAdminRoutes(r: Router, s: Store) {
    r.get("/api/support/tickets") { c ->
        val user = c.user()
        ok("tickets" to s.tickets.values.filter { it.userId == user.id }.reversed().map { ticketJson(it) })
    }
    r.get("/api/support/tickets/{id}") { c ->
        val t = myTicket(s, c)
        ok("ticket" to ticketJson(t), "messages" to t.messages.map { messageOut(s, c.base, it) })
    }
    r.post("/api/support/tickets") { c ->
        val user = c.user()
        val subject = c.str("subject") ?: fail(400, "موضوع تیکت را وارد کنید")
        val body = c.str("message") ?: c.str("body") ?: fail(400, "متن پیام را وارد کنید")
        val t = Ticket(s.newId("t"), user.id, subject, c.str("category")?.uppercase() ?: "GENERAL")
        t.messages += ticketMessage(s, "USER", body, "", null)
        s.tickets[t.id] = t
        ok("message" to "تیکت ثبت شد.", "ticket" to ticketJson(t))
    }
    r.post("/api/support/tickets/{id}/messages") { c ->
        val t = myTicket(s, c)
        if (t.status == "CLOSED") fail(400, "این تیکت بسته شده است؛ برای ادامه تیکت جدید ثبت کنید")
        val body = (if (c.isMultipart) c.parts.firstOrNull { it.name == "body" }?.text?.trim() else c.str("body"))?.takeIf { it.isNotEmpty() }
        val upload = if (c.isMultipart) c.storeUploadedFile(required = false) else null
        if (body == null && upload == null) fail(400, "متن پیام یا فایل پیوست را وارد کنید")
        val m = ticketMessage(s, "USER", body.orEmpty(), "", upload)
        t.messages += m
        t.status = "OPEN"
        ok("message" to messageOut(s, c.base, m), "ticket" to ticketJson(t))
    }
    r.post("/api/support/tickets/{id}/close") { c ->
        val t = myTicket(s, c)
        t.status = "CLOSED"
        ok("message" to "تیکت بسته شد.", "ticket" to ticketJson(t))
    }

    // ---- admin calls
    r.post("/admin/ads/{id}/status") { c ->
        val ad = s.ads[c.param("id")] ?: fail(404, "آگهی یافت نشد")
        moderateAd(s, ad, c.str("status")?.uppercase() ?: fail(400, "وضعیت را مشخص کنید"), c.str("rejectionReason"))
        ok("ad" to s.adJson(ad, c.base))
    }
    r.post("/admin/users/{phone}/wallet") { c ->
        val user = s.userByPhone(normalizePhone(c.param("phone"))) ?: fail(404, "کاربر یافت نشد")
        val amount = c.json.optInt("amount", 0)
        if (amount == 0) fail(400, "مبلغ معتبر نیست")
        if (user.balance + amount < 0) fail(400, "موجودی کافی نیست")
        val tx = s.walletTx(user, amount, if (amount > 0) "CREDIT" else "DEBIT",
            c.str("description") ?: if (amount > 0) "شارژ کیف پول توسط پشتیبانی" else "کسر از کیف پول توسط پشتیبانی")
        ok("balance" to user.balance, "transaction" to tx)
    }
    r.post("/admin/support/tickets/{id}/messages") { c ->
        val t = s.tickets[c.param("id")] ?: fail(404, "تیکت یافت نشد")
        val body = c.str("body") ?: fail(400, "متن پاسخ را وارد کنید")
        val m = ticketMessage(s, "ADMIN", body, c.str("adminName") ?: "پشتیبانی سیریوان", null)
        t.messages += m
        t.status = "ANSWERED"
        ok("message" to messageOut(s, c.base, m), "ticket" to ticketJson(t))
    }
    r.post("/admin/runtime") { c ->
        val b = c.json
        fun merge(target: JSONObject, from: JSONObject?) = from?.keys()?.forEach { target.put(it, from.get(it)) }
        merge(s.runtime, b.optJSONObject("runtime"))
        merge(s.app, b.optJSONObject("app"))
        b.keys().forEach { k ->
            when {
                k == "runtime" || k == "app" -> {}
                s.app.has(k) -> s.app.put(k, b.get(k))
                else -> s.runtime.put(k, b.get(k))
            }
        }
        ok("runtime" to s.runtime, "app" to s.app)
    }
    r.post("/admin/bazaar") { c ->
        s.bazaarPaid = c.json.optBoolean("paid", false)
        ok("paid" to s.bazaarPaid)
    }
    r.get("/admin/reports") { _ -> ok("reports" to s.reports) }
    r.get("/admin/users/{phone}") { c ->
        val user = s.userByPhone(normalizePhone(c.param("phone"))) ?: fail(404, "کاربر یافت نشد")
        ok("user" to s.userJson(user, c.base), "walletBalance" to user.balance,
            "adsCount" to s.ads.values.count { it.ownerId == user.id }, "tokens" to s.tokens.values.count { it == user.id })
    }
}

private fun myTicket(s: Store, c: Call): Ticket {
    val user = c.user()
    val t = s.tickets[c.param("id")]
    if (t == null || t.userId != user.id) fail(404, "تیکت یافت نشد")
    return t
}

private fun ticketMessage(s: Store, senderType: String, body: String, adminName: String, upload: Upload?) = obj(
    "id" to s.newId("tm"), "senderType" to senderType, "body" to body, "createdAt" to now(), "adminName" to adminName,
    "attachmentUrl" to (upload?.let { "/uploads/${it.name}" } ?: ""), "attachmentName" to (upload?.originalName ?: ""),
    "attachmentMime" to (upload?.mime ?: ""),
)

private fun messageOut(s: Store, base: String, m: JSONObject): JSONObject =
    JSONObject(m.toString()).put("attachmentUrl", s.abs(base, m.optString("attachmentUrl").takeIf { it.isNotEmpty() }) ?: "")

private fun ticketJson(t: Ticket): JSONObject {
    val last = t.messages.lastOrNull()
    val preview = last?.optString("body")?.takeIf { it.isNotEmpty() } ?: last?.optString("attachmentName").orEmpty()
    return obj(
        "id" to t.id, "subject" to t.subject, "category" to t.category, "status" to t.status, "priority" to t.priority,
        "createdAt" to t.createdAt, "lastMessageAt" to (last?.optString("createdAt") ?: t.createdAt.toString()),
        "preview" to preview.take(100), "messageCount" to t.messages.size,
    )
}
