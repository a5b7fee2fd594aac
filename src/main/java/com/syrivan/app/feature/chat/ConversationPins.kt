package com.syrivan.app.feature.chat

import android.content.SharedPreferences
import androidx.compose.runtime.MutableState

// The inbox keeps pinned conversation ids under this key of its SharedPreferences, as a string set.
internal const val PINNED_CONVERSATION_IDS_KEY = "pinned_conversation_ids"

/**
 * Saves the pin (or unpin) of one conversation, then updates the pinned set and the inbox feedback.
 * A failed save leaves the set unchanged and shows an error.
 */
internal fun setConversationPinned(
    inboxPreferences: SharedPreferences,
    pinnedConversationIds: MutableState<Set<String>>,
    inboxFeedbackIsError: MutableState<Boolean>,
    inboxFeedback: MutableState<String?>,
    conversationId: String,
    pinned: Boolean,
) {
    val current = pinnedConversationIds.value
    val updated = if (pinned) current + conversationId else current - conversationId
    val saved = inboxPreferences.edit().putStringSet(PINNED_CONVERSATION_IDS_KEY, updated).commit()
    if (saved) {
        pinnedConversationIds.value = updated
        inboxFeedbackIsError.value = false
        inboxFeedback.value = if (pinned) "گفتگو سنجاق شد." else "سنجاق گفتگو برداشته شد."
    } else {
        inboxFeedbackIsError.value = true
        inboxFeedback.value = "ذخیره سنجاق گفتگو ناموفق بود."
    }
}
