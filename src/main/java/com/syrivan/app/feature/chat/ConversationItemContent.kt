/*
 * Builds the inbox row content for a lazy list, plus the quick-reply chip used below the chat
 * input. For each row, the conversation is looked up by index, and its pinned and deleting flags
 * are read from shared states. Each callback is wrapped in a remembered action object, and all of
 * them go to ChatProConversationCard. Toggling a pin writes the shared pinned set, the preferences
 * and the feedback states. Delete only records the conversation as pending, so a confirmation step
 * can follow. A quick-reply chip sends its text only while no message is being sent, no voice is
 * recording and no voice clip is pending.
 */
package com.syrivan.app.feature.chat

import android.content.SharedPreferences
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrivan.app.data.model.ChatConversation

// Row content of the inbox list for the conversation at the given index.
internal fun ConversationItemContent(
    items: List<ChatConversation>,
    onConversationClick: (ChatConversation) -> Unit,
    onAdClick: (String) -> Unit,
    pinnedConversationIds: MutableState<Set<String>>,
    inboxPreferences: SharedPreferences,
    deletingConversationId: MutableState<String?>,
    inboxFeedbackIsError: MutableState<Boolean>,
    inboxFeedback: MutableState<String?>,
    pendingDeleteConversation: MutableState<ChatConversation?>,
): @Composable LazyItemScope.(Int) -> Unit = { index ->
    val conversation = items[index]
    val isPinned = pinnedConversationIds.value.contains(conversation.id)
    val isDeleting = deletingConversationId.value == conversation.id
    val onOpen = remember(onConversationClick, conversation) {
        // The action classes use identity equality, so remembering keeps one instance across
        // recompositions while these keys are equal, and the card gets a stable callback.
        ConversationClickAction(onConversationClick, conversation)
    }
    val onOpenAd = remember(conversation, onAdClick) {
        // One action is kept per conversation and callback; the action itself does nothing when
        // the ad id is blank.
        AdClickAction(conversation, onAdClick)
    }
    val onTogglePin = remember(pinnedConversationIds, inboxPreferences, conversation) {
        // The feedback states are not keys, so replacing only those keeps the old action.
        PinToggleAction(conversation, pinnedConversationIds, inboxPreferences, inboxFeedbackIsError, inboxFeedback)
    }
    val onDelete = remember(conversation) {
        // Keyed on the conversation alone, so the action keeps writing to the
        // pendingDeleteConversation state it was created with.
        DeleteRequestAction(conversation, pendingDeleteConversation)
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

/**
 * Renders items[index] as a rounded, single-line chip that passes its text to onQuickMessage when
 * tapped.
 */
@Composable
fun LazyItemScope.QuickReplyChip(
        index: Int,
        items: List<String>,
        sending: Boolean,
        isRecordingVoice: Boolean,
        hasPendingVoice: Boolean,
        onQuickMessage: (String) -> Unit
) {
  // The index must lie within items, or the list lookup throws.
  val message = items[index]
  // Clipping before clickable keeps the press ripple inside the same rounded 18dp outline that the
  // Surface shape draws.
  Surface(
          modifier =
                  Modifier.clip(RoundedCornerShape(18.dp))
                          .clickable(
                                  enabled =
                                          !sending &&
                                                  !isRecordingVoice &&
                                                  !hasPendingVoice,
                                  onClick = { onQuickMessage(message) }
                          ),
          shape = RoundedCornerShape(18.dp),
          color = ConversationPrimarySoft,
          border = BorderStroke(1.dp, Color(0xFFD7E6FF))
  ) {
    // With maxLines = 1, a long quick reply is cut to a single line rather than making the chip
    // taller.
    Text(
            text = message,
            modifier = Modifier.padding(horizontal = 13.dp, vertical = 9.dp),
            color = ConversationPrimary,
            fontSize = 11.sp,
            maxLines = 1
    )
  }
}
