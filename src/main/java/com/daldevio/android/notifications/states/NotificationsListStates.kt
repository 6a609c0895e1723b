package com.daldevio.android.notifications.states

import com.daldevio.datasources.entity.Notification

/** States of the notifications list that NotificationsViewModel.notificationsListState emits. */
object IdleState

object LoadingState

object EmptyState

class ErrorState(val throwable: Throwable)

class SuccessState(val notifications: List<Notification>)
