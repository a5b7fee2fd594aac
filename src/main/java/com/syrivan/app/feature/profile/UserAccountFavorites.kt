/*
 * Passes the token to FavoriteRepository.getFavoriteIds, suspending until that call returns.
 */
package com.syrivan.app.feature.profile

import com.syrivan.app.data.repository.FavoriteRepository

suspend fun loadUserFavorites(token: String) = FavoriteRepository.getFavoriteIds(token)
