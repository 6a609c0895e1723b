/*
 * Sends one battery event for a device through the view model's batch use case and reacts to each
 * event the returned flow emits. A success clears or sets the fragrance-low flag only when the
 * result has a bay, always stores the returned result and logs. A failure is only logged.
 */
package unnamed

import com.daldevio.base.logging.i
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.Value
import kotlinx.coroutines.flow.collectLatest
import timber.log.Timber

class BatteryEventLogger(
    private val deviceId: String,
    private val chargingCommand: ChargingCommand,
    private val batteryPercent: Int,
    private val viewModel: CarBaseViewModel
) {
    suspend operator fun invoke() {
        viewModel.getErrorLogUseCase().run(BatchEventUseCase.BatchRequestValues(BatteryEventData(deviceId, chargingCommand, batteryPercent))).apply {
            // collectLatest cancels the handling of an earlier event if a newer one arrives, and
            // invoke returns only after the flow completes.
            collectLatest { event ->
                when (event) {
                    is Value -> {
                        (event.responseValues as BatchEventUseCase.BatchResponseValues).result?.bay?.let {
                            viewModel.setLowFragranceFlag(it.isFragranceLow)
                        }
                        viewModel.saveCarDiffuser((event.responseValues as BatchEventUseCase.BatchResponseValues).result)
                        Timber.i(
                            viewModel,
                            "Logged car diffuser battery event successfully! [$chargingCommand]"
                        )
                    }
                    is Fail -> {
                        Timber.i(
                            viewModel,
                            "Unable to logg car diffuser battery event[$chargingCommand]: ${event.throwable}"
                        )
                    }
                }
            }
        }
    }
}
