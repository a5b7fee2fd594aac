/*
 * Submits a new support ticket from form state held in MutableState holders, then refreshes the
 * ticket list with the shared loadTickets helper. Running on the caller's coroutine, it toggles
 * isSubmitting around the IO request and writes errors into errorMessage.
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
 * Sends the new-ticket form. On success the form is cleared and closed, the list is reloaded and
 * the new ticket is selected; on an error the entered text stays.
 */
internal suspend fun createTicket(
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
    selectedTicketId: MutableState<String?>,
) {
    val token = SessionManager.token()
    // A missing or blank session sets the error without touching isSubmitting or the form.
    if (token.isNullOrBlank()) {
        errorMessage.value = "نشست کاربری معتبر نیست."
        return
    }
    isSubmitting.value = true
    errorMessage.value = null
    val result = withContext(Dispatchers.IO) {
        // Subject and message are trimmed before sending, while the category is sent exactly as
        // selected.
        SupportRepository.createTicket(subject.value.trim(), category.value, newMessage.value.trim(), token)
    }
    isSubmitting.value = false
    when (result) {
        is RemoteResult.Success -> {
            subject.value = ""
            newMessage.value = ""
            // The category is not reset, so the next new ticket starts with the same category.
            isCreating.value = false
            loadTickets(
                errorMessage = errorMessage,
                isLoadingList = isLoadingList,
                hiddenTicketPrefs = hiddenTicketPrefs,
                hiddenTicketPrefsKey = hiddenTicketPrefsKey,
                hiddenTicketIds = hiddenTicketIds,
                tickets = tickets
            )
            // The new id is selected only after loadTickets returns, so the refreshed list can
            // already contain the new ticket.
            selectedTicketId.value = result.data.id
        }

        is RemoteResult.Error -> errorMessage.value = result.message
    }
}
