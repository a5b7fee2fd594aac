package com.syrivan.app.feature.addetail

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * How long the seller has been a member, from the account's createdAt (an ISO timestamp, only its
 * date part is read). Null or an unreadable date gives a neutral text.
 */
internal fun formatSellerMembership(createdAt: String?): String {
    if (createdAt.isNullOrBlank()) return "تاریخ عضویت نامشخص"
    val joined = runCatching {
        SimpleDateFormat("yyyy-MM-dd", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("UTC") }
            .parse(createdAt.take(10))
    }.getOrNull() ?: return "تاریخ عضویت نامشخص"
    val days = ((System.currentTimeMillis() - joined.time) / 86_400_000L).coerceAtLeast(0L)
    return when {
        days < 1 -> "عضو از امروز"
        days < 30 -> "عضو از $days روز پیش"
        days < 365 -> "عضو از ${days / 30} ماه پیش"
        else -> "عضو از ${days / 365} سال پیش"
    }
}
