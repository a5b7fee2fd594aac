/*
 * Reports an ad by sending a POST whose JSON body carries the reason and description, authorized
 * with the token.
 */
package com.syrivan.app.feature.addetail

import android.net.Uri

import com.syrivan.app.core.network.HttpResponse
import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.model.RemoteAd

import org.json.JSONObject

internal suspend fun postReport(
    ad: RemoteAd,
    token: String,
    submittedReason: String,
    submittedDescription: String
): HttpResponse {
    // The id is URI-encoded so that characters such as a slash cannot change the request path.
    return SyrivanHttpClient.post(
        path = "/api/ads/${Uri.encode(ad.id)}/report",
        jsonBody = JSONObject()
            .put("reason", submittedReason)
            .put("description", submittedDescription)
            .toString(),
        token = token
    )
}
