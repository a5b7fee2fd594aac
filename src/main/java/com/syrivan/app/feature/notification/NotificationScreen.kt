/*
 * Shows the signed-in user's notification list, keeps it fresh by polling, and lets the user mark
 * items read and open the linked conversation or ad. NotificationScreen owns every piece of
 * mutable state and all network calls. The header, card, empty and error composables only draw
 * what they are given and report taps back through callbacks. A single LaunchedEffect does an
 * initial visible load and then reloads quietly every 8 seconds. Bumping refreshKey cancels that
 * loop and starts it again from a fresh visible load. The mark-read actions update the local list
 * and unread count directly instead of fetching again.
 */
package com.syrivan.app.feature.notification

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.SyrivanNotification
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.NotificationRepository

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared palette for every composable in this file: unread cards use the soft primary fill with a
 * tinted border, and read cards use plain white with the neutral border.
 */
private val NotificationBackground = Color(0xFFF7F8FA)
private val NotificationSurface = Color.White
private val NotificationPrimary = Color(0xFF2463EB)
private val NotificationPrimarySoft = Color(0xFFEEF4FF)
private val NotificationText = Color(0xFF121826)
private val NotificationSecondary = Color(0xFF737986)
private val NotificationBorder = Color(0xFFE7E9EE)

@Composable
fun NotificationScreen(
    onBack: () -> Unit,
    onConversationClick: (String) -> Unit = {},
    onAdClick: (String) -> Unit = {}
) {
    BackHandler { onBack() }

    val scope = rememberCoroutineScope()
    // These states live only as long as the screen stays in composition. The poll loop and the
    // click handlers write to them, and the layout below reads them.
    val notifications = remember { mutableStateOf<List<SyrivanNotification>>(emptyList()) }
    val unreadCount = remember { mutableIntStateOf(0) }
    val loading = remember { mutableStateOf(true) }
    val markingAll = remember { mutableStateOf(false) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // The counter's value has no meaning of its own. It exists only as the LaunchedEffect key, so
    // each increment from refresh or retry restarts loading.
    val refreshKey = remember { mutableIntStateOf(0) }

    // A new key cancels the running effect, which also ends its while loop, and launches a fresh
    // one that starts with a visible load.
    LaunchedEffect(refreshKey.intValue) {
        // showLoading separates user-visible loads from background polls. Only a visible load
        // turns on the spinner or shows a failure message.
        suspend fun load(showLoading: Boolean) {
            val token = SessionManager.token()
            // Without a token, no request is made. The spinner is cleared and a sign-in message is
            // set, and every later poll sets that message again.
            if (token.isNullOrBlank()) {
                loading.value = false
                errorMessage.value = "برای مشاهده اعلان‌ها وارد حساب شوید."
                return
            }
            if (showLoading) loading.value = true
            // The repository call runs on the IO dispatcher. The result is then handled back on
            // the effect's own context, where the Compose state is written.
            val result = withContext(Dispatchers.IO) {
                NotificationRepository.getNotifications(token)
            }
            when (result) {
                is RemoteResult.Success -> {
                    // A successful load replaces the whole list and sets unreadCount from the
                    // server. It also clears any earlier error, so a quiet poll that succeeds can
                    // swap an error screen back to the list.
                    notifications.value = result.data.notifications
                    unreadCount.intValue = result.data.unreadCount
                    errorMessage.value = null
                }
                is RemoteResult.Error -> if (showLoading) errorMessage.value = result.message
            }
            // The spinner is cleared on both success and error, so a failed visible load ends on
            // the error view rather than spinning forever.
            loading.value = false
        }

        load(showLoading = true)
        // Poll quietly every 8 seconds while the screen is active.
        while (isActive) {
            // delay suspends cancellably, so leaving the screen or bumping refreshKey stops
            // polling even during the 8-second wait.
            delay(8_000)
            load(showLoading = false)
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(NotificationBackground)
    ) {
        NotificationHeader(
            unreadCount = unreadCount.intValue,
            markingAll = markingAll.value,
            onBack = onBack,
            onRefresh = { refreshKey.intValue++ },
            onMarkAllRead = {
                if (unreadCount.intValue == 0 || markingAll.value) return@NotificationHeader
                val token = SessionManager.token()
                if (token.isNullOrBlank()) {
                    errorMessage.value = "نشست کاربری معتبر نیست."
                    return@NotificationHeader
                }
                markingAll.value = true
                scope.launch {
                    // The outcome is checked with isFailure. On success every local item is copied
                    // with read = true and the count is set to 0, so the list updates without
                    // another request.
                    val result = withContext(Dispatchers.IO) { markAllNotificationsAsRead(token) }
                    markingAll.value = false
                    if (result.isFailure) {
                        errorMessage.value = "علامت‌گذاری اعلان‌ها ناموفق بود."
                    } else {
                        notifications.value = notifications.value.map { it.copy(read = true) }
                        unreadCount.intValue = 0
                    }
                }
            }
        )

        // Branch order sets precedence: spinner, then error, then empty state, then the list. An
        // error message therefore hides the list even when older items are still held.
        when {
            loading.value -> {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator(color = NotificationPrimary)
                }
            }
            errorMessage.value != null -> {
                NotificationError(
                    message = errorMessage.value ?: "خطای نامشخص",
                    onRetry = { refreshKey.intValue++ }
                )
            }
            notifications.value.isEmpty() -> NotificationEmpty()
            else -> {
                val list = notifications.value
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 16.dp, end = 16.dp, top = 10.dp, bottom = 30.dp),
                    verticalArrangement = Arrangement.spacedBy(9.dp)
                ) {
                    // Items are keyed by id, so each id must be unique within the list, because
                    // LazyColumn does not accept duplicate keys. The lambda captures this snapshot
                    // of the list, not later updates.
                    items(list.size, key = { list[it].id }) { index ->
                        val item = list[index]
                        NotificationCard(item) {
                            // The token is read at tap time, before the coroutine starts, so the
                            // check below uses the session as it was when the card was tapped.
                            val token = SessionManager.token()
                            scope.launch {
                                // Only unread items with a token are marked. The local copy is
                                // flipped to read, and the count is lowered but floored at zero,
                                // so 1 becomes 0 and 0 stays 0.
                                if (!item.read && !token.isNullOrBlank()) {
                                    withContext(Dispatchers.IO) { markNotificationRead(item, token) }
                                    notifications.value = notifications.value.map {
                                        if (it.id == item.id) it.copy(read = true) else it
                                    }
                                    unreadCount.intValue = (unreadCount.intValue - 1).coerceAtLeast(0)
                                }
                                when {
                                    !item.conversationId.isNullOrBlank() -> onConversationClick(item.conversationId)
                                    !item.adId.isNullOrBlank() -> onAdClick(item.adId)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws the top bar with back and refresh buttons, the title with an unread badge, and the
 * mark-all button. It holds no state and only forwards taps to the caller's callbacks.
 */
@Composable
private fun NotificationHeader(
    unreadCount: Int,
    markingAll: Boolean,
    onBack: () -> Unit,
    onRefresh: () -> Unit,
    onMarkAllRead: () -> Unit
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        color = NotificationSurface,
        shadowElevation = 1.dp
    ) {
        Column(Modifier.padding(horizontal = 15.dp, vertical = 12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Surface(
                    modifier = Modifier.size(42.dp).clickable(onClick = onBack),
                    shape = CircleShape,
                    color = NotificationPrimarySoft
                ) { Box(contentAlignment = Alignment.Center) { Text("‹", color = NotificationPrimary, fontSize = 22.sp) } }
                Spacer(Modifier.width(8.dp))
                Surface(
                    modifier = Modifier.size(42.dp).clickable(onClick = onRefresh),
                    shape = CircleShape,
                    color = NotificationPrimarySoft
                ) { Box(contentAlignment = Alignment.Center) { Text("↻", color = NotificationPrimary, fontSize = 18.sp) } }
                Spacer(Modifier.weight(1f))
                Column(horizontalAlignment = Alignment.End) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // The badge appears only for a positive count and is capped for display,
                        // so 150 unread shows as "99".
                        if (unreadCount > 0) {
                            Surface(shape = CircleShape, color = NotificationPrimary) {
                                Text(
                                    unreadCount.coerceAtMost(99).toString(),
                                    modifier = Modifier.padding(horizontal = 7.dp, vertical = 3.dp),
                                    color = Color.White,
                                    fontWeight = FontWeight.Bold,
                                    fontSize = 9.sp
                                )
                            }
                            Spacer(Modifier.width(7.dp))
                        }
                        Text("اعلان‌ها", color = NotificationText, fontSize = 21.sp, fontWeight = FontWeight.Black)
                    }
                    Text("مرکز اعلان‌های تاویکسو", color = NotificationSecondary, fontSize = 10.sp)
                }
            }
            // The mark-all button shows only while something is unread. While marking, it is
            // disabled and shows a small spinner ahead of its label.
            if (unreadCount > 0) {
                Spacer(Modifier.height(6.dp))
                TextButton(onClick = onMarkAllRead, modifier = Modifier.align(Alignment.End), enabled = !markingAll) {
                    if (markingAll) CircularProgressIndicator(Modifier.size(16.dp), strokeWidth = 2.dp)
                    if (markingAll) Spacer(Modifier.width(6.dp))
                    Text("علامت‌گذاری همه به‌عنوان خوانده‌شده", fontSize = 10.sp)
                }
            }
        }
    }
}

/**
 * Draws one notification. The read flag changes the card fill, border tint, title weight, the
 * colours of the icon circle and whether the small dot is shown. The whole card is one click
 * target.
 */
@Composable
internal fun NotificationCard(
    notification: SyrivanNotification,
    onClick: () -> Unit
) {
    val cardShape = RoundedCornerShape(19.dp)
    val border = BorderStroke(1.dp, if (notification.read) NotificationBorder else NotificationPrimary.copy(alpha = 0.18f))
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = cardShape,
        color = if (notification.read) NotificationSurface else NotificationPrimarySoft,
        border = border
    ) {
        Row(Modifier.padding(14.dp), verticalAlignment = Alignment.Top) {
            // The icon circle reverses the card's colours, white on an unread card and soft
            // primary on a read one, so it stays visible against either fill.
            Surface(
                modifier = Modifier.size(46.dp),
                shape = CircleShape,
                color = if (notification.read) NotificationPrimarySoft else NotificationSurface
            ) { Box(contentAlignment = Alignment.Center) { Text(notificationIcon(notification.type), fontSize = 19.sp) } }
            Spacer(Modifier.width(11.dp))
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.End) {
                // The time sits at the start of the row, and the title takes three times the
                // spacer's weight, so a long title pushes into the gap and is cut to two lines
                // instead of overlapping the time.
                Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                    Text(notificationTime(notification.createdAt), color = NotificationSecondary, fontSize = 8.sp)
                    Spacer(Modifier.weight(1f))
                    Text(
                        notification.title,
                        modifier = Modifier.weight(3f),
                        color = NotificationText,
                        fontSize = 13.sp,
                        fontWeight = if (notification.read) FontWeight.Bold else FontWeight.Black,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.End
                    )
                    if (!notification.read) {
                        Spacer(Modifier.width(6.dp))
                        Surface(modifier = Modifier.size(8.dp), shape = CircleShape, color = NotificationPrimary) {}
                    }
                }
                // The body is skipped when blank, together with its spacer, so cards without text
                // stay compact.
                if (notification.body.isNotBlank()) {
                    Spacer(Modifier.height(6.dp))
                    Text(
                        notification.body,
                        modifier = Modifier.fillMaxWidth(),
                        color = NotificationSecondary,
                        fontSize = 11.sp,
                        lineHeight = 18.sp,
                        maxLines = 4,
                        overflow = TextOverflow.Ellipsis,
                        textAlign = TextAlign.End
                    )
                }
                // The open-conversation hint follows the same non-blank conversationId check that
                // the screen's click handler uses to navigate.
                if (!notification.conversationId.isNullOrBlank()) {
                    Spacer(Modifier.height(7.dp))
                    Text("باز کردن گفتگو ←", color = NotificationPrimary, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
private fun NotificationEmpty() {
    Box(Modifier.fillMaxSize().padding(28.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("🔔", fontSize = 40.sp)
            Spacer(Modifier.height(12.dp))
            Text("اعلان جدیدی ندارید", color = NotificationText, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(5.dp))
            Text("پیام‌ها و رویدادهای مهم تاویکسو اینجا نمایش داده می‌شوند.", color = NotificationSecondary, fontSize = 11.sp, textAlign = TextAlign.Center)
        }
    }
}

@Composable
private fun NotificationError(message: String, onRetry: () -> Unit) {
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text("دریافت اعلان‌ها انجام نشد", color = NotificationText, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(message, color = NotificationSecondary, fontSize = 11.sp, textAlign = TextAlign.Center)
            Spacer(Modifier.height(12.dp))
            Button(onClick = onRetry, colors = ButtonDefaults.buttonColors(containerColor = NotificationPrimary)) { Text("تلاش دوباره") }
        }
    }
}

/**
 * Types are uppercased before matching, so the match ignores case. Any type not listed, including
 * an empty one, gets the fallback symbol.
 */
private fun notificationIcon(type: String) = when (type.uppercase()) {
    "AD_APPROVED", "AD_ACTIVE" -> "✓"
    "AD_REJECTED" -> "!"
    "CHAT_MESSAGE" -> "✉"
    "ADMIN_MESSAGE" -> "◆"
    else -> "●"
}

/**
 * Splits a timestamp at the first "T" into a date and time. "YYYY-MM-DDThh:mm:ss" becomes
 * "YYYY-MM-DD • hh:mm", and null or blank input gives an empty string.
 */
private fun notificationTime(value: String?): String {
    if (value.isNullOrBlank()) return ""
    return try {
        // When there is no "T", both substring calls return the whole input, so "abcdefg" becomes
        // "abcdefg • abcde".
        val date = value.substringBefore("T")
        val time = value.substringAfter("T").take(5)
        "$date • $time"
    } catch (_: Exception) { "" }
}
