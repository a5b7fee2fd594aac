/*
 * Function object that flips one conversation's pin flag by handing the opposite value to
 * setConversationPinned, along with the shared preferences and states.
 */
package com.syrivan.app.feature.chat

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.ChatConversation

// Flips the pinned state of the conversation.
internal class PinToggleAction(
    private val conversation: ChatConversation,
    private val pinnedConversationIds: MutableState<Set<String>>,
    private val inboxPreferences: SharedPreferences,
    private val inboxFeedbackIsError: MutableState<Boolean>,
    private val inboxFeedback: MutableState<String?>,
) : () -> Unit {
    override fun invoke() {
        // The set is read at call time, not at creation, so a pinned id gives false and an
        // unpinned one gives true.
        setConversationPinned(
            inboxPreferences,
            pinnedConversationIds,
            inboxFeedbackIsError,
            inboxFeedback,
            conversation.id,
            !pinnedConversationIds.value.contains(conversation.id),
        )
    }
}
