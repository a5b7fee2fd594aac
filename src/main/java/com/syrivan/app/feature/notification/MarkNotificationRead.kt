package com.syrivan.app.feature.notification

import com.syrivan.app.data.model.SyrivanNotification
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.NotificationRepository

internal suspend fun markNotificationRead(
    notification: SyrivanNotification,
    token: String?,
): RemoteResult<Boolean> {
    // Without a token, a session error; else the repository result, on the caller's dispatcher.
    if (token.isNullOrBlank()) return RemoteResult.Error("نشست کاربری معتبر نیست")
    return NotificationRepository.markRead(notification.id, token)
}
