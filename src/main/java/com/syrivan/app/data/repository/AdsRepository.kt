/*
 * Stateless pass-through from ad screens to SyrivanAdsApi, covering feed, single-ad and own-ad
 * reads as well as the create, edit, status change, resubmit and delete writes. No argument is
 * checked or transformed before it is forwarded.
 */
package com.syrivan.app.data.repository

import com.syrivan.app.data.model.CreateAdRequest
import com.syrivan.app.data.remote.SyrivanAdsApi

object AdsRepository {
    /**
     * The defaults request the first page of 20 results, sorted by "SMART", with no search text
     * and no city or category filter. The single cityId and the cityIds list are both forwarded,
     * and how they combine is left to SyrivanAdsApi.
     */
    fun getSmartFeed(
        search: String = "",
        cityId: String? = null,
        cityIds: List<String> = emptyList(),
        categoryId: String? = null,
        sort: String = "SMART",
        page: Int = 1,
        limit: Int = 20
    ) = SyrivanAdsApi.getSmartFeed(search, cityId, cityIds, categoryId, sort, page, limit)

    fun getAds() = SyrivanAdsApi.getAds()
    fun getMyAds(token: String) = SyrivanAdsApi.getMyAds(token)
    /**
     * token may be null and is forwarded as null, unlike getMyAds, where it is required.
     */
    fun getAd(id: String, token: String? = null) = SyrivanAdsApi.getAd(id, token)

    /**
     * Arguments are forwarded positionally, so any reordering here must match
     * SyrivanAdsApi.updateAd. Optional latitude and longitude sit before required categoryId and
     * token, so callers need named arguments to skip them.
     */
    fun updateAd(
        id: String,
        title: String,
        description: String,
        price: String?,
        city: String?,
        district: String?,
        latitude: Double? = null,
        longitude: Double? = null,
        categoryId: String?,
        token: String,
        contactPhoneVisible: Boolean = true,
        contactChatEnabled: Boolean = true,
        status: String? = null,
        images: List<String>? = null
    ) = SyrivanAdsApi.updateAd(
        id, title, description, price, city, district, latitude, longitude,
        categoryId, token, contactPhoneVisible, contactChatEnabled, status, images
    )

    /**
     * Sends only the new status string, whereas updateAd also accepts a status alongside the full
     * set of ad fields.
     */
    fun updateAdStatus(id: String, status: String, token: String) =
        SyrivanAdsApi.updateAdStatus(id, status, token)

    fun resubmitRejectedAd(id: String, token: String) =
        SyrivanAdsApi.resubmitRejectedAd(id, token)

    fun deleteAd(id: String, token: String) = SyrivanAdsApi.deleteAd(id, token)

    /**
     * The request object is forwarded as-is. Every write here requires a token, while getAds and
     * getSmartFeed take none.
     */
    fun createAd(request: CreateAdRequest, token: String) =
        SyrivanAdsApi.createAd(request, token)
}
