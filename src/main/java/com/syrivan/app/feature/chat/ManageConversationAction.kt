/*
 * Forwards a named action for the given conversation, with the token, to ChatRepository and
 * returns its Boolean RemoteResult as is.
 */
package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

suspend fun manageConversationAction(
    conversation: ChatConversation,
    action: String,
    token: String
): RemoteResult<Boolean> {
    return ChatRepository.manageConversation(
        conversationId = conversation.id,
        action = action,
        token = token
    )
}
