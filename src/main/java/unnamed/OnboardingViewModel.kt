/*
 * Prepares onboarding from its launch arguments: it stores the reset-wifi flag and device id, and
 * when an id is given it looks up that diffuser through the repository on the task manager.
 * Results reach the UI as one-shot events plus an observable loading flag: a found device fills
 * deviceInfo and sends navigation, a missing one sends an error event, and a failed lookup shows a
 * toast without sending any event.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import com.daldevio.base.R
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.baseui.utility.Event
import com.daldevio.datasources.repositories.DeviceStateRepository
import org.koin.core.component.inject
import kotlinx.coroutines.rx2.await
import timber.log.Timber

class OnboardingViewModel(application: Application) : BaseViewModel(application), Loggable {
    override val domain = Domain.REGULARSETUP
    override val fileName = "OnboardingViewModel"
    private val deviceRepository: DeviceStateRepository by inject()
    var resetWifi = false
        private set
    var deviceId: String? = null
        private set
    var deviceInfo: DeviceDetails? = null
        private set

    val loadingState = ObservableBoolean(true)

    private val _errorEvents = LiveEvent<Unit>()
    val errorEvents: LiveData<Event<Unit>> = _errorEvents

    private val _navigationEvents = LiveEvent<Unit>()
    val navigationEvents: LiveData<Event<Unit>> = _navigationEvents

    /**
     * With null arguments nothing changes and loadingState stays true. A missing device id routes
     * on (plain setup) and ends loading without a lookup.
     */
    override fun handleArguments(arguments: Bundle?) {
        if (arguments != null) {
            resetWifi = arguments.getBoolean("com.daldevio.android.extra.reset_wifi", false)
            deviceId = arguments.getString("com.daldevio.android.extra.device_id")
            if (deviceId != null) {
                taskManager.launch {
                    try {
                        // deviceId is a var, so it is re-read with !! inside the coroutine; await
                        // suspends until the repository's Rx source emits the optional result.
                        val deviceOptional = deviceRepository.getHomeDiffuser(deviceId!!).await()
                        if (!deviceOptional.isEmpty()) {
                            val device = deviceOptional.get()
                            // Set before the navigation event, so observers reacting to it already
                            // see the device details.
                            deviceInfo = DeviceDetails(
                                device.deviceMacAddress,
                                device.info.hwVersion,
                                device.info.fwVersion,
                                device.info.operatingEnv,
                            )
                            _navigationEvents.send(Unit)
                        } else {
                            _errorEvents.send(Unit)
                        }
                        // Reached for both found and not-found devices; an exception skips it, so
                        // the catch block clears loading itself.
                        loadingState.set(false)
                    } catch (e: Exception) {
                        // Connection errors get a message built from the exception; any other
                        // failure falls back to a generic string.
                        if (isConnectionError(e)) {
                            showToast(getErrorMessage(e, resourceProvider))
                        } else {
                            showToast(R.string.error_something_went_wrong)
                        }
                        Timber.e(this@OnboardingViewModel, "Get device error", e)
                        loadingState.set(false)
                    }
                }
            } else {
                _navigationEvents.send(Unit)
                loadingState.set(false)
            }
        }
    }
}
