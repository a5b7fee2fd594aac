/*
 * Returns the recent ad IDs that RecentAdHistory holds for userId, unchanged.
 */
package com.syrivan.app.feature.profile

import android.content.Context

import com.syrivan.app.data.local.RecentAdHistory

internal suspend fun recentAdIds(
    context: Context,
    userId: String
): List<String> {
    return RecentAdHistory.recentIds(context, userId)
}
