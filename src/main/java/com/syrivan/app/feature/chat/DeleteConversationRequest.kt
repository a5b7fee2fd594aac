package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

internal suspend fun deleteConversationRequest(
    target: ChatConversation,
    token: String?,
): RemoteResult<Boolean> {
    // Only the conversation id is sent; a missing token gives the "session not valid" error.
    if (token.isNullOrBlank()) return RemoteResult.Error("نشست کاربری معتبر نیست")
    return ChatRepository.deleteConversation(target.id, token)
}
