/*
 * Sends the new diffuser name through the controller's error-log use case as a batch event and
 * maps each emitted result to the screen. InProgress shows the progress state, Value logs and
 * shows the claim-succeeded state, and Fail logs a warning and shows the claim-failed state.
 */
package unnamed

import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import kotlinx.coroutines.flow.collectLatest

class RenameDiffuserLauncher(
    private val deviceId: String,
    private val diffuserName: String,
    private val controller: CarDiffuserController) {

    suspend operator fun invoke() {
        // collectLatest drops work for an older result once a newer one arrives; a result of any
        // other type matches no branch and leaves the screen unchanged.
        controller.errorLogUseCase.run(
            BatchEventUseCase.BatchRequestValues(UpdateCarDiffuserNameBatchEvent(deviceId = deviceId, diffuserName = diffuserName))
        ).collectLatest { result ->
            when (result) {
                is InProgress -> controller.setScreenState(BLECarDiffuserScreenState.Progress)
                is Value -> {
                    AppLogger2.logger.i(controller,"Update Car Diffuser Name was successful!")
                    controller.showClaimSucceeded()
                }
                is Fail -> {
                    AppLogger2.logger.w(controller,"Update Car Diffuser Name failed: " + result.throwable)
                    controller.showClaimFailed()
                }
            }
        }
    }
}
