package com.syrivan.app.feature.chat

import com.syrivan.app.data.model.ChatConversation

// Newest first; conversations without an update time sort as an empty string.
internal fun defaultConversationSort(
    conversations: List<ChatConversation>,
): List<ChatConversation> {
    // Compares raw strings, and the sort is stable, so equal or missing times keep input order.
    return conversations.sortedByDescending { conversation ->
        conversation.updatedAt ?: ""
    }
}
