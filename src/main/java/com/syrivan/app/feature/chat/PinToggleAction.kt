package com.syrivan.app.feature.chat

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatConversation

internal fun readPinnedConversationIds(
    pinnedConversationIds: MutableState<Set<String>>,
): Set<String> {
    return pinnedConversationIds.value
}

// Flips the pinned state of the conversation.
internal class PinToggleAction(
    private val conversation: ChatConversation,
    private val pinnedConversationIdsDelegate: MutableState<Set<String>>,
    private val inboxPreferences: SharedPreferences,
    private val inboxFeedbackIsErrorDelegate: MutableState<Boolean>,
    private val inboxFeedbackDelegate: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The pinned set is read at click time, not at construction. A remembered instance
        // therefore toggles against the current state and passes true when the conversation is not
        // yet pinned.
        setConversationPinned(
            inboxPreferences,
            pinnedConversationIdsDelegate,
            inboxFeedbackIsErrorDelegate,
            inboxFeedbackDelegate,
            conversation.id,
            !readPinnedConversationIds(pinnedConversationIdsDelegate).contains(conversation.id),
        )
    }
}
