package com.syrivan.app.feature.notification

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.syrivan.app.core.session.SessionManager
import com.syrivan.app.data.model.SyrivanNotification
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Marks an unread notification read (server, then the local list and count), then opens its
 * conversation, or else its ad. Without a token it still opens but marks nothing.
 */
internal fun openNotification(
    scope: CoroutineScope,
    onConversationClick: (String) -> Unit,
    onAdClick: (String) -> Unit,
    notifications: MutableState<List<SyrivanNotification>>,
    unreadCount: MutableIntState,
    notification: SyrivanNotification,
) {
    val token = SessionManager.token()
    scope.launch {
        if (!notification.read && !token.isNullOrBlank()) {
            withContext(Dispatchers.IO) { markNotificationRead(notification, token) }
            notifications.value = notifications.value.map {
                if (it.id == notification.id) it.copy(read = true) else it
            }
            unreadCount.intValue = (unreadCount.intValue - 1).coerceAtLeast(0)
        }
        when {
            !notification.conversationId.isNullOrBlank() -> onConversationClick(notification.conversationId)
            !notification.adId.isNullOrBlank() -> onAdClick(notification.adId)
        }
    }
}
