/*
 * Sends an ad report off the calling thread and maps the outcome onto Compose state. Success
 * closes the dialog, clears both fields and posts a notice. An HTTP failure or a thrown exception
 * sets an error and leaves the form as it was. Every path ends by clearing busy.
 */
package com.syrivan.app.feature.addetail

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.RemoteAd
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Result handling for the report dialog.
 *
 * Only HTTP 2xx with `success:true` closes the dialog and clears the form.
 * Otherwise the entered reason and description stay so the user can send again.
 */
internal suspend fun submitDetailReport(
    ad: RemoteAd,
    token: String,
    submittedReason: String,
    submittedDescription: String,
    open: MutableState<Boolean>,
    reason: MutableState<String>,
    description: MutableState<String>,
    notice: MutableState<String>,
    error: MutableState<String>,
    busy: MutableState<Boolean>,
) {
    try {
        // The function suspends here until postReport returns on the IO dispatcher.
        val response = withContext(Dispatchers.IO) {
            postReport(ad, token, submittedReason, submittedDescription)
        }
        // A body that is not a JSON object becomes an empty object. optBoolean then yields false,
        // so the failure branch runs with a message based on the status code.
        val payload = try { JSONObject(response.body) } catch (_: Exception) { JSONObject() }

        if (response.code in 200..299 && payload.optBoolean("success", false)) {
            open.value = false
            reason.value = ""
            description.value = ""
            val message = payload.optString("message")
            notice.value = message.ifBlank { "گزارش برای بررسی ثبت شد." }
            return
        }

        // A server message wins. Otherwise 401 gets a fixed re-login text, and any other code
        // shows the status plus at most 180 trimmed body characters. A 200 with success false and
        // no message therefore shows "HTTP 200".
        error.value = payload.optString("message").ifBlank {
            when (response.code) {
                401 -> "نشست شما منقضی شده؛ دوباره وارد حساب شوید."
                else -> "خطای HTTP ${response.code}: ${response.body.trim().take(180).ifBlank { "بدون جزئیات از سرور" }}"
            }
        }
    } catch (cancelled: CancellationException) {
        // Cancellation is rethrown so the generic catch below cannot swallow it as a network
        // error. The finally block still clears busy.
        throw cancelled
    } catch (_: Exception) {
        error.value = "پاسخ سرور دریافت نشد؛ متن حفظ شده است و می‌توانید دوباره ارسال کنید."
    } finally {
        // This runs after the early success return, after both catches and on cancellation.
        busy.value = false
    }
}
