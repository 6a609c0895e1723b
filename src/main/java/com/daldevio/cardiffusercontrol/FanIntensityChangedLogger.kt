/*
 * Logs a fan intensity change as a batch event through the controller's use case. Each event the
 * resulting flow emits is passed back to the controller together with the intensity.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.FanIntensityChangedBatchEvent
import kotlinx.coroutines.flow.collectLatest

internal class FanIntensityChangedLogger(
    private val deviceId: String,
    private val fanIntensity: Int,
    private val controller: CarDiffuserController
) {
    suspend operator fun invoke() {
        val request = LogCarDiffuserBatchEventUseCase.Request(
            FanIntensityChangedBatchEvent(deviceId = deviceId, fanIntensity = fanIntensity)
        )
        // collectLatest cancels a controller callback that is still running for an earlier event
        // when a newer event arrives.
        controller.logCarDiffuserBatchEventUseCase.run(request)
            .collectLatest { event ->
                controller.logCarDiffuserFanIntensityChangedResult(
                    fanIntensity = fanIntensity,
                    event = event
                )
            }
    }
}
