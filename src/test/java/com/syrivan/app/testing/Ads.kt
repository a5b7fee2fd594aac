package com.syrivan.app.testing

import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import org.json.JSONObject

/** The data of a [RemoteResult.Success]; fails the test with the message of an error. */
fun <T> RemoteResult<T>.ok(): T = when (this) {
    is RemoteResult.Success -> data
    is RemoteResult.Error -> throw AssertionError("expected success, got: $message ($code)")
}

/** Posts a phone ad through the app's own call and, unless [approve] is false, approves it as a moderator. */
fun postAd(
    token: String,
    title: String,
    cityId: String = "101",
    city: String = "تهران",
    categoryId: String = "mobile",
    price: String = "1000000",
    approve: Boolean = true,
    contactPhoneVisible: Boolean = true,
): RemoteAd {
    val attributes = if (categoryId == "mobile") mapOf("brand" to "سامسونگ", "condition" to "نو") else emptyMap()
    val ad = AdsRepository.createAd(
        CreateAdRequest(
            title, "توضیح $title", price, city, cityId, null, null, null, categoryId,
            contactPhoneVisible, true, attributes, emptyList(),
        ),
        token,
    ).ok()
    if (approve) StandIn.admin("POST", "/admin/ads/${ad.id}/status", JSONObject().put("status", "APPROVED"))
    return ad
}
