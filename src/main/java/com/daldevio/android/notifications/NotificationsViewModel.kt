/*
 * Loads the user's notifications through a use case taken from the user-session scope and exposes
 * the result as a state flow for the UI to observe. Construction calls refresh. Refresh runs on
 * the IO dispatcher, sets the refreshing flag, then turns each progress, value or failure event
 * from the use case into a loading, empty, success or error state. The refreshing flag returns to
 * false after every event. A tap logs an analytics event carrying the notification title.
 */
package com.daldevio.android.notifications

import android.app.Application
import com.daldevio.base.analytics.NotificationTapped
import com.daldevio.base.analytics.ScreenEvents.NotificationCenterScreenEvent
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.Notification
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.annotation.KoinViewModel
import timber.log.Timber
import com.daldevio.android.notifications.states.EmptyState
import com.daldevio.android.notifications.states.ErrorState
import com.daldevio.android.notifications.states.IdleState
import com.daldevio.android.notifications.states.LoadingState
import com.daldevio.android.notifications.states.SuccessState

@KoinViewModel
class NotificationsViewModel(application: Application
) : BaseViewModel(application), Loggable {

    /**
     * Typed as Any, so observers must check which state object arrived. It holds IdleState until
     * the use case sends its first event.
     */
    private val _notificationsListState = MutableStateFlow<Any>(IdleState)
    val notificationsListState: StateFlow<Any> = _notificationsListState

    private val _isRefreshing = MutableStateFlow(false)
    val isRefreshing = _isRefreshing.asStateFlow()

    private val analyticsScreen = NotificationCenterScreenEvent()

    /**
     * Koin's inject is lazy, so the use case is resolved from the session scope on first access
     * inside refresh, not when the view model is built.
     */
    private val getNotificationsUseCase: GetNotificationsUseCase by UserSessionScope.getOrCreateScope()
        .inject<GetNotificationsUseCase>()

    init {
        refresh()
    }

    fun refresh() {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            _isRefreshing.emit(true)
            // collectLatest cancels handling of the previous event if a newer one arrives before
            // that handling finishes.
            getNotificationsUseCase.run().collectLatest { event ->
                when (event) {
                    is InProgress ->
                        onGetNotificationsInProgress()
                    is Value ->
                        onGetNotificationsSuccess(event.responseValues.notifications)
                    is Fail ->
                        onGetNotificationsFailure(event.throwable)
                }
                // Runs after every event, including InProgress, so the flag is already false once
                // the first event has been handled.
                _isRefreshing.emit(false)
            }
        }
    }

    private suspend fun onGetNotificationsFailure(throwable: Throwable) {
        _notificationsListState.emit(ErrorState(throwable))
    }

    private suspend fun onGetNotificationsInProgress() {
        _notificationsListState.emit(LoadingState)
    }

    private suspend fun onGetNotificationsSuccess(notifications: List<Notification>) {
        // An empty list becomes EmptyState rather than a SuccessState with zero items, which lets
        // observers tell "no notifications" apart from loaded data.
        if (notifications.isEmpty()) {
            _notificationsListState.emit(EmptyState)
            return
        }

        _notificationsListState.emit(SuccessState(notifications))
    }

    fun onNotificationClick(notification: Notification) {
        logEvent(NotificationTapped(analyticsScreen, notification.title))
        Timber.d("Notification Clicked")
    }

    fun markNotificationAsRead(notification: Notification) {
        Timber.d("Mark Notification as READ")
    }

    fun markNotificationAsUnread(notification: Notification) {
        Timber.d("Mark Notification as UNREAD")
    }

    fun snoozeNotification(notification: Notification) {
        Timber.d("SNOOZE Notification")
    }

    fun customAction(notification: Notification) {
        Timber.d("Notification CUSTOM ACTION")
    }
}
