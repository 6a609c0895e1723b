/*
 * Collects BLE notifications for the fragrance cartridge details request and routes each to the
 * view model: successes go to its success handler, errors go to its failure handler, and None is
 * ignored.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.NotificationInfo
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

class FragranceCartridgeDetailsCollector(
    private val model: CarBaseViewModel,
    private val info: NotificationInfo<out Response>,
    private val showFailure: Boolean
) : FlowCollector<Notification> {

    override suspend fun emit(value: Notification) {
        handleNotification(value)
    }

    private suspend fun handleNotification(notification: Notification) {
        when (notification) {
            Notification.None -> {}
            is Notification.Success<*> -> model.onGetFragranceCartridgeDetailsSuccessResponse(notification)
            is Notification.Error -> {
                // the command id is read but not used
                info.command?.cmd
                // The screen state becomes Progress before the failure handler runs, which gets
                // showFailure unchanged along with the error message.
                model._carDiffuserScreenState.update { BLECarDiffuserScreenState.Progress }
                model.onGetFragranceCartridgeDetailsFailureResponse(
                    showFailure,
                    notification.message
                )
            }
        }
    }
}
