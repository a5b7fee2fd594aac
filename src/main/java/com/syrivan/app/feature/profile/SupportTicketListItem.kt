package com.syrivan.app.feature.profile

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

/**
 * Per-row content for the support ticket items block: shows a ticket card
 * that opens the ticket or selects it as the action target.
 */
@Composable
internal fun LazyItemScope.SupportTicketListItem(
    index: Int,
    items: List<SupportTicketUi>,
    errorMessage: MutableState<String?>,
    replyText: MutableState<String>,
    messages: MutableState<List<SupportMessageUi>>,
    detailTicket: MutableState<SupportTicketUi?>,
    selectedTicketId: MutableState<String?>,
    ticketActionTarget: MutableState<SupportTicketUi?>,
) {
        // The index must lie within items, or this lookup throws.
        val uiModel = items[index]
        // Both callbacks capture this row's uiModel, so a click always acts on the ticket this row
        // was composed with.
        SupportTicketCard(
            ticket = uiModel,
            onOpenTicket = OpenTicketDetail(uiModel, errorMessage, replyText, messages, detailTicket, selectedTicketId),
            onTicketAction = SetTicketActionTarget(uiModel, ticketActionTarget),
        )
}
