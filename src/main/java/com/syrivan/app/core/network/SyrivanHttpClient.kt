package com.syrivan.app.core.network

import android.content.Context
import com.syrivan.app.R
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Blocking JSON client of the Syrivan backend. Call it off the main thread. A non-2xx answer is
 * returned with its code and body, not thrown.
 */
object SyrivanHttpClient {
    /** The backend's base URL: the string resource syrivan_base_url, read at start unless a test set it. */
    @Volatile
    var baseUrl: String? = null

    private val client = OkHttpClient.Builder()
        .connectTimeout(20, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    fun initialize(context: Context) {
        if (baseUrl == null) baseUrl = context.getString(R.string.syrivan_base_url)
    }

    fun url(path: String): String = baseUrl.orEmpty().trimEnd('/') + "/" + path.trimStart('/')

    fun get(path: String, token: String? = null): HttpResponse = request("GET", path, null, token)

    fun post(path: String, jsonBody: String, token: String? = null): HttpResponse =
        request("POST", path, jsonBody, token)

    fun patch(path: String, jsonBody: String, token: String? = null): HttpResponse =
        request("PATCH", path, jsonBody, token)

    fun delete(path: String, token: String? = null): HttpResponse = request("DELETE", path, null, token)

    private fun request(method: String, path: String, jsonBody: String?, token: String?): HttpResponse {
        val builder = Request.Builder()
            .url(url(path))
            .header("Accept", "application/json")
            .method(method, jsonBody?.toRequestBody(JSON))
        if (!token.isNullOrBlank()) builder.header("Authorization", "Bearer $token")
        client.newCall(builder.build()).execute().use { response ->
            return HttpResponse(response.code, response.body?.string().orEmpty())
        }
    }

    private val JSON = "application/json; charset=utf-8".toMediaType()
}
