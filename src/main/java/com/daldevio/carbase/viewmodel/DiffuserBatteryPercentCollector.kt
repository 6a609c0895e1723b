/*
 * Collects diffuser battery notifications. Each success is logged as a battery event for the
 * diffuser's MAC address with its colons removed, then passed to the view model as new battery
 * details. Errors are logged against the batch id given at construction.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.bleapi.car.services.NotifyDiffuserBatteryInfo
import com.daldevio.carbase.entities.BatteryEventType
import kotlinx.coroutines.flow.FlowCollector

class DiffuserBatteryPercentCollector(
    private val model: CarBaseViewModel,
    private val batchId: Int,
) : FlowCollector<Notification> {
    override suspend fun emit(value: Notification) {
        when (value) {
            Notification.None -> {}
            is Notification.Success<*> -> {
                // Success responses must be BatteryResponse, otherwise this cast throws.
                val batteryPercent =
                    (value.response as NotifyDiffuserBatteryInfo.BatteryResponse).batteryPercent
                model.logCarDiffuserBatteryEvent(
                    model.diffuserMACAddress.removeColons(),
                    batteryPercent,
                    BatteryEventType.BATTERY,
                )
                // The details are built from the percent alone, with null for the other argument.
                model.updateDiffuserBatteryDetailsData(
                    DiffuserBatteryDetailsData(batteryPercent, null),
                )
            }

            is Notification.Error -> model.logErrorBatchEvent(batchId, value.message)
        }
    }
}
