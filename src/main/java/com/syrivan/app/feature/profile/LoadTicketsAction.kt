/*
 * Forwards the list-screen state holders and hidden-ticket preferences to loadTickets, passing
 * each argument by name, and returns its result.
 */
package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Takes exactly the same arguments as refreshTicketsAction and calls the same function with them.
 */
internal suspend fun loadTicketsAction(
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
