/*
 * Renders one notification from the list as a card whose click passes it, with the shared list and
 * unread-count state, to openNotification.
 */
package com.syrivan.app.feature.notification

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.syrivan.app.data.model.SyrivanNotification
import kotlinx.coroutines.CoroutineScope

@Composable
private fun LazyItemScope.NotificationItem(
        items: List<SyrivanNotification>,
        index: Int,
        scope: CoroutineScope,
        onConversationClick: (String) -> Unit,
        onAdClick: (String) -> Unit,
        notifications: MutableState<List<SyrivanNotification>>,
        unreadCount: MutableIntState,
) {
        // The index must lie within items, or this lookup throws.
        val notification = items[index]
    // The click lambda is reused across recompositions until the scope, a callback or the
    // notification changes; the two state holders are not keys.
    val onClick = remember(scope, onConversationClick, onAdClick, notification) {
            { openNotification(scope, onConversationClick, onAdClick, notifications, unreadCount, notification) }
    }
        NotificationCard(
                notification = notification,
                onClick = onClick,
        )
}
