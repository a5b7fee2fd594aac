/*
 * Fetches the app's live settings from one endpoint and maps them into a SyrivanRuntimeState
 * inside RemoteResult. A non-2xx status, a false success flag or any exception becomes
 * RemoteResult.Error.
 */
package com.syrivan.app.data.repository

import com.syrivan.app.core.network.SyrivanHttpClient
import com.syrivan.app.data.remote.RemoteResult
import org.json.JSONObject

object RuntimeControlRepository {
    fun getRuntime(): RemoteResult<SyrivanRuntimeState> {
        return try {
            val response = SyrivanHttpClient.get("/api/platform/runtime")
            // Returns before parsing. For example, a 404 yields an Error with code 404 and the
            // body is never read as JSON.
            if (response.code !in 200..299) return RemoteResult.Error("دریافت وضعیت اپ انجام نشد.", response.code)

            val root = JSONObject(response.body)
            // A missing success key counts as false. The server's message is used when present,
            // otherwise the fixed fallback text.
            if (!root.optBoolean("success", false)) {
                return RemoteResult.Error(root.optString("message", "دریافت وضعیت اپ انجام نشد."), response.code)
            }

            // Missing objects become empty ones, so each field takes its default: chat and phone
            // are shown, and announcement and maintenance are off.
            val runtime = root.optJSONObject("runtime") ?: JSONObject()
            val app = root.optJSONObject("app") ?: JSONObject()

            RemoteResult.Success(
                SyrivanRuntimeState(
                    chatEnabled = runtime.optBoolean("chatEnabled", true),
                    chatDisabledMessage = runtime.optString("chatDisabledMessage", "").trim(),
                    phoneVisible = runtime.optBoolean("phoneVisible", true),
                    phoneDisabledMessage = runtime.optString("phoneDisabledMessage", "").trim(),
                    announcementEnabled = runtime.optBoolean("announcementEnabled", false),
                    announcementText = runtime.optString("announcementText", "").trim(),
                    announcementDismissible = runtime.optBoolean("announcementDismissible", true),
                    announcementRevision = runtime.optString("announcementRevision", "").trim(),
                    maintenance = app.optBoolean("maintenance", false),
                    maintenanceMessage = app.optString("maintenanceMessage", "").trim(),
                    forceUpdate = app.optBoolean("forceUpdate", false),
                    version = app.optString("version", "").trim(),
                    downloadUrl = app.optString("downloadUrl", "").trim()
                )
            )
        } catch (exception: Exception) {
            // Catches malformed JSON and failures from the HTTP call, and no status code is
            // passed.
            RemoteResult.Error(exception.message ?: "خطا در دریافت تنظیمات زنده اپ")
        }
    }
}
