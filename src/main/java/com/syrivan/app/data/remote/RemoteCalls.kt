package com.syrivan.app.data.remote

import com.syrivan.app.core.network.HttpResponse
import org.json.JSONObject

// Shared by the chat and support-ticket APIs: network and parse failures become an Error without
// a status code.
internal fun <T> remoteCall(fallback: String, block: () -> RemoteResult<T>): RemoteResult<T> = try {
    block()
} catch (error: Exception) {
    RemoteResult.Error(error.message ?: fallback)
}

// A 2xx answer with "success": true is read by [read]; anything else is an Error with the
// server's message (or [fallback]) and the status code.
internal fun <T> parseRemote(
    response: HttpResponse,
    fallback: String,
    read: (JSONObject) -> T
): RemoteResult<T> {
    if (response.body.isBlank()) {
        return RemoteResult.Error(message = "پاسخ سرور خالی است.", code = response.code)
    }
    val json = JSONObject(response.body)
    if (response.code !in 200..299 || !json.optBoolean("success", false)) {
        return RemoteResult.Error(
            message = json.optString("message").ifBlank { fallback },
            code = response.code
        )
    }
    return RemoteResult.Success(read(json))
}
