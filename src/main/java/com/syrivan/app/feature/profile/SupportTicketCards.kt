package com.syrivan.app.feature.profile

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AttachFile
import androidx.compose.material.icons.rounded.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syrivan.app.ui.components.SyrivanRemoteImage
import com.syrivan.app.ui.theme.SyrivanSuccess

/**
 * One ticket of the support list: subject, status, category, the last message's preview, message
 * count and time. A tap opens the ticket; the menu button makes it the action target.
 */
@Composable
internal fun SupportTicketCard(
    ticket: SupportTicketUi,
    onOpenTicket: () -> Unit,
    onTicketAction: () -> Unit,
) {
    Surface(
        onClick = onOpenTicket,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(18.dp),
        color = ASurface,
        border = BorderStroke(1.dp, ABorder)
    ) {
        Column(modifier = Modifier.padding(start = 14.dp, end = 4.dp, top = 8.dp, bottom = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    ticket.subject,
                    color = AText,
                    fontWeight = FontWeight.Bold,
                    fontSize = 14.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f)
                )
                IconButton(onClick = onTicketAction) {
                    Icon(Icons.Rounded.MoreVert, contentDescription = "عملیات تیکت", tint = ASecondary)
                }
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                val (statusText, statusColor) = supportTicketStatus(ticket.status)
                SupportChip(statusText, statusColor)
                SupportChip(supportTicketCategory(ticket.category), ASecondary)
                if (ticket.priority.isNotBlank() && !ticket.priority.equals("NORMAL", ignoreCase = true)) {
                    SupportChip(if (ticket.priority.equals("HIGH", ignoreCase = true)) "فوری" else ticket.priority, ADanger)
                }
            }
            if (ticket.preview.isNotBlank()) {
                Text(
                    ticket.preview,
                    color = ASecondary,
                    fontSize = 12.sp,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 8.dp, end = 10.dp)
                )
            }
            Text(
                listOf("${ticket.messageCount} پیام", supportTime(ticket.lastMessageAt)).filter { it.isNotBlank() }.joinToString(" • "),
                color = ASecondary,
                fontSize = 10.sp,
                modifier = Modifier.padding(top = 6.dp)
            )
        }
    }
}

/**
 * One message of a ticket: the user's own on one side in the primary colour, the support team's on
 * the other with the staff name. An image attachment is shown; any other attachment opens by tap.
 */
@Composable
internal fun SupportMessageBubble(message: SupportMessageUi) {
    val mine = message.senderType.equals("USER", ignoreCase = true)
    val uriHandler = LocalUriHandler.current
    val textColor = if (mine) Color.White else AText
    val secondaryColor = if (mine) Color.White.copy(alpha = 0.75f) else ASecondary
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 4.dp, vertical = 2.dp),
        horizontalArrangement = if (mine) Arrangement.Absolute.Right else Arrangement.Absolute.Left
    ) {
        Surface(
            modifier = Modifier.widthIn(max = 290.dp),
            shape = RoundedCornerShape(18.dp),
            color = if (mine) APrimary else ASurface,
            border = if (mine) null else BorderStroke(1.dp, ABorder)
        ) {
            Column(
                modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp),
                verticalArrangement = Arrangement.spacedBy(4.dp)
            ) {
                if (!mine) {
                    Text(message.adminName.ifBlank { "پشتیبانی" }, color = APrimary, fontWeight = FontWeight.Bold, fontSize = 11.sp)
                }
                if (message.attachmentUrl.isNotBlank()) {
                    if (message.attachmentMime.startsWith("image/")) {
                        SyrivanRemoteImage(
                            imagePath = message.attachmentUrl,
                            contentDescription = message.attachmentName.ifBlank { null },
                            modifier = Modifier
                                .size(width = 220.dp, height = 160.dp)
                                .clip(RoundedCornerShape(12.dp))
                                .clickable { runCatching { uriHandler.openUri(message.attachmentUrl) } }
                        )
                    } else {
                        Row(
                            modifier = Modifier.clickable { runCatching { uriHandler.openUri(message.attachmentUrl) } },
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.spacedBy(4.dp)
                        ) {
                            Icon(Icons.Rounded.AttachFile, contentDescription = null, tint = textColor, modifier = Modifier.size(16.dp))
                            Text(
                                message.attachmentName.ifBlank { "فایل پیوست" },
                                color = textColor,
                                fontSize = 12.sp,
                                maxLines = 1,
                                overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
                if (message.body.isNotBlank()) {
                    Text(message.body, color = textColor, fontSize = 13.sp, lineHeight = 20.sp)
                }
                Text(supportTime(message.createdAt), color = secondaryColor, fontSize = 9.sp)
            }
        }
    }
}

@Composable
private fun SupportChip(text: String, color: Color) {
    Surface(shape = RoundedCornerShape(100.dp), color = color.copy(alpha = 0.1f)) {
        Text(
            text,
            color = color,
            fontSize = 10.sp,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp)
        )
    }
}

internal fun supportTicketStatus(status: String): Pair<String, Color> = when (status.uppercase()) {
    "OPEN" -> "باز" to APrimary
    "ANSWERED" -> "پاسخ داده شد" to SyrivanSuccess
    "CLOSED" -> "بسته شده" to ASecondary
    else -> status to ASecondary
}

private fun supportTicketCategory(category: String): String =
    if (category.isBlank()) "عمومی" else ticketCategories.find { it.first.equals(category, ignoreCase = true) }?.second ?: category

/**
 * An ISO timestamp as "yyyy-MM-dd • HH:mm"; blank input gives an empty text.
 */
private fun supportTime(value: String): String {
    if (value.isBlank()) return ""
    if (!value.contains("T")) return value
    return "${value.substringBefore("T")} • ${value.substringAfter("T").take(5)}"
}
