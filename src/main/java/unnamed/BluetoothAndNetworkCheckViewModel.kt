package unnamed

import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Build
import androidx.lifecycle.LiveData
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.location.Priority
import unnamed.SettingsClient
import com.google.android.gms.tasks.Task
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import org.koin.core.component.inject

/**
 * ViewModel for handling Bluetooth and network checks.
 *
 * @constructor Initializes the viewModel with an Application instance.
 * @param application The Application context used by the ViewModel.
 */
class BluetoothAndNetworkCheckViewModel(
   application: Application
) : BaseViewModel(application), Loggable{

    override val domain = Domain.V4SETUP
    override val fileName: String = "BluetoothAndNetworkCheckViewModel"
    private val bleManager: BleManager by inject()
    private val locationManager: LocationManager =
        application.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * The value starts as Idle. postValue lets the Play Services listeners update it from any
     * thread, and LiveData delivers the value on the main thread.
     */
    private val stateEvent = EventLiveData<LocationSettingsState>(LocationSettingsState.Idle)

    val stateLive: LiveData<LocationSettingsState>
        get() = stateEvent


    /**
     * Any state other than the two listed counts as enabled.
     */
    fun isBluetoothEnabled(): Boolean {
        return bleManager.bluetoothState !in listOf(
            BluetoothState.BLUETOOTH_NOT_ENABLED,
            BluetoothState.BLUETOOTH_NOT_AVAILABLE
        )
    }


    /**
     * From API 31 (S) location services are not part of the check. Below it, location must also be
     * on.
     */
    fun isReadyToScan(blePermissionsGranted: Boolean, internetAllowed: Boolean): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            isBluetoothEnabled() && blePermissionsGranted && internetAllowed
        } else {
            isBluetoothEnabled() && blePermissionsGranted && isLocationEnabled && internetAllowed
        }

    /**
     * Either the GPS or the network provider being on is enough.
     */
    val isLocationEnabled: Boolean
        get() =
            locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

    /**
     * Checks the location settings and updates the UI based on the result.
     *
     * This function builds a location settings request and checks whether the settings
     * are satisfied. If successful, it updates the UI to indicate that everything is fine.
     * If it fails, it checks if the exception is resolvable and updates the UI accordingly.
     */
    fun checkLocationSettings() {
        // Get the settings client for location services
        val client: SettingsClient = LocationServices.getSettingsClient(this.getApplication())

        // Build the location settings request
        val request: LocationSettingsRequest = buildSettingsRequest()

        // The result arrives asynchronously, and exactly one of the two listeners below posts a
        // state.
        val task: Task<LocationSettingsResponse> = client.checkLocationSettings(request)


        task.addOnSuccessListener {
            stateEvent.postValue(LocationSettingsState.Satisfied)
        }

        task.addOnFailureListener { exception ->
            handleSettingsFailure(exception)
        }
    }

    /**
     * Builds a location settings request using the specified parameters.
     *
     * @return A configured location settings request.
     */
    private fun buildSettingsRequest(): LocationSettingsRequest {
        // This request only describes requirements for the settings check. No location updates are
        // requested here.
        val locationRequest = LocationRequest.Builder(
            Priority.PRIORITY_BALANCED_POWER_ACCURACY,
            3600000L // Interval in milliseconds (1 hour)
        )
            .setMinUpdateIntervalMillis(60000L) // Minimum interval for receiving updates (1 minute)
            .build()

        // setNeedBle(true) adds BLE to the settings that must be satisfied. setAlwaysShow(true)
        // asks for the resolution dialog to always be shown.
        return LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .setNeedBle(true)
            .build()
    }

    /**
     * Handles failures when checking location settings.
     *
     * @param exception The exception thrown during the settings check.
     */
    private fun handleSettingsFailure(exception: Exception) {
        // Only a resolvable failure carries a resolution the UI can launch to let the user change
        // settings. Every other failure ends as Failed.
        if (exception is ResolvableApiException) {
            stateEvent.postValue(
                LocationSettingsState.ResolutionRequired(exception)
            )
        } else {
            stateEvent.postValue(LocationSettingsState.Failed)
        }
    }



}
