/*
 * Fetches a seller's public profile as formatted membership text plus an active ad count. It
 * returns null on a non-2xx status, a false success flag, a missing user or any thrown exception.
 */
package com.syrivan.app.feature.addetail

import android.net.Uri
import com.syrivan.app.core.network.SyrivanHttpClient
import org.json.JSONObject

internal suspend fun fetchSellerPublicProfile(sellerId: String): Pair<String, Int?>? = runCatching {
    val response = SyrivanHttpClient.get("/api/users/${Uri.encode(sellerId)}/public")
    if (response.code !in 200..299) return@runCatching null
    val body = JSONObject(response.body)
    val user = body.optJSONObject("user")
    if (!body.optBoolean("success") || user == null) return@runCatching null
    // org.json's optString returns the text "null" for JSON null, so that text is treated as
    // absent too.
    val createdAt = user.optString("createdAt").takeIf { it.isNotBlank() && it != "null" }
    // The count is null when the key is absent or JSON null, which keeps it distinct from a real
    // 0.
    Pair(
        formatSellerMembership(createdAt),
        if (user.has("activeAdsCount") && !user.isNull("activeAdsCount")) user.optInt("activeAdsCount") else null
    )
}.getOrNull()
