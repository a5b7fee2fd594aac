/*
 * Passes the token straight to AdsRepository.getMyAds and returns its result unchanged.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.repository.AdsRepository

suspend fun loadUserAds(token: String) = AdsRepository.getMyAds(token)
