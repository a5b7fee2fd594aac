/*
 * Function object that stores its conversation in a shared pending-delete state instead of
 * deleting.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatConversation

// Marks the conversation as awaiting delete confirmation.
internal class DeleteRequestAction(
    private val conversation: ChatConversation,
    private val pendingDeleteConversation: MutableState<ChatConversation?>,
) : () -> Unit {
    override fun invoke() {
        // Any earlier pending conversation is overwritten, so the latest tap wins.
        pendingDeleteConversation.value = conversation
    }
}
