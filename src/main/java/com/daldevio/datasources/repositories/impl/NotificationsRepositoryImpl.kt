/*
 * Backs the notifications repository without any data source. Fetching waits, then yields nothing.
 * Marking as read succeeds or fails at random. Snoozing always succeeds.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.datasources.entity.Notification
import com.daldevio.datasources.entity.NotificationNotFoundException
import com.daldevio.datasources.repositories.NotificationsRepository
import kotlinx.coroutines.delay
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import kotlin.random.Random
import kotlin.random.nextLong

@Scope(name = "userSession")
@Scoped(binds = [NotificationsRepository::class])
class NotificationsRepositoryImpl() : NotificationsRepository {

    override suspend fun getNotifications(): List<Notification> {
        // Waits a random 2 to 5 seconds (both ends inclusive), then always returns an empty list.
        delay(Random.nextLong(2000L..5000L))
        return emptyList()
    }

    override suspend fun markNotificationAsRead(notificationId: String): Result<Unit> {
        // Each call has an even chance either way. The notificationId is never consulted, so the
        // same id can succeed once and fail on the next call.
        return if (Random.nextBoolean()) {
            Result.success(Unit)
        } else {
            Result.failure(NotificationNotFoundException())
        }
    }

    override suspend fun snoozeNotification(): Result<Unit> {
        return Result.success(Unit)
    }
}
