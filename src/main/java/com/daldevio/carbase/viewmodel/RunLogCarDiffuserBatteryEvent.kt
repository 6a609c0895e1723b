/*
 * Sends a battery batch event for one diffuser through the logging use case and reacts to its
 * result. On success, the diffuser in the response updates the low-fragrance flag and is passed to
 * the mediator notification. Both success and failure are logged at info level.
 */
package com.daldevio.carbase.viewmodel

import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.BatteryBatchEvent
import com.daldevio.carbase.entities.BatteryEventType
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

/**
 * Returns only once the use-case flow completes, since collectLatest suspends until then.
 */
internal suspend fun CarBaseViewModel.runLogCarDiffuserBatteryEvent(
    deviceId: String,
    eventType: BatteryEventType,
    batteryRemaining: Int,
) = logCarDiffuserBatchEventUseCase
    .run(
        requestValue = LogCarDiffuserBatchEventUseCase.Request(
            batchEvent = BatteryBatchEvent(
                deviceId = deviceId,
                eventType = eventType,
                batteryRemaining = batteryRemaining,
            )
        )
    ).collectLatest { result: UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response> ->
        when (result) {
            is InProgress -> {}
            is Value -> {
                // Leaves the low-fragrance flag unchanged when the response has no diffuser or no
                // bay.
                result.responseValues.diffuser
                    ?.bay
                    ?.let { updateDiffuserDetailsDataLowFragrance(it.isFragranceLow) }
                // Runs even when the returned diffuser is null, so the mediator receives it as
                // returned.
                triggerMediatorNotification(result.responseValues.diffuser)
                Timber.i(this, "Logged car diffuser battery event successfully! [$eventType]")
            }

            is Fail -> Timber.i(
                this,
                "Unable to logg car diffuser battery event[$eventType]: ${result.throwable}"
            )
        }
    }
