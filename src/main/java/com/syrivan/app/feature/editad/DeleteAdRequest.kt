/*
 * Sends only the ad's id and the token to AdsRepository.deleteAd and returns its result unchanged.
 */
package com.syrivan.app.feature.editad

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository

internal suspend fun deleteAdRequest(
    ad: RemoteAd,
    token: String
): RemoteResult<Boolean> {
    return AdsRepository.deleteAd(
        id = ad.id,
        token = token
    )
}
