/*
 * Suspends to set the ad's status to the literal "SOLD" through the ad repository, keyed by the ad
 * id.
 */
package com.syrivan.app.feature.myads

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.repository.AdsRepository

suspend fun markSoldRequest(ad: RemoteAd, token: String) = AdsRepository.updateAdStatus(ad.id, "SOLD", token)
