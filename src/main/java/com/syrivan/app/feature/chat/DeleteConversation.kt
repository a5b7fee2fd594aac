/*
 * Deletes a conversation through the repository on the IO dispatcher, then updates the caller's
 * Compose state: the dialog closes in both branches, success calls onBack, and an error stores its
 * message for display.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun deleteConversationAndClose(
        token: String,
        conversation: ChatConversation,
        deleting: MutableState<Boolean>,
        showDeleteDialog: MutableState<Boolean>,
        errorMessage: MutableState<String?>,
        onBack: () -> Unit
) {
  val deleteResult =
          withContext(Dispatchers.IO) {
            ChatRepository.deleteConversation(conversation.id, token)
          }
  // Cleared before branching so that both outcomes end the deleting state.
  deleting.value = false
  when (deleteResult) {
    is RemoteResult.Success -> {
      showDeleteDialog.value = false
      onBack()
    }
    is RemoteResult.Error -> {
      showDeleteDialog.value = false
      errorMessage.value = deleteResult.message
    }
  }
}
