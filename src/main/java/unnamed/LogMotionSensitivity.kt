/*
 * Records an accelerometer-settings change by running the controller's error-log use case with a
 * batch event built from device id, sensitivity and automatic flag. It then reacts to each emitted
 * result: a Value shows the returned diffuser and logs the new settings, a Fail logs a warning,
 * and anything else is ignored.
 */
package unnamed

import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.collectLatest

class LogMotionSensitivity(
    private val deviceId: String,
    private val sensitivity: Int,
    private val automaticMode: Boolean,
    private val controller: CarDiffuserController
) {
    suspend operator fun invoke() {
        // collectLatest cancels handling of an earlier result as soon as a newer one is emitted.
        controller.errorLogUseCase.run(BatchEventUseCase.BatchRequestValues(AccelerometerSettingsChangeBatchEvent(
            deviceId = deviceId,
            sensitivity = sensitivity,
            automaticMode = automaticMode
        ))).collectLatest { result ->
            when (result) {
                is Value -> {
                    controller.showCarDiffuser((result.responseValues as BatchEventUseCase.BatchResponseValues).result)
                    AppLogger2.logger.i(controller,"Logged new motion sensitivity intensity: $sensitivity, is automatic: $automaticMode")
                }
                is Fail -> AppLogger2.logger.w(controller,"Unable to logg the new fan intensity: " + result.throwable)
                else -> Unit
            }
        }
    }
}
