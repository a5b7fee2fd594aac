/*
 * Closes a support ticket on the server, then refreshes the caller's UI state through the shared
 * loadMessages and loadTickets helpers. All state arrives as MutableState holders plus the
 * hidden-ticket SharedPreferences, so results are written straight into the screen's state.
 */
package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.SupportRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Closes ticket on the server. A null ticket does nothing. Afterwards the action target is
 * cleared; on success the open detail (when it is this ticket) and the list are reloaded.
 */
internal suspend fun closeTicket(
    errorMessage: MutableState<String?>,
    isTicketAction: MutableState<Boolean>,
    ticketActionTarget: MutableState<SupportTicketUi?>,
    isLoadingList: MutableState<Boolean>,
    hiddenTicketPrefs: SharedPreferences,
    hiddenTicketPrefsKey: String,
    hiddenTicketIds: MutableState<Set<String>>,
    tickets: MutableState<List<SupportTicketUi>>,
    selectedTicketId: MutableState<String?>,
    isLoadingDetail: MutableState<Boolean>,
    detailTicket: MutableState<SupportTicketUi?>,
    messages: MutableState<List<SupportMessageUi>>,
    ticket: SupportTicketUi?,
) {
    val target = ticket ?: return
    val token = SessionManager.token()
    // A missing or blank session stops here before isTicketAction is set, so no progress state is
    // shown and no request is made.
    if (token.isNullOrBlank()) {
        errorMessage.value = "نشست کاربری معتبر نیست."
        return
    }
    isTicketAction.value = true
    errorMessage.value = null
    val result = withContext(Dispatchers.IO) { SupportRepository.closeTicket(target.id, token) }
    // Both the busy flag and the action target are cleared before the result is inspected, so the
    // target is also cleared after a failed close.
    isTicketAction.value = false
    ticketActionTarget.value = null
    when (result) {
        is RemoteResult.Success -> {
            // The detail is reloaded first, and only when the closed ticket is the one currently
            // open.
            if (selectedTicketId.value == target.id) {
                loadMessages(
                    errorMessage = errorMessage,
                    isLoadingDetail = isLoadingDetail,
                    detailTicket = detailTicket,
                    messages = messages,
                    id = target.id
                )
            }
            // The list reload gets the hidden-ticket prefs and key along with the list holders,
            // and it runs after any detail reload has finished.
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
