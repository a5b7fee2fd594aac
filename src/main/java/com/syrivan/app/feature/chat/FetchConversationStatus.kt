/*
 * Asks ChatRepository for the status of the given conversation. It passes only the conversation id
 * and the token, and returns the repository's RemoteResult unchanged.
 */
package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.model.ChatConversationStatus
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

suspend fun fetchConversationStatus(
    conversation: ChatConversation,
    token: String
): RemoteResult<ChatConversationStatus> {
    return ChatRepository.getConversationStatus(
        conversationId = conversation.id,
        token = token
    )
}
