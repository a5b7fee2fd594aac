package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.SupportRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads the user's tickets, leaving out those deleted on this device (the ids stored under
 * hiddenTicketPrefsKey).
 */
internal suspend fun loadTickets(
    errorMessage: MutableState<String?>,
    isLoadingList: MutableState<Boolean>,
    hiddenTicketPrefs: SharedPreferences,
    hiddenTicketPrefsKey: String,
    hiddenTicketIds: MutableState<Set<String>>,
    tickets: MutableState<List<SupportTicketUi>>,
) {
    val token = SessionManager.token()
    if (token.isNullOrBlank()) {
        errorMessage.value = "نشست کاربری معتبر نیست."
        return
    }
    isLoadingList.value = true
    errorMessage.value = null
    val hidden = hiddenTicketPrefs.getStringSet(hiddenTicketPrefsKey, emptySet()).orEmpty().toSet()
    hiddenTicketIds.value = hidden
    when (val result = withContext(Dispatchers.IO) { SupportRepository.getTickets(token) }) {
        is RemoteResult.Success -> tickets.value = result.data.filterNot { it.id in hidden }
        is RemoteResult.Error -> errorMessage.value = result.message
    }
    // Cleared after both Success and Error results.
    isLoadingList.value = false
}
