/*
 * Forwards a ticket-creation request to createTicket, passing all twelve arguments through
 * unchanged by name and returning that call's result. The form text, flags, hidden-ticket
 * preferences, ticket list and selection arrive as shared state holders, so any writes the callee
 * makes reach their owner directly.
 */
package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Being suspend, it can only be called from a coroutine or another suspend function.
 */
internal suspend fun createTicketAction(
    subject: MutableState<String>,
    newMessage: MutableState<String>,
    errorMessage: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    category: MutableState<String>,
    isLoadingList: MutableState<Boolean>,
    hiddenTicketPrefs: SharedPreferences,
    hiddenTicketPrefsKey: String,
    hiddenTicketIds: MutableState<Set<String>>,
    tickets: MutableState<List<SupportTicketUi>>,
    isCreating: MutableState<Boolean>,
    selectedTicketId: MutableState<String?>
) = createTicket(
    subject = subject,
    newMessage = newMessage,
    errorMessage = errorMessage,
    isSubmitting = isSubmitting,
    category = category,
    isLoadingList = isLoadingList,
    hiddenTicketPrefs = hiddenTicketPrefs,
    hiddenTicketPrefsKey = hiddenTicketPrefsKey,
    hiddenTicketIds = hiddenTicketIds,
    tickets = tickets,
    isCreating = isCreating,
    selectedTicketId = selectedTicketId
)
