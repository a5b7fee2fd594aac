/*
 * Passes the ad's id, the given status string and the token to AdsRepository.updateAdStatus, and
 * returns the repository result unchanged.
 */
package com.syrivan.app.feature.editad

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.AdsRepository

internal suspend fun updateAdStatusRequest(
    ad: RemoteAd,
    status: String,
    token: String
): RemoteResult<RemoteAd> {
    return AdsRepository.updateAdStatus(
        id = ad.id,
        status = status,
        token = token
    )
}
