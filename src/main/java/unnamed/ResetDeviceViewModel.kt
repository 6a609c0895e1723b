/*
 * Backs the device reset screen: handleArguments reads the device id, details and reset type from
 * the arguments Bundle, and unclaimDevice then runs the unclaim use case under a named task.
 * Progress is exposed as an ObservableBoolean, success is signalled through resultLiveData, and
 * failures go to error display, error tracking and logging. handleArguments must have run before
 * unclaimDevice, since it fills the lateinit properties read there.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import com.daldevio.base.analytics.DeviceReset
import com.daldevio.base.analytics.DeviceResetType
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.w
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.utility.Event
import com.daldevio.datasources.usecase.UnclaimDeviceUseCase
import kotlinx.coroutines.flow.collectLatest
import org.koin.core.component.inject
import timber.log.Timber

class ResetDeviceViewModel(application: Application) : FlowTrackingViewModel(application), Loggable {

    override val domain: Domain = Domain.REGULARSETUP
    override val fileName = "ResetDeviceViewModel"

    private val unclaimUseCase: UnclaimDeviceUseCase by inject()

    /**
     * Filled only by handleArguments; reading these before it ran with a non-null Bundle throws
     * UninitializedPropertyAccessException.
     */
    lateinit var deviceId: String
    lateinit var deviceDetailsEntity: DeviceDetails
    lateinit var deviceResetType: ConnectionType

    private val inProgress = ObservableBoolean(false)
    private val resultLiveData = LiveEvent<Unit>()

    val progress: ObservableBoolean get() = inProgress
    /**
     * Exposes the private event source read-only, so observers can watch results but cannot send
     * them.
     */
    val result: LiveData<Event<Unit>> = resultLiveData

    /**
     * Becomes true only after a successful unclaim and is never reset here.
     */
    var deviceUnclaimed: Boolean = false
        private set

    fun unclaimDevice() {
        // The task-name guard keeps a second tap from starting a parallel unclaim while one is
        // still running.
        if (taskManager.isRunning("com.daldevio.android.call_type.unclaim_device")) return
        taskManager.launch("com.daldevio.android.call_type.unclaim_device") {
            val useCase = unclaimUseCase.run(UnclaimDeviceUseCase.UnclaimRequest(deviceId))
            // InProgress shows progress; both Value and Fail hide it again, so the indicator
            // cannot stay on after a finished attempt.
            useCase.collectLatest { unclaimResult ->
                when (unclaimResult) {
                    is InProgress -> progress.set(true)
                    is Value -> {
                        // SOFT maps to a soft reset event; any other ConnectionType is logged as a
                        // factory reset.
                        trackAttribute("device_unclaimed", true)
                        analyticsRepository.logEvent(
                            DeviceReset(
                                if (deviceResetType == ConnectionType.SOFT)
                                    DeviceResetType.SOFT_RESET
                                else
                                    DeviceResetType.FACTORY_RESET,
                                deviceId
                            )
                        )
                        deviceUnclaimed = true
                        // deviceUnclaimed is set first, so an observer reacting to this event
                        // already sees true.
                        resultLiveData.send(Unit)
                        progress.set(false)
                    }
                    is Fail -> {
                        handleError(unclaimResult.throwable)
                        // Records the exception's simple class name and message joined by " - ".
                        trackError("B212", unclaimResult.throwable.javaClass.simpleName + " - ${unclaimResult.throwable.message}")
                        Timber.w(this@ResetDeviceViewModel, "Unclaim device error", unclaimResult.throwable)
                        progress.set(false)
                    }
                }
            }
        }
    }

    override fun handleArguments(arguments: Bundle?) {
        arguments?.apply {
            // The !! throws if the id extra is missing; a null Bundle skips this block and leaves
            // all three properties unset.
            deviceId = getString("com.daldevio.android.extra.device_id")!!
            val detailsKey = DeviceDetails::class.java.simpleName
            // API 33 offers the typed getter; older versions use the untyped one with a safe cast
            // that yields null on a wrong type.
            val details: Parcelable? = if (Build.VERSION.SDK_INT >= 33) {
                getParcelable(detailsKey, DeviceDetails::class.java)
            } else {
                getParcelable<Parcelable>(detailsKey) as? DeviceDetails
            }
            // The hard cast throws if the details entry is missing or not a DeviceDetails.
            deviceDetailsEntity = details as DeviceDetails
            val resetType: ConnectionType? = if (Build.VERSION.SDK_INT >= 33) {
                getSerializable("com.daldevio.android.extra.device_reset_type", ConnectionType::class.java)
            } else {
                getSerializable("com.daldevio.android.extra.device_reset_type") as? ConnectionType
            }
            // Throws when the reset type is missing or of another type, so a valid screen needs
            // all three extras.
            deviceResetType = resetType!!
        }
    }

    /**
     * Connection errors are split into silent ones shown as a dialog and others shown as a
     * message; any other throwable passes its raw message to the inherited overload.
     */
    private fun handleError(throwable: Throwable) {
        if (isConnectionError(throwable)) {
            if (isSilentError(throwable, resourceProvider)) {
                handleRestErrorInfo(createErrorDialogInfo(throwable, resourceProvider))
            } else {
                handleError(getErrorMessage(throwable, resourceProvider))
            }
        } else {
            handleError(throwable.message)
        }
    }
}
