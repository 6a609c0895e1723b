package com.daldevio.carbase.viewmodel

import com.daldevio.bleapi.base.entities.Notification
import kotlinx.coroutines.flow.FlowCollector

/**
 * FlowCollector that forwards battery info notifications to the view model.
 */
class BatteryInfoCollector(private val model: CarBaseViewModel): FlowCollector<Notification> {
    /**
     * Passes a battery info notification to the view model's handler
     */
    suspend fun collectBatteryInfoNotification(notification: Notification) {
        model.handleBatteryInfoNotification(notification)
    }

    /**
     * FlowCollector implementation to delegate to the specific handler function
     */
    override suspend fun emit(value: Notification) {
        // Every notification, success or error, is forwarded unfiltered. All handling is in the
        // view model.
        collectBatteryInfoNotification(value)
    }
}
