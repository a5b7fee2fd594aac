package com.syrivan.app.feature.profile

import androidx.compose.runtime.MutableState

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.SupportRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Loads ticket id with its messages; the ticket read back replaces detailTicket, so its status is
 * current.
 */
internal suspend fun loadMessages(
    errorMessage: MutableState<String?>,
    isLoadingDetail: MutableState<Boolean>,
    detailTicket: MutableState<SupportTicketUi?>,
    messages: MutableState<List<SupportMessageUi>>,
    id: String,
) {
    val token = SessionManager.token()
    if (token.isNullOrBlank()) {
        errorMessage.value = "نشست کاربری معتبر نیست."
        return
    }
    isLoadingDetail.value = true
    errorMessage.value = null
    when (val result = withContext(Dispatchers.IO) { SupportRepository.getTicket(id, token) }) {
        is RemoteResult.Success -> {
            detailTicket.value = result.data.first
            messages.value = result.data.second
        }

        is RemoteResult.Error -> errorMessage.value = result.message
    }
    isLoadingDetail.value = false
}
