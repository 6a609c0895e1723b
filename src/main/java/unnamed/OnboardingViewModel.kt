package unnamed

import android.app.Application
import android.os.Bundle
import androidx.lifecycle.LiveData
import com.daldevio.base.R
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.UserManager
import kotlinx.coroutines.rx3.await
import timber.log.Timber

class OnboardingViewModel(application: Application) : BaseViewModel(application), Loggable {
    override val domain = Domain.REGULARSETUP
    override val fileName = "OnboardingViewModel"
    private val deviceRepository: DeviceStateRepository by UserManager.userScope.inject()
    var resetWifi = false
        private set
    var deviceId: String? = null
        private set
    var deviceInfo: DeviceDetails? = null
        private set

    val loadingState = BooleanObservable(true)

    private val _errorEvents = EventLiveData()
    val errorEvents: LiveData<*> = _errorEvents

    private val _navigationEvents = EventLiveData()
    val navigationEvents: LiveData<*> = _navigationEvents

    /**
     * With null arguments nothing changes and loadingState stays true. A missing device id fires
     * an error event and ends loading without a lookup.
     */
    override fun restoreState(arguments: Bundle?) {
        if (arguments != null) {
            resetWifi = arguments.getBoolean("com.daldevio.android.extra.reset_wifi", false)
            deviceId = arguments.getString("com.daldevio.android.extra.device_id")
            if (deviceId != null) {
                taskManager.launch {
                    try {
                        // deviceId was checked non-null just above, and only this class can set
                        // it.
                        val deviceOptional = deviceRepository.getDevice(deviceId!!).await()
                        if (!deviceOptional.isEmpty) {
                            val device = deviceOptional.get()
                            deviceInfo = DeviceDetails(
                                device.id,
                                device.details.timeZone,
                                device.details.dstOffset,
                                device.details.properties,
                                device.name,
                            )
                            _errorEvents.trigger()
                        } else {
                            _navigationEvents.trigger()
                        }
                        // Reached for both a found and an empty result, so loading ends either
                        // way.
                        loadingState.set(false)
                    } catch (e: Exception) {
                        // Connection errors get a mapped message; every other failure gets the
                        // generic string resource.
                        if (RestErrorMapper.isConnectionError(e)) {
                            postMessage(RestErrorMapper.getErrorMessage(e, resourceProvider))
                        } else {
                            postMessageRes(R.string.error_something_went_wrong)
                        }
                        Timber.e(this@OnboardingViewModel, "Get device error", e)
                    }
                }
            } else {
                _errorEvents.trigger()
                loadingState.set(false)
            }
        }
    }
}
