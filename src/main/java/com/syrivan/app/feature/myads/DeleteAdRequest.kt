/*
 * Suspends while the ad repository deletes the given ad by its id, passing the token along.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.repository.AdsRepository

suspend fun deleteAdRequest(ad: RemoteAd, token: String) = AdsRepository.deleteAd(ad.id, token)
