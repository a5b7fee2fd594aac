/*
 * Forwards a ticket id and the detail-screen state holders to loadMessages and returns its result;
 * it must be called from a coroutine.
 */
package com.syrivan.app.feature.profile

import androidx.compose.runtime.MutableState

internal suspend fun loadMessagesAction(
    id: String,
    errorMessage: MutableState<String?>,
    isLoadingDetail: MutableState<Boolean>,
    detailTicket: MutableState<SupportTicketUi?>,
    messages: MutableState<List<SupportMessageUi>>
) = loadMessages(
    errorMessage = errorMessage,
    isLoadingDetail = isLoadingDetail,
    detailTicket = detailTicket,
    messages = messages,
    id = id
)
