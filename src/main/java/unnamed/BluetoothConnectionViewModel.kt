package unnamed

import android.app.Application
import android.os.Build
import androidx.databinding.ObservableBoolean
import androidx.lifecycle.LiveData
import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.baseui.utility.Event
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotEnabledException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationPermissionNotGrantedException
import com.daldevio.bluetoothapi.common.entity.exception.LocationServicesNotEnabledException
import org.koin.core.component.inject

/**
 * Abstract ViewModel for managing Bluetooth connection flows in the app.
 *
 * This ViewModel provides:
 * - Connection state management (in-progress, success, error)
 * - Analytics event tracking for connection attempts
 * - Integration with ConnectionUseCase for reactive connection handling
 *
 * Key responsibilities:
 * - Observes connection events from ConnectionUseCase
 * - Tracks successful connections and failures
 * - Keeps WiFi connection attempt data for analytics
 * - Records connection-related analytics properties for different scenarios
 * - Provides success and error event observables for UI consumption
 *
 * Android SDK version compatibility:
 * - Bluetooth permissions are recorded on Android 12+ (API 31+)
 * - Location permissions and services are recorded on older versions (pre API 31)
 *
 * Common analytics events logged:
 * - Connection attempts to WiFi
 * - Bluetooth and network state changes
 * - Permission status changes
 * - Connection failures with categorized error types
 *
 * @param application Application context
 */
abstract class BluetoothConnectionViewModel(application: Application) : FlowTrackingViewModel(application) {
    /**
     * When this is null, a Value event still records the connection flags but logs no attempt
     * event and emits no success event.
     */
    var timerInfo: WiFiConnectionAttemptData? = null
    val useCase: DeviceOnboardingController by inject()

    val inProgress = ObservableBoolean(false)
    private val successMutable: LiveEvent<WifiAccessPoint> = LiveEvent()
    val success: LiveData<Event<WifiAccessPoint>> = successMutable
    private val errorMutable: LiveEvent<Throwable> = LiveEvent()
    val error: LiveData<Event<Throwable>> = errorMutable

    /**
     * Subscribes to connection events from the use case.
     * Handles in-progress state, success events, and error conditions.
     * Logs analytics for connection attempts and results.
     */
    fun subscribe() {
        // The subscription is handed to taskManager at the end so that it is disposed together
        // with the other tracked work.
        val disposable = useCase.checkConnection().subscribe(
            { event ->
                when (event) {
                    is InProgress<*> -> inProgress.set(true)
                    is Value<*> -> {
                        // Every flag is passed as true. recordConnectionEvents keeps only the ones
                        // that apply to the running SDK level.
                        recordConnectionEvents(true, true, true, true, true)
                        // A Value event never clears inProgress. Only a Fail event or a stream
                        // error set it back to false.
                        timerInfo?.let {
                            logEvent(
                                AttemptToConnectToWiFi(
                                    it.screenSource,
                                    DiffuserData(it.diffuserId, DiffuserAnalyticsType.PURA_3, null, null, null),
                                    it.connectionAttemptMethod,
                                    it.accessPoint.ssid
                                )
                            )
                            // The access point from timerInfo is what success observers receive.
                            successMutable.send(it.accessPoint)
                        }
                    }
                    is Fail<*> -> {
                        // This is cleared before handleFailure so the UI is no longer in progress
                        // when the error event arrives.
                        inProgress.set(false)
                        handleFailure(event.throwable)
                    }
                }
            },
            { e ->
                inProgress.set(false)
                // A stream error is handled exactly like a Fail event.
                handleFailure(e)
            }
        )
        taskManager.registerDisposable(disposable)
    }

    /**
     * Handles connection failures by logging appropriate analytics events.
     * Maps different exception types to specific error events for detailed tracking.
     * Emits error events for UI consumption.
     *
     * @param throwable The throwable that caused the failure
     */
    fun handleFailure(throwable: Throwable) {
        when (throwable) {
            is BluetoothNotEnabledException -> recordConnectionEvents(isBluetoothEnabled = false)
            is NoInternetConnectionException -> recordConnectionEvents(isBluetoothEnabled = true, isNetworkEnabled = false)
            is BluetoothPermissionNotGrantedException -> {
                // Below API 31 the Bluetooth permission flag is dropped, so only bluetooth_enabled
                // and network_enabled are recorded, both as true.
                recordConnectionEvents(true, true, isBluetoothPermissionGranted = false)
            }
            is LocationPermissionNotGrantedException -> {
                // On API 31 and above the location flag is dropped, leaving only the two enabled
                // flags as true.
                recordConnectionEvents(true, true, isLocationPermissionGranted = false)
            }
            is LocationServicesNotEnabledException -> {
                recordConnectionEvents(true, true, isLocationPermissionGranted = true, areLocationServicesEnabled = false)
            }
            else -> {
                // Any other failure is logged under the code A207
                trackError("A207", "${throwable.javaClass.simpleName} - ${throwable.message}")
            }
        }
        // Every failure reaches error observers, including those that were only logged under A207.
        errorMutable.send(throwable)
    }

    /**
     * Records connection-related events to analytics based on various state flags.
     * Only logs events for conditions that are relevant to the current SDK version.
     * Automatically filters out permission and service state logs based on Android version.
     *
     * @param isBluetoothEnabled Bluetooth hardware state
     * @param isNetworkEnabled Network availability state
     * @param isBluetoothPermissionGranted Bluetooth permission state (Android 12+)
     * @param isLocationPermissionGranted Location permission state (pre Android 12)
     * @param areLocationServicesEnabled Location services state (pre Android 12)
     */
    fun recordConnectionEvents(isBluetoothEnabled: Boolean? = null, isNetworkEnabled: Boolean? = null, isBluetoothPermissionGranted: Boolean? = null, isLocationPermissionGranted: Boolean? = null, areLocationServicesEnabled: Boolean? = null) {
        // A null argument means no value is recorded for that property. For example,
        // BluetoothNotEnabledException records only bluetooth_enabled = false.
        isBluetoothEnabled?.let { trackAttribute("bluetooth_enabled", it) }
        isNetworkEnabled?.let { trackAttribute("network_enabled", it) }
        // API 31 (S) is the split point: the Bluetooth permission is recorded only from 31 up, and
        // the location entries only below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isBluetoothPermissionGranted?.let { trackAttribute("bluetooth_permission", it) }
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            isLocationPermissionGranted?.let { trackAttribute("location_permission", it) }
            areLocationServicesEnabled?.let { trackAttribute("location_services_enabled", it) }
        }
    }
}
