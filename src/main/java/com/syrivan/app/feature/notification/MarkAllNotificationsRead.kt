package com.syrivan.app.feature.notification

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.syrivan.app.data.model.SyrivanNotification
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.NotificationRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Clears the busy flag on both outcomes. Notifications and the unread count change only after the
 * server confirms success.
 */
private suspend fun markAllNotificationsRead(
    token: String?,
    notifications: MutableState<List<SyrivanNotification>>,
    unreadCount: MutableIntState,
    markingAll: MutableState<Boolean>,
    errorMessage: MutableState<String?>,
) {
    // The repository call runs on the IO dispatcher, and the state writes below run back on the
    // caller's context.
    // A missing token gives the "session not valid" error without a request.
    when (val result = if (token.isNullOrBlank()) RemoteResult.Error("نشست کاربری معتبر نیست") else withContext(Dispatchers.IO) { NotificationRepository.markAllRead(token) }) {
        is RemoteResult.Success -> {
            var updated = notifications.value
            updated = updated.map { notification -> notification.copy(read = true) }
            notifications.value = updated
            unreadCount.intValue = 0
            markingAll.value = false
        }
        is RemoteResult.Error -> {
            // On error the list and count stay as they were.
            markingAll.value = false
            errorMessage.value = result.message
        }
    }
}

/**
 * Blocking: marks every notification of the user read on the server, as a kotlin.Result.
 */
internal fun markAllNotificationsAsRead(token: String): Result<Boolean> =
    when (val result = NotificationRepository.markAllRead(token)) {
        is RemoteResult.Success -> Result.success(result.data)
        is RemoteResult.Error -> Result.failure(IllegalStateException(result.message))
    }
