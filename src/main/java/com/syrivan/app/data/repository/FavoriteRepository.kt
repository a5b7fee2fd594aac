package com.syrivan.app.data.repository

import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.remote.SyrivanFavoriteApi

/**
 * Plain pass-through to SyrivanFavoriteApi. No caching, and no checks on adId or token here.
 */
object FavoriteRepository {
    fun getFavoriteIds(token: String): RemoteResult<Set<String>> =
        SyrivanFavoriteApi.getFavoriteIds(token)

    fun add(adId: String, token: String): RemoteResult<Boolean> =
        SyrivanFavoriteApi.add(adId, token)

    fun remove(adId: String, token: String): RemoteResult<Boolean> =
        SyrivanFavoriteApi.remove(adId, token)
}
