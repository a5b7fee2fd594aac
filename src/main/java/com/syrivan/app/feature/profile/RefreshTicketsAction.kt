/*
 * Reloads the ticket list by calling loadTickets with the same state holders and preferences it
 * receives, and returns that call's result.
 */
package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Same arguments and same call as loadTicketsAction; only the name differs.
 */
internal suspend fun refreshTicketsAction(
    errorMessage: MutableState<String?>,
    isLoadingList: MutableState<Boolean>,
    hiddenTicketPrefs: SharedPreferences,
    hiddenTicketPrefsKey: String,
    hiddenTicketIds: MutableState<Set<String>>,
    tickets: MutableState<List<SupportTicketUi>>
) = loadTickets(
    errorMessage = errorMessage,
    isLoadingList = isLoadingList,
    hiddenTicketPrefs = hiddenTicketPrefs,
    hiddenTicketPrefsKey = hiddenTicketPrefsKey,
    hiddenTicketIds = hiddenTicketIds,
    tickets = tickets
)
