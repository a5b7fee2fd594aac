package com.syrivan.app.feature.notification

import com.syrivan.app.data.model.SyrivanNotification
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.repository.NotificationRepository

private suspend fun markNotificationRead(
    notification: SyrivanNotification,
    token: String?,
): RemoteResult<Boolean> {
    // Returns the repository result unchanged, on the caller's dispatcher.
    return NotificationRepository.markRead(notification.id, token)
}
