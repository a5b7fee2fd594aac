package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Deletes ticket from this device: its id joins the hidden set stored under hiddenTicketPrefsKey
 * (loadTickets leaves those out), it leaves the list, and if it is open the detail is closed. The
 * ticket itself stays on the server.
 */
internal suspend fun deleteTicket(
    currentUserId: String,
    errorMessage: MutableState<String?>,
    isTicketAction: MutableState<Boolean>,
    hiddenTicketIds: MutableState<Set<String>>,
    hiddenTicketPrefs: SharedPreferences,
    hiddenTicketPrefsKey: String,
    pendingDeleteTicket: MutableState<SupportTicketUi?>,
    ticketActionTarget: MutableState<SupportTicketUi?>,
    tickets: MutableState<List<SupportTicketUi>>,
    selectedTicketId: MutableState<String?>,
    detailTicket: MutableState<SupportTicketUi?>,
    messages: MutableState<List<SupportMessageUi>>,
    replyText: MutableState<String>,
    ticket: SupportTicketUi,
) {
    if (currentUserId.isBlank()) {
        errorMessage.value = "نشست کاربری معتبر نیست."
        return
    }
    isTicketAction.value = true
    errorMessage.value = null
    val hidden = hiddenTicketIds.value + ticket.id
    val saved = withContext(Dispatchers.IO) {
        hiddenTicketPrefs.edit().putStringSet(hiddenTicketPrefsKey, hidden).commit()
    }
    isTicketAction.value = false
    pendingDeleteTicket.value = null
    ticketActionTarget.value = null
    if (!saved) {
        errorMessage.value = "حذف تیکت ذخیره نشد؛ دوباره تلاش کنید."
        return
    }
    hiddenTicketIds.value = hidden
    tickets.value = tickets.value.filterNot { it.id == ticket.id }
    if (selectedTicketId.value == ticket.id) {
        selectedTicketId.value = null
        detailTicket.value = null
        messages.value = emptyList()
        replyText.value = ""
    }
}
