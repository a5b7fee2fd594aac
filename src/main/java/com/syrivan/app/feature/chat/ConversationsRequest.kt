package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

/**
 * A null token is passed on to the repository unchanged.
 */
internal suspend fun requestConversations(
    token: String?,
): RemoteResult<List<ChatConversation>> {
    return ChatRepository.getConversations(token)
}
