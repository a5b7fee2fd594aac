/*
 * Sends an image message to a conversation by appending the uploaded media's result data to the
 * image marker and encoding it with the current reply target's id.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.model.ChatMessage
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

internal class SendImageMessageAction(
    private val conversation: ChatConversation,
    private val uploadResult: RemoteResult<String>,
    private val token: String,
    private val replyTarget: MutableState<ChatMessage?>
) {
    suspend fun run(): RemoteResult<ChatMessage> {
        return ChatRepository.sendMessage(
            conversationId = conversation.id,
            text = encodeConversationReply(
                replyToId = replyTarget.value?.id,
                rawContent = "$CONVERSATION_IMAGE_MARKER${(uploadResult as RemoteResult.Success).data}"
            ),
            token = token
        )
    }
}
