/*
 * Forwards a delete request to deleteTicket with the current user's id, the chosen ticket and the
 * list, detail and dialog state holders the callee receives, and returns that call's result.
 */
package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Only deleteTicketTarget is renamed, becoming the callee's ticket parameter; every other argument
 * keeps its name. Being suspend, it needs a coroutine or another suspend function to call it.
 */
internal suspend fun deleteTicketAction(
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
    deleteTicketTarget: SupportTicketUi
) = deleteTicket(
    currentUserId = currentUserId,
    errorMessage = errorMessage,
    isTicketAction = isTicketAction,
    hiddenTicketIds = hiddenTicketIds,
    hiddenTicketPrefs = hiddenTicketPrefs,
    hiddenTicketPrefsKey = hiddenTicketPrefsKey,
    pendingDeleteTicket = pendingDeleteTicket,
    ticketActionTarget = ticketActionTarget,
    tickets = tickets,
    selectedTicketId = selectedTicketId,
    detailTicket = detailTicket,
    messages = messages,
    replyText = replyText,
    ticket = deleteTicketTarget
)
