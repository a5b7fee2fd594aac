/*
 * Renders one chat message row in a lazy list. It takes the message at index, marks it as the
 * current user's when the sender ids match, and looks up the message it replies to. It then passes
 * selection and reply state, plus remembered callbacks, to MessageBubble.
 */
package com.syrivan.app.feature.chat

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syrivan.app.data.model.ChatMessage

@Composable
fun LazyItemScope.ConversationMessageItem(
    index: Int,
    items: List<ChatMessage>,
    currentUserId: String,
    messages: MutableState<List<ChatMessage>>,
    selectedMessageIds: MutableState<Set<String>>,
    selectionMode: MutableState<Boolean>,
    replyTarget: MutableState<ChatMessage?>
) {
    val message = items[index]
    val mine = message.senderId == currentUserId
    // Null text is parsed as an empty string, and a null replyId leaves replyMessage null.
    val replyId = parseConversationReply(message.text ?: "").replyId
    // The reply is searched in the full messages state, not in items, and stays null when no
    // loaded message has that id.
    val replyMessage = replyId?.let { id -> messages.value.firstOrNull { it.id == id } }
    val selectionModeActive = selectionMode.value
    val selected = selectedMessageIds.value.contains(message.id)
    val onToggleSelection = remember(selectedMessageIds, selectionMode, message) {
        { toggleSelectionAction(message, selectedMessageIds, selectionMode) }
    }
    val onStartSelection = remember(selectionMode, selectedMessageIds, message) {
        { startSelectionAction(message, selectionMode, selectedMessageIds) }
    }
    val onReply = remember(replyTarget, message) {
        { replyAction(message, replyTarget) }
    }
    MessageBubble(
        message = message,
        mine = mine,
        replyMessage = replyMessage,
        selectionModeActive = selectionModeActive,
        selected = selected,
        onToggleSelection = onToggleSelection,
        onStartSelection = onStartSelection,
        onReply = onReply
    )
}
