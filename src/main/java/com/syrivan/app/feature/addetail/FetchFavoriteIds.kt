/*
 * Looks up the token's favorite ad ids through FavoriteRepository, returning its result unchanged.
 */
package com.syrivan.app.feature.addetail

import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.FavoriteRepository

internal suspend fun fetchFavoriteIds(token: String): RemoteResult<Set<String>> {
    return FavoriteRepository.getFavoriteIds(token)
}
