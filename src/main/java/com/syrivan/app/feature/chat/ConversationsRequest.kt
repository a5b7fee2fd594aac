package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

/**
 * A missing token gives the "session not valid" error without a request.
 */
internal suspend fun requestConversations(
    token: String?,
): RemoteResult<List<ChatConversation>> {
    if (token.isNullOrBlank()) return RemoteResult.Error("نشست کاربری معتبر نیست")
    return ChatRepository.getConversations(token)
}
