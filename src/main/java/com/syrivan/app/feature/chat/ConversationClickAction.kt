/*
 * Zero-argument function object that passes its stored conversation to the open callback each time
 * it is invoked.
 */
package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation

internal class ConversationClickAction(
    private val onConversationClick: (ChatConversation) -> Unit,
    private val conversation: ChatConversation,
) : () -> Unit {
    override fun invoke() {
        onConversationClick(conversation)
    }
}
