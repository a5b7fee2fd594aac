/*
 * Reports each target message sequentially with the same trimmed reason and returns the results in
 * target order.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatMessage
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.ChatRepository

private suspend fun reportMessages(
        token: String,
        reportTargets: List<ChatMessage>,
        reportReason: MutableState<String>
): List<RemoteResult<Boolean>> {
  // The reason is read and trimmed per message; an empty target list makes no calls.
  val reportResult =
          reportTargets.map { message ->
            ChatRepository.reportMessage(
                    messageId = message.id,
                    reason = reportReason.value.trim(),
                    token = token
            )
          }
  return reportResult
}
