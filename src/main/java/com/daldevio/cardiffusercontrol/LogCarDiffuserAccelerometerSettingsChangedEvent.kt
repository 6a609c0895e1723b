/*
 * Builds an accelerometer-settings batch event for one device and sends it through the
 * batch-logging use case. On success, it feeds the returned diffuser data back into the controller
 * and then logs the new settings.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.Value
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.AccelerometerSettingsChangeBatchEvent
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

internal suspend fun CarDiffuserController.logCarDiffuserAccelerometerSettingsChangedEvent(
    deviceId: String,
    sensitivityValue: Int,
    automaticMode: Boolean
) {
    val batchEvent = AccelerometerSettingsChangeBatchEvent(
        deviceId = deviceId,
        sensitivity = sensitivityValue,
        automaticMode = automaticMode)
    // collectLatest cancels the handling of an earlier emission when a newer one arrives, so only
    // the latest response is sure to finish processing.
    logCarDiffuserBatchEventUseCase.run(LogCarDiffuserBatchEventUseCase.Request(batchEvent))
        .collectLatest { response ->
            if (response is Value) {
                processBatchResponseCarDiffuserData(response.responseValues.diffuser)
                Timber.i(this, "Logged new motion sensitivity intensity: $sensitivityValue, is automatic: $automaticMode")
            } else if (response is Fail) {
                Timber.w(this, "Unable to logg the new fan intensity: ${response.throwable}")
            }
        }
}
