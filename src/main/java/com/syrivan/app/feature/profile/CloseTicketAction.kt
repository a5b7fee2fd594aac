/*
 * Forwards a close request for one support ticket to the suspending closeTicket. It hands over the
 * screen's shared state holders, so any values closeTicket writes reach every composable that
 * reads them.
 */
package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Suspending, so it must run inside a coroutine; the ticket may be null and is passed on as is.
 */
internal suspend fun closeTicketAction(
    ticket: SupportTicketUi?,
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
) {
    // Named arguments keep each value bound to its own parameter, even though ticket moves from
    // first to last.
    closeTicket(
        errorMessage = errorMessage,
        isTicketAction = isTicketAction,
        ticketActionTarget = ticketActionTarget,
        isLoadingList = isLoadingList,
        hiddenTicketPrefs = hiddenTicketPrefs,
        hiddenTicketPrefsKey = hiddenTicketPrefsKey,
        hiddenTicketIds = hiddenTicketIds,
        tickets = tickets,
        selectedTicketId = selectedTicketId,
        isLoadingDetail = isLoadingDetail,
        detailTicket = detailTicket,
        messages = messages,
        ticket = ticket
    )
}
