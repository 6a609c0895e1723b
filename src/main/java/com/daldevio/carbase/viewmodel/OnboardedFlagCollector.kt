/*
 * Forwards each BLE notification about the diffuser's onboarded flag to the view model: successes
 * to its success handler, errors with their message to its failure handler, and None is dropped.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.bleapi.base.entities.Notification
import kotlinx.coroutines.flow.FlowCollector

class OnboardedFlagCollector(private val model: CarBaseViewModel) : FlowCollector<Notification> {

    override suspend fun emit(value: Notification) {
        handleNotification(value)
    }

    private suspend fun handleNotification(notification: Notification) {
        when (notification) {
            Notification.None -> {}
            is Notification.Success<*> -> model.onGetDiffuserOnboardedFlagSuccessResponse(notification)
            is Notification.Error -> model.onGetDiffuserOnboardedFlagFailureResponse(notification.message)
        }
    }
}
