/*
 * Logs a LED brightness change as a batch event and hands each emitted event to a
 * LedBrightnessResponseHandler built for this brightness.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.LedBrightnessChangedBatchEvent
import kotlinx.coroutines.flow.collectLatest

internal class LedBrightnessChangedLogger(
    private val deviceId: String,
    private val ledBrightness: Int,
    private val controller: CarDiffuserController
) {
    suspend operator fun invoke() {
        val request = LogCarDiffuserBatchEventUseCase.Request(
            LedBrightnessChangedBatchEvent(deviceId = deviceId, ledBrightness = ledBrightness)
        )
        // One handler is created per call. collectLatest cancels its handling of an older event
        // when a newer one arrives.
        controller.logCarDiffuserBatchEventUseCase.run(request)
            .collectLatest(LedBrightnessResponseHandler(controller, ledBrightness)::handle)
    }
}
