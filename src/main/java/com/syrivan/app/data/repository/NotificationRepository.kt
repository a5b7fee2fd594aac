package com.syrivan.app.data.repository

import com.syrivan.app.data.model.NotificationCenterData
import com.syrivan.app.data.remote.RemoteResult
import com.syrivan.app.data.remote.SyrivanNotificationApi

/**
 * Thin pass-through: each call hands the token to SyrivanNotificationApi unchanged and returns its
 * result.
 */
object NotificationRepository {
    fun getNotifications(token: String): RemoteResult<NotificationCenterData> =
        SyrivanNotificationApi.getNotifications(token)

    fun markRead(id: String, token: String): RemoteResult<Boolean> =
        SyrivanNotificationApi.markRead(id, token)

    fun markAllRead(token: String): RemoteResult<Boolean> =
        SyrivanNotificationApi.markAllRead(token)
}
