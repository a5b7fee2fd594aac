/*
 * Pairs a notification list with an unread count stored beside it, not computed from it.
 */
package com.syrivan.app.data.model

data class NotificationCenterData(
    val notifications: List<SyrivanNotification>,
    val unreadCount: Int,
)
