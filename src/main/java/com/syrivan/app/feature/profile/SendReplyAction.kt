/*
 * Forwards a reply on the selected support ticket to the suspending sendReply. It passes the reply
 * text and the screen's shared state holders, so values sendReply writes reach every composable
 * reading them.
 */
package com.syrivan.app.feature.profile

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

/**
 * Suspending, so callers must launch it from a coroutine; every argument is a MutableState except
 * hiddenTicketPrefs and hiddenTicketPrefsKey.
 */
internal suspend fun sendReplyAction(
    selectedTicketId: MutableState<String?>,
    replyText: MutableState<String>,
    errorMessage: MutableState<String?>,
    isSubmitting: MutableState<Boolean>,
    isLoadingDetail: MutableState<Boolean>,
    detailTicket: MutableState<SupportTicketUi?>,
    messages: MutableState<List<SupportMessageUi>>,
    isLoadingList: MutableState<Boolean>,
    hiddenTicketPrefs: SharedPreferences,
    hiddenTicketPrefsKey: String,
    hiddenTicketIds: MutableState<Set<String>>,
    tickets: MutableState<List<SupportTicketUi>>,
) {
    // Each parameter goes through unchanged under its own name.
    sendReply(
        selectedTicketId = selectedTicketId,
        replyText = replyText,
        errorMessage = errorMessage,
        isSubmitting = isSubmitting,
        isLoadingDetail = isLoadingDetail,
        detailTicket = detailTicket,
        messages = messages,
        isLoadingList = isLoadingList,
        hiddenTicketPrefs = hiddenTicketPrefs,
        hiddenTicketPrefsKey = hiddenTicketPrefsKey,
        hiddenTicketIds = hiddenTicketIds,
        tickets = tickets
    )
}
