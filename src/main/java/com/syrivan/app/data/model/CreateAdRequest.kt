package com.syrivan.app.data.model

/**
 * Body of a new ad. Null optional values are left out of the request; imageUrls holds the URLs of
 * the already uploaded images.
 */
data class CreateAdRequest(
    val title: String,
    val description: String,
    val price: String?,
    val city: String,
    val cityId: String?,
    val district: String?,
    val latitude: Double?,
    val longitude: Double?,
    val categoryId: String?,
    val contactPhoneVisible: Boolean,
    val contactChatEnabled: Boolean,
    val attributes: Map<String, String>,
    val imageUrls: List<String?>
)
