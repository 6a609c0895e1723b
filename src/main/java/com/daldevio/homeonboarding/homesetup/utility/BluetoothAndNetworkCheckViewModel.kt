/*
 * Reports whether the device is ready for setup by combining Bluetooth state from the injected
 * BleManager, location provider state from the system LocationManager, and the permission and
 * internet flags the caller passes in. The location settings check is asynchronous instead:
 * checkLocationSettings asks the Play services settings client and posts its outcome to
 * locationSettingsState. That state starts as Initial, and each later check overwrites it. A
 * ResolutionRequired result carries the exception, so the observer can start the resolution flow.
 */
package com.daldevio.homeonboarding.homesetup.utility

import android.app.Application
import android.content.Context
import android.location.LocationManager
import android.os.Build
import androidx.lifecycle.LiveData
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleState
import org.koin.core.component.inject
import androidx.lifecycle.MutableLiveData
import kotlin.time.Duration.Companion.minutes

class BluetoothAndNetworkCheckViewModel(application: Application)
    : BaseViewModel(application), Loggable {
    override val domain: Domain = Domain.V4SETUP
    override val fileName: String = "BluetoothAndNetworkCheckViewModel"

    private val bleManager: BleManager by inject()

    private val locationManager: LocationManager =
        application.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * Balanced power priority with a 60-minute interval and a 1-minute minimum interval;
     * setNeedBle(true) makes BLE part of what the settings check requires.
     */
    private fun createLocationSettingsRequest(): LocationSettingsRequest {
        val locationRequest = LocationRequest
            .Builder(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY, 60.minutes.inWholeMilliseconds)
            .setMinUpdateIntervalMillis(1.minutes.inWholeMilliseconds)
            .build()

        return LocationSettingsRequest.Builder()
            .addLocationRequest(locationRequest)
            .setAlwaysShow(true)
            .setNeedBle(true)
            .build()
    }

    /**
     * Stays Initial until the first check completes; only checkLocationSettings writes it.
     */
    private val _locationSettingsState = MutableLiveData<LocationSettingsState>(LocationSettingsState.Initial)
    val locationSettingsState: LiveData<LocationSettingsState>
        get() = _locationSettingsState

    /**
     * Play services Task listeners registered without an executor run on the main thread, which is
     * why assigning value directly is allowed here.
     */
    fun checkLocationSettings() {
        val settingsClient = LocationServices.getSettingsClient(getApplication())
        val task = settingsClient.checkLocationSettings(createLocationSettingsRequest())

        task.addOnSuccessListener { // All location settings are satisfied.
            _locationSettingsState.value = LocationSettingsState.Success
        }

        task.addOnFailureListener { exception ->
            if (exception is ResolvableApiException) { // Location settings are not satisfied, but this can be fixed
                _locationSettingsState.value = LocationSettingsState.ResolutionRequired(exception)
            } else { // Location settings are not satisfied. However, we have no way to fix them.
                _locationSettingsState.value = LocationSettingsState.Failure
            }
        }
    }

    /**
     * Only the two "off" or "missing" states count as disabled; any other BleState returns true.
     */
    fun isBluetoothEnabled(): Boolean {
        return when(bleManager.connectionState){
            BleState.BLUETOOTH_NOT_ENABLED, BleState.BLUETOOTH_NOT_AVAILABLE -> false
            else -> true
        }
    }

    /**
     * From API 31 location is not required. On API 30, with Bluetooth on, permissions granted and
     * internet allowed but both location providers off, the result is false.
     */
    fun isEverythingAllowedAndEnabled(blePermissionsGranted: Boolean, internetAllowed: Boolean): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            isBluetoothEnabled() && blePermissionsGranted && internetAllowed
        } else {
            isBluetoothEnabled() && blePermissionsGranted && isLocationEnabled() && internetAllowed
        }
    }

    /**
     * Either provider being on is enough.
     */
    fun isLocationEnabled(): Boolean {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }
}
