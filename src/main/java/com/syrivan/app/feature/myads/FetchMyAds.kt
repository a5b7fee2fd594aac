/*
 * Suspends to fetch the list that the ad repository's getMyAds returns for the given token.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.data.repository.AdsRepository

suspend fun fetchMyAds(token: String) = AdsRepository.getMyAds(token)
