/*
 * Declares suspending calls to list notifications, mark one as read and snooze. The last two
 * report their outcome through Result<Unit>.
 */
package com.daldevio.datasources.repositories

import com.daldevio.datasources.entity.Notification

interface NotificationsRepository {

    suspend fun getNotifications(): List<Notification>

    suspend fun markNotificationAsRead(notificationId: String): Result<Unit>

    suspend fun snoozeNotification(): Result<Unit>

}
