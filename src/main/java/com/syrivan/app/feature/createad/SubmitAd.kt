/*
 * Publishes a new ad from the create-ad form state. It checks the session token, then uploads each
 * selected image in order through UploadRepository and stops at the first upload error. Once every
 * upload succeeds, it builds a CreateAdRequest from the trimmed form values and the uploaded URLs.
 * It sends that request through AdsRepository and returns that call's result. The MutableState
 * arguments are only read, never written.
 */
package com.syrivan.app.feature.createad

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.model.SyrivanCategoryNode
import com.syrivan.app.data.model.SyrivanCity
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.data.repository.UploadRepository
import com.syrivan.app.ui.components.syrivanEnglishDigits

internal suspend fun submitAd(
    context: Context,
    token: String?,
    city: SyrivanCity,
    category: SyrivanCategoryNode,
    selectedImages: MutableState<List<Uri>>,
    title: MutableState<String>,
    description: MutableState<String>,
    priceNegotiable: MutableState<Boolean>,
    price: MutableState<String>,
    district: MutableState<String>,
    selectedLatitude: MutableState<Double?>,
    selectedLongitude: MutableState<Double?>,
    contactPhoneVisible: MutableState<Boolean>,
    contactChatEnabled: MutableState<Boolean>,
    attributes: MutableState<Map<String, String>>
): RemoteResult<RemoteAd> {
    // A null or blank token returns an error before any image is uploaded.
    if (token.isNullOrBlank()) return RemoteResult.Error("نشست کاربری معتبر نیست")
    val uploadedUrls = mutableListOf<String?>()
    for (imageUri in selectedImages.value) {
        // Uploads run one after another. On the first failure, that error's message and code are
        // returned, the remaining images are skipped and no ad is created.
        when (val uploadResult = UploadRepository.uploadImage(context, imageUri, token)) {
            is RemoteResult.Success -> uploadedUrls += uploadResult.data
            is RemoteResult.Error -> return RemoteResult.Error(
                message = uploadResult.message,
                code = uploadResult.code
            )
        }
    }

    // Price is trimmed and passed through syrivanEnglishDigits, then sent only when the ad isn't
    // negotiable and the result isn't blank. With negotiable set, " 250 " becomes null. A blank
    // district becomes null, and the added "source" entry overrides any attribute with that key.
    return AdsRepository.createAd(
        request = CreateAdRequest(
            title = title.value.trim(),
            description = description.value.trim(),
            price = syrivanEnglishDigits(price.value.trim())
                .takeIf { !priceNegotiable.value && it.isNotBlank() },
            city = city.name,
            cityId = city.id,
            district = district.value.trim().takeIf { it.isNotBlank() },
            latitude = selectedLatitude.value,
            longitude = selectedLongitude.value,
            categoryId = category.id,
            contactPhoneVisible = contactPhoneVisible.value,
            contactChatEnabled = contactChatEnabled.value,
            attributes = attributes.value + mapOf("source" to "android-app"),
            imageUrls = uploadedUrls
        ),
        token = token
    )
}
