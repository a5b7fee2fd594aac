/*
 * A function object that, when invoked, switches the detail view to the one ticket captured at
 * construction.
 */
package com.syrivan.app.feature.profile

import androidx.compose.runtime.MutableState

internal class OpenTicketDetail(
    private val ticket: SupportTicketUi,
    private val errorMessage: MutableState<String?>,
    private val replyText: MutableState<String>,
    private val messages: MutableState<List<SupportMessageUi>>,
    private val detailTicket: MutableState<SupportTicketUi?>,
    private val selectedTicketId: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // Error, draft reply and messages are cleared first, so nothing from a previously opened
        // ticket stays beside the new one. Nothing here fetches messages.
        errorMessage.value = null
        replyText.value = ""
        messages.value = emptyList()
        detailTicket.value = ticket
        selectedTicketId.value = ticket.id
    }
}
