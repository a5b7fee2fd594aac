/*
 * Saves edits to an existing ad by building the final image list, cleaning the form fields and
 * sending a single update call. Images that already have a remote URL are kept, and local ones are
 * uploaded first. Everything is processed in list order, so the URLs sent keep the editor's image
 * order. Any failed upload stops the save before the ad is updated. When a rejected ad is
 * resubmitted, a successful update is followed by a separate resubmit call.
 */
package com.syrivan.app.feature.editad

import android.content.Context

import androidx.compose.runtime.MutableState

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository
import com.syrivan.app.data.repository.UploadRepository
import com.syrivan.app.ui.components.syrivanEnglishDigits

internal suspend fun saveAdRequest(
    context: Context,
    ad: RemoteAd,
    token: String,
    imageItems: MutableState<List<EditImageItem>>,
    title: MutableState<String>,
    description: MutableState<String>,
    price: MutableState<String>,
    priceNegotiable: MutableState<Boolean>,
    city: MutableState<String>,
    district: MutableState<String>,
    selectedLatitude: MutableState<Double?>,
    selectedLongitude: MutableState<Double?>,
    contactPhoneVisible: MutableState<Boolean>,
    contactChatEnabled: MutableState<Boolean>,
    isResubmitRejected: Boolean
): RemoteResult<RemoteAd> {
    val uploadedImageUrls = mutableListOf<String>()

    imageItems.value.forEach { item ->
        when {
            // A remote URL wins when an item has both values. Items with neither value are
            // skipped.
            !item.remoteUrl.isNullOrBlank() -> {
                uploadedImageUrls.add(item.remoteUrl)
            }

            item.localUri != null -> {
                val uploadResult = UploadRepository.uploadImage(
                    context = context,
                    uri = item.localUri,
                    token = token
                )

                // An upload error returns at once, and images already uploaded in this loop are
                // not attached to any update.
                when (uploadResult) {
                    is RemoteResult.Success -> {
                        uploadedImageUrls.add(uploadResult.data)
                    }

                    is RemoteResult.Error -> return uploadResult
                }
            }
        }
    }

    // A negotiable or blank price is sent as null.
    val safePrice = when {
        priceNegotiable.value -> null

        // The blank check runs on the trimmed, converted text, so input made only of whitespace
        // gives null.
        syrivanEnglishDigits(
            price.value.trim()
        ).isBlank() -> null

        else -> syrivanEnglishDigits(
            price.value.trim()
        )
    }

    val safeCity = city.value.trim().ifBlank { null }

    val safeDistrict = district.value.trim().ifBlank { null }

    // Title and description are trimmed but can be empty. categoryId is copied from the loaded ad,
    // so this call never changes it.
    val saveResult = AdsRepository.updateAd(
        id = ad.id,
        title = title.value.trim(),
        description = description.value.trim(),
        price = safePrice,
        city = safeCity,

        district = safeDistrict,

        latitude = selectedLatitude.value,
        longitude = selectedLongitude.value,

        categoryId = ad.categoryId,
        token = token,

        contactPhoneVisible = contactPhoneVisible.value,
        contactChatEnabled = contactChatEnabled.value,

        status = if (isResubmitRejected) {
            // A resubmission sends no status, while a normal save always requests PENDING_REVIEW.
            null
        } else {
            "PENDING_REVIEW"
        },

        images = uploadedImageUrls
    )

    // Normal saves and any failed update return here, so resubmit is tried only after a successful
    // update.
    if (!isResubmitRejected || saveResult !is RemoteResult.Success) {
        return saveResult
    }

    // After editing, a rejected ad is resubmitted by a separate call.
    // The caller gets the resubmit result, not the update result.
    return AdsRepository.resubmitRejectedAd(
        id = ad.id,
        token = token
    )
}
