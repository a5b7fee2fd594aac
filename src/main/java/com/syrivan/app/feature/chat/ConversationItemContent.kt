package com.syrivan.app.feature.chat

import android.content.SharedPreferences
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syrivan.app.data.model.ChatConversation

private fun readDeletingConversationId(
    deletingConversationId: MutableState<String?>,
): String? {
    // Reading the value during composition makes the row recompose when the deleting id changes.
    return deletingConversationId.value
}

// Row content of the inbox list for the conversation at the given index.
internal fun ConversationItemContent(
    items: List<*>,
    onConversationClick: (ChatConversation) -> Unit,
    onAdClick: (String) -> Unit,
    pinnedConversationIdsDelegate: MutableState<Set<String>>,
    inboxPreferences: SharedPreferences,
    deletingConversationIdDelegate: MutableState<String?>,
    inboxFeedbackIsErrorDelegate: MutableState<Boolean>,
    inboxFeedbackDelegate: MutableState<String?>,
    pendingDeleteConversationDelegate: MutableState<ChatConversation?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val conversation = items[index] as ChatConversation
    val isPinned = readPinnedConversationIds(pinnedConversationIdsDelegate).contains(conversation.id)
    val isDeleting = readDeletingConversationId(deletingConversationIdDelegate) == conversation.id
    val onOpen = remember(onConversationClick, conversation) {
        // Remembered so recompositions reuse one action until the callback or the conversation
        // changes.
        ConversationClickAction(onConversationClick, conversation)
    }
    val onOpenAd = remember(conversation, onAdClick) {
        AdClickAction(conversation, onAdClick)
    }
    val onTogglePin = remember(pinnedConversationIdsDelegate, inboxPreferences, conversation) {
        // The feedback delegates are not keys, so replacing only those keeps the old action.
        PinToggleAction(conversation, pinnedConversationIdsDelegate, inboxPreferences, inboxFeedbackIsErrorDelegate, inboxFeedbackDelegate)
    }
    val onDelete = remember(conversation) {
        // Keyed on the conversation only, so a replaced pending-delete state holder is not picked
        // up.
        DeleteRequestAction(conversation, pendingDeleteConversationDelegate)
    }
    ChatProConversationCard(
        conversation,
        isPinned,
        isDeleting,
        onOpen,
        onOpenAd,
        onTogglePin,
        onDelete,
    )
}
