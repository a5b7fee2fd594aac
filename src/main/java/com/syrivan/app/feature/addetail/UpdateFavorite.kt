/*
 * Picks the repository call from the requested flag: true adds the ad to favorites, false removes
 * it.
 */
package com.syrivan.app.feature.addetail

import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.FavoriteRepository

internal suspend fun updateFavorite(
    requested: Boolean,
    adId: String,
    token: String
): RemoteResult<Boolean> {
    return if (requested) FavoriteRepository.add(adId, token) else FavoriteRepository.remove(
        adId,
        token
    )
}
