/*
 * Uploads raw bytes as media for one conversation through the repository, returning the remote
 * result unchanged. The file name is built from the current time and the given extension.
 */
package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

internal class UploadChatMediaAction(
    private val conversation: ChatConversation,
    private val bytes: ByteArray,
    private val extension: String,
    private val mimeType: String,
    private val token: String
) {
    suspend fun run(): RemoteResult<String> {
        return ChatRepository.uploadChatMedia(
            conversationId = conversation.id,
            fileBytes = bytes,
            fileName = "chat_${System.currentTimeMillis()}.$extension",
            mimeType = mimeType,
            token = token
        )
    }
}
