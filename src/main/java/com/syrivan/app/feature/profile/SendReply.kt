package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.SupportRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Sends replyText to the selected ticket, then reloads its messages and the list (preview and
 * count change). With no ticket selected nothing happens; on an error the draft stays.
 */
internal suspend fun sendReply(
    selectedTicketId: MutableState<String?>,
    replyText: MutableState<String>,
    errorMessage: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    isLoadingDetail: MutableState<Boolean>,
    detailTicket: MutableState<SupportTicketUi?>,
    messages: MutableState<List<SupportMessageUi>>,
    isLoadingList: MutableState<Boolean>,
    hiddenTicketPrefs: SharedPreferences,
    hiddenTicketPrefsKey: String,
    hiddenTicketIds: MutableState<Set<String>>,
    tickets: MutableState<List<SupportTicketUi>>,
) {
    val id = selectedTicketId.value ?: return
    val token = SessionManager.token()
    if (token.isNullOrBlank()) {
        errorMessage.value = "نشست کاربری معتبر نیست."
        return
    }
    isSubmitting.value = true
    errorMessage.value = null
    val result = withContext(Dispatchers.IO) { SupportRepository.sendReply(id, replyText.value.trim(), token) }
    isSubmitting.value = false
    when (result) {
        is RemoteResult.Success -> {
            replyText.value = ""
            loadMessages(
                errorMessage = errorMessage,
                isLoadingDetail = isLoadingDetail,
                detailTicket = detailTicket,
                messages = messages,
                id = id
            )
            loadTickets(
                errorMessage = errorMessage,
                isLoadingList = isLoadingList,
                hiddenTicketPrefs = hiddenTicketPrefs,
                hiddenTicketPrefsKey = hiddenTicketPrefsKey,
                hiddenTicketIds = hiddenTicketIds,
                tickets = tickets
            )
        }

        is RemoteResult.Error -> errorMessage.value = result.message
    }
}
