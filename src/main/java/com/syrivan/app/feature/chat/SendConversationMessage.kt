/*
 * Sends outgoingText to the given conversation through ChatRepository, using only the conversation
 * id and the token. It returns the resulting RemoteResult message directly.
 */
package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.model.ChatMessage
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

suspend fun sendConversationMessage(
    conversation: ChatConversation,
    outgoingText: String,
    token: String
): RemoteResult<ChatMessage> {
    return ChatRepository.sendMessage(
        conversationId = conversation.id,
        text = outgoingText,
        token = token
    )
}
