/*
 * State changes for message selection and reply, each written straight into MutableState holders
 * owned by the caller, so the screen recomposes from the new values. The three action functions
 * build the matching action object and invoke it at once, which lets bubble callbacks pass only
 * the message.
 */
package com.syrivan.app.feature.chat

import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatMessage

internal fun setReplyTarget(replyTarget: MutableState<ChatMessage?>, message: ChatMessage) {
    replyTarget.value = message
}

// Selection mode starts with only this message selected.
internal fun startMessageSelection(
    selectionMode: MutableState<Boolean>,
    selectedMessageIds: MutableState<Set<String>>,
    initialMessageId: String,
) {
    selectionMode.value = true
    // Replaces any earlier selection instead of adding to it.
    selectedMessageIds.value = setOf(initialMessageId)
}

// Adds or removes the id; unselecting the last message leaves selection mode.
internal fun toggleMessageSelection(
    selectedMessageIds: MutableState<Set<String>>,
    selectionMode: MutableState<Boolean>,
    messageId: String,
) {
    val current = selectedMessageIds.value
    // A new set is built rather than mutated, so assigning it is seen as a state change.
    val updated = if (messageId in current) current - messageId else current + messageId
    selectedMessageIds.value = updated
    if (updated.isEmpty()) selectionMode.value = false
}

internal fun toggleSelectionAction(
    message: ChatMessage,
    selectedMessageIds: MutableState<Set<String>>,
    selectionMode: MutableState<Boolean>,
) {
    ToggleMessageSelectionAction(message, selectedMessageIds, selectionMode).invoke()
}

internal fun startSelectionAction(
    message: ChatMessage,
    selectionMode: MutableState<Boolean>,
    selectedMessageIds: MutableState<Set<String>>,
) {
    StartMessageSelectionAction(message, selectionMode, selectedMessageIds).invoke()
}

internal fun replyAction(message: ChatMessage, replyTarget: MutableState<ChatMessage?>) {
    SetReplyTargetAction(message, replyTarget).invoke()
}
