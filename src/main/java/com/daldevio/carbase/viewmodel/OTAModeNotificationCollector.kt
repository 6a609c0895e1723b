/*
 * Collects BLE notifications and reacts only to errors, logging each Error's message through
 * logErrorBatchEvent with the cmd and flag given at construction; None and Success emissions do
 * nothing.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.bleapi.base.entities.Notification
import kotlinx.coroutines.flow.FlowCollector

class OTAModeNotificationCollector(
    private val viewModel: CarBaseViewModel,
    private val cmd: Int,
    private val flag: Boolean
) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        when (value) {
            Notification.None -> {}
            is Notification.Success<*> -> {
            }
            is Notification.Error -> {
                val errorMessage = value.message
                viewModel.logErrorBatchEvent(cmd, errorMessage, flag)
            }
        }
    }
}
