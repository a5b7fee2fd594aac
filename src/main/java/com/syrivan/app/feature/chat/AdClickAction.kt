package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation

// Opens the linked ad only when the conversation refers to one.
internal class AdClickAction(
    private val conversation: ChatConversation,
    private val onAdClick: (String) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Whitespace-only ids also count as blank, so the click is ignored.
        if (conversation.adId.isNotBlank()) {
            onAdClick(conversation.adId)
        }
    }
}
