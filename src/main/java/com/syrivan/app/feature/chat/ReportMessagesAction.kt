/*
 * Reports every target message with one shared reason on the IO dispatcher, then writes the
 * outcome into the caller's Compose state. On any failure only the reporting flag and error text
 * change. On success the report target, reason and selection state are all reset and a
 * confirmation is posted.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatMessage
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class ReportMessagesAction(
    private val reportTargets: List<ChatMessage>,
    private val token: String,
    private val reportReason: MutableState<String>,
    private val reporting: MutableState<Boolean>,
    private val errorMessage: MutableState<String?>,
    private val reportTarget: MutableState<ChatMessage?>,
    private val reportSelectionMode: MutableState<Boolean>,
    private val selectionMode: MutableState<Boolean>,
    private val selectedMessageIds: MutableState<Set<String>>
) {
    suspend fun run() {
        val results = withContext(Dispatchers.IO) {
            // Reports go out one after another, and map keeps going after a failure, so every
            // target is attempted and earlier successes are not undone.
            reportTargets.map { target ->
                ChatRepository.reportMessage(target.id, reportReason.value, token)
            }
        }
        // The first failed report decides the outcome for the whole batch.
        val error = results.firstNotNullOfOrNull { it as? RemoteResult.Error }
        // The report target, reason and selection stay as they were, so the same batch can be
        // submitted again.
        if (error != null) {
            reporting.value = false
            errorMessage.value = error.message
        } else {
            reporting.value = false
            reportTarget.value = null
            reportReason.value = ""
            reportSelectionMode.value = false
            selectionMode.value = false
            selectedMessageIds.value = emptySet()
            // The confirmation goes through errorMessage; three targets put the count 3 in the
            // text. An empty list sends nothing and still shows the single-message text.
            errorMessage.value = if (reportTargets.size > 1) {
                "گزارش ${reportTargets.size} پیام ثبت شد."
            } else {
                "گزارش پیام ثبت شد."
            }
        }
    }
}
