/*
 * Holds one ad as an immutable value: its text, location, seller and contact settings, view
 * statistics and timestamps, with price and every timestamp kept as unparsed strings.
 */
package com.syrivan.app.data.model

/**
 * Only fields with defaults may be left out; district, status and createdAt are nullable yet still
 * required. Being a data class, equality covers every field, including the images and viewStats
 * lists.
 */
data class RemoteAd(
    val id: String,
    val title: String,
    val description: String,
    val price: String,
    val city: String,
    val district: String?,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val category: String,
    val status: String?,
    val createdAt: String?,
    val images: List<String>,
    val userId: String? = null,
    val sellerName: String? = null,
    val sellerAvatar: String? = null,
    val sellerPhone: String? = null,
    val contactPhoneVisible: Boolean = true,
    val contactChatEnabled: Boolean = true,
    val contactPhoneDisabledMessage: String? = null,
    val chatDisabledMessage: String? = null,
    val cityId: String? = null,
    val categoryId: String? = null,
    val viewCount: Int = 0,
    val viewStats: List<AdViewStat> = emptyList(),
    val publishedAt: String? = null,
    val expiresAt: String? = null,
    val bumpedAt: String? = null,
    val urgentUntil: String? = null,
    val isUrgent: Boolean = false,
    val isVipSeller: Boolean = false,
    val isBumped: Boolean = false,
    val rejectionReason: String? = null,
)
