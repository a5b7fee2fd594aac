/*
 * Reloads an ad by its id through SyrivanAdsApi, returning that call's result unchanged.
 */
package com.syrivan.app.feature.addetail

import com.syrivan.app.data.model.RemoteAd
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.remote.SyrivanAdsApi

internal suspend fun fetchAdDetail(ad: RemoteAd): RemoteResult<RemoteAd> {
    return SyrivanAdsApi.getAd(ad.id)
}
