/*
 * Draws one inbox row as a bordered card. Tapping the card opens the conversation, and the card
 * also holds a separately tappable ad title, pin and delete controls, a last-message preview, an
 * unread badge and a one-letter avatar. It keeps no state of its own: the pin flag, the deletion
 * progress and every tap handler come from the caller. isDeleting turns off the card tap and the
 * pin button and swaps delete for a spinner. conversationCardTime turns the timestamp string into
 * the short label shown at the top.
 */
package com.syrivan.app.feature.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.PushPin
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.syrivan.app.data.model.ChatConversation
import com.syrivan.app.ui.design.SyrivanRadius
import com.syrivan.app.ui.theme.SyrivanBorder
import com.syrivan.app.ui.theme.SyrivanSurface
import com.syrivan.app.ui.theme.SyrivanText
import com.syrivan.app.ui.theme.SyrivanTextTertiary

/**
 * Inbox card: the other user, the ad (tap opens it), the last message, time, unread count, and the
 * pin and delete buttons. While the conversation is being deleted a spinner replaces delete.
 */
@Composable
internal fun ChatProConversationCard(
    conversation: ChatConversation,
    isPinned: Boolean,
    isDeleting: Boolean,
    onClick: () -> Unit,
    onAdClick: () -> Unit,
    onTogglePin: () -> Unit,
    onDelete: () -> Unit,
) {
    // Null or blank names fall back to a fixed label, which also keeps the avatar letter below
    // from being empty.
    val name = conversation.otherUserName?.takeIf { it.isNotBlank() } ?: "کاربر سیریوان"
    // Pinned cards get the soft primary fill and a primary border at 25% alpha; other cards use
    // the plain surface and border colors.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = !isDeleting, onClick = onClick),
        shape = RoundedCornerShape(SyrivanRadius.Large),
        color = if (isPinned) ConversationPrimarySoft else SyrivanSurface,
        border = BorderStroke(1.dp, if (isPinned) ConversationPrimary.copy(alpha = 0.25f) else SyrivanBorder),
    ) {
        // Children are placed from the start edge: controls, then the text column, then the
        // avatar. Under a right-to-left layout that order is mirrored.
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                IconButton(onClick = onTogglePin, enabled = !isDeleting, modifier = Modifier.size(36.dp)) {
                    Icon(
                        imageVector = Icons.Rounded.PushPin,
                        contentDescription = if (isPinned) "برداشتن سنجاق" else "سنجاق گفتگو",
                        tint = if (isPinned) ConversationPrimary else SyrivanTextTertiary,
                        modifier = Modifier.size(19.dp),
                    )
                }
                // The spinner box keeps the 36dp size of the button it replaces, so the control
                // column keeps its size while deleting.
                if (isDeleting) {
                    Box(Modifier.size(36.dp), contentAlignment = Alignment.Center) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            strokeWidth = 2.dp,
                            color = ConversationDanger,
                        )
                    }
                } else {
                    IconButton(onClick = onDelete, modifier = Modifier.size(36.dp)) {
                        Icon(
                            imageVector = Icons.Rounded.Delete,
                            contentDescription = "حذف گفتگو",
                            tint = ConversationDanger,
                            modifier = Modifier.size(19.dp),
                        )
                    }
                }
            }
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives this column all the width left after the fixed-size controls, the
            // spacers and the 46dp avatar.
            Column(
                modifier = Modifier.weight(1f),
                horizontalAlignment = Alignment.End,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = conversationCardTime(conversation.updatedAt),
                        color = ConversationSecondary,
                        fontSize = 9.sp,
                    )
                    // The weighted spacer pushes the time label and the name to opposite ends of
                    // the row.
                    Spacer(Modifier.weight(1f))
                    // Any unread message makes the name heavier than the usual bold.
                    Text(
                        text = name,
                        color = SyrivanText,
                        fontSize = 14.sp,
                        fontWeight = if (conversation.unreadCount > 0) FontWeight.Black else FontWeight.Bold,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                if (!conversation.adTitle.isNullOrBlank()) {
                    Spacer(Modifier.height(3.dp))
                    // This text has its own clickable, so a tap on the ad title calls onAdClick
                    // and not the card's onClick. The title shows only when adTitle is neither
                    // null nor blank.
                    Text(
                        text = "آگهی: ${conversation.adTitle}",
                        modifier = Modifier.clickable(onClick = onAdClick),
                        color = ConversationPrimary,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
                Spacer(Modifier.height(5.dp))
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // A count of zero or less shows no badge. Larger counts are capped, so 150
                    // shows as 99.
                    if (conversation.unreadCount > 0) {
                        Surface(shape = CircleShape, color = ConversationPrimary) {
                            Text(
                                text = conversation.unreadCount.coerceAtMost(99).toString(),
                                modifier = Modifier.padding(horizontal = 7.dp, vertical = 2.dp),
                                color = Color.White,
                                fontSize = 9.sp,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                    }
                    // conversationPreviewText drops a reply marker and replaces an image message
                    // with a label. The fixed placeholder shows when there is no last message, or
                    // when the result is blank, for example a reply marker with no body.
                    Text(
                        text = conversation.lastMessage?.let(::conversationPreviewText)?.takeIf { it.isNotBlank() }
                            ?: "هنوز پیامی ارسال نشده است",
                        modifier = Modifier.weight(1f),
                        color = ConversationSecondary,
                        fontSize = 11.sp,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.End,
                    )
                }
            }
            Spacer(Modifier.width(10.dp))
            Surface(
                modifier = Modifier.size(46.dp),
                shape = CircleShape,
                color = ConversationPrimarySoft,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // take(1) takes the first UTF-16 character of name.
                    Text(
                        text = name.take(1),
                        color = ConversationPrimary,
                        fontSize = 18.sp,
                        fontWeight = FontWeight.Black,
                    )
                }
            }
        }
    }
}

// "yyyy-MM-ddTHH:mm:ss..." becomes "yyyy-MM-dd • HH:mm"; null or blank gives "".
private fun conversationCardTime(value: String?): String {
    if (value.isNullOrBlank()) return ""
    // A value without a T is shown as it is.
    if (!value.contains("T")) return value
    // Only the first T splits the value, and at most five characters of the time are kept.
    // xT13:45:10 gives x • 13:45, while a shorter time such as xT9:5 is kept whole.
    return "${value.substringBefore("T")} • ${value.substringAfter("T").take(5)}"
}
