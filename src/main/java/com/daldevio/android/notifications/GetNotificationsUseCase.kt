/*
 * Wraps the repository's notifications in a single-emission flow: on collection it fetches all
 * notifications, sorts them newest first with NotificationDateComparator, and emits one response.
 * The request values are never read, so a null request is accepted.
 */
package com.daldevio.android.notifications

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.Notification
import com.daldevio.datasources.repositories.NotificationsRepository

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId


/**
 * A Use Case to get notifications from [NotificationsRepository].
 *
 * Notifications are sorted from newest to oldest.
 */
@Factory
class GetNotificationsUseCase(@ScopeId(name = "userSessionId")
    private val notificationsRepository: NotificationsRepository
) : FlowUseCase<GetNotificationsUseCase.GetNotificationsRequest, GetNotificationsUseCase.GetNotificationsResponse>() {
    override fun executeUseCase(
        requestValues: GetNotificationsRequest?
    ): Flow<GetNotificationsResponse> = flow {
        // Flow builders are cold, so the repository is queried only when the flow is collected,
        // and again on every new collection.
        emit(
            GetNotificationsResponse(
            notificationsRepository.getNotifications().sortedWith(NotificationDateComparator())))
    }

    abstract class GetNotificationsRequest : UseCase.RequestValues

    data class GetNotificationsResponse(
        val notifications: List<Notification>
    ) : UseCase.ResponseValues {
        override fun toString(): String = "ResponseValue(notifications=$notifications)"
    }
}
