/*
 * Holds the state of a device reset flow. restoreState takes the connection type and
 * DiffuserSelection from the screen's arguments, while saveState and restoreSavedState carry those
 * values, the flow start time and the Wi-Fi retry count through a Bundle across recreation. The
 * connection type also picks the analytics flow. Other methods disconnect BLE through the injected
 * BleManager and read or clear the network credentials kept in Preferences.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bluetoothapi.blemanager.BleManager
import org.koin.core.component.inject

class DeviceResetViewModel(application: Application) : BaseViewModel(application) {
    /*
    * DI variables
     */
    private val resetManager: BleManager by inject()
    private val preferences: Preferences by inject()

    /*
    * Public variables
     */
    var flowStartTime: Long = System.currentTimeMillis()
        private set
    var retryWifiCredentialsCount: Int = 0
        private set
    /**
     * Stays NONE until restoreState or restoreSavedState runs, so until then analyticsFlow reports
     * ONBOARDING.
     */
    var connectionType: ConnectionType = ConnectionType.NONE
        private set

    /*
    * Analytics variables
     */
    // A getter: the type is only known once restoreState has run (a value computed at construction was always ONBOARDING).
    val analyticsFlow: AnalyticsAppFlow get() = when (connectionType) {
        ConnectionType.WIFI -> AnalyticsAppFlow.CHANGE_WIFI
        ConnectionType.NONE -> AnalyticsAppFlow.ONBOARDING
        else -> AnalyticsAppFlow.DIFFUSER_RESET
    }

    /**
     * Reading this before it is set throws UninitializedPropertyAccessException. It is set by
     * restoreState, or by restoreSavedState when the bundle holds an entity.
     */
    lateinit var diffuserSelection: DiffuserSelection
        private set

    fun startReset() {
        resetManager.disconnectBle()
    }

    /**
     * Only the SSID is checked: a saved SSID with a null password still counts as saved.
     */
    fun isCredentialsSaved() = preferences.networkSsid != null

    fun clearCredentials() {
        preferences.networkSsid = null
        preferences.networkPassword = null
    }

    fun resetFlowStartTime() {
        flowStartTime = System.currentTimeMillis()
    }

    fun incrementRetryCount() {
        retryWifiCredentialsCount++
    }

    /**
     * A null bundle leaves every field unchanged. The !! throws NullPointerException when the
     * reset type is missing or is not a ConnectionType.
     */
    fun restoreSavedState(savedInstanceState: Bundle?) {
        savedInstanceState?.apply {
            flowStartTime = getLong("com.daldevio.android.extra.flow_id")
            // API 33 and later use the typed getter. Older releases fall back to the deprecated
            // untyped one plus a safe cast.
            connectionType = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                getSerializable("com.daldevio.android.extra.device_reset_type", ConnectionType::class.java)
            } else {
                @Suppress("DEPRECATION")
                getSerializable("com.daldevio.android.extra.device_reset_type") as? ConnectionType
            })!!

            // The config entity is only saved once it has been set
            if (containsKey("com.daldevio.android.extra.device_config_entity")) {
                diffuserSelection = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    getParcelable("com.daldevio.android.extra.device_config_entity", DiffuserSelection::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    getParcelable("com.daldevio.android.extra.device_config_entity") as? DiffuserSelection
                })!!
            }
            // Bundle.getInt returns 0 when the key is absent.
            retryWifiCredentialsCount = getInt("com.daldevio.android.extra.retry_wifi_credentials_count")
        }
    }

    /**
     * Writes exactly the keys that restoreSavedState reads. Renaming a key here without changing
     * it there loses that value on recreation.
     */
    fun saveState(outState: Bundle) {
         outState.apply {
              putLong("com.daldevio.android.extra.flow_id", flowStartTime)
              putSerializable("com.daldevio.android.extra.device_reset_type", connectionType)

             if (::diffuserSelection.isInitialized) {
                 putParcelable("com.daldevio.android.extra.device_config_entity", diffuserSelection)
             }
                putInt(
                    "com.daldevio.android.extra.retry_wifi_credentials_count",
                    retryWifiCredentialsCount
                )
        }
    }

    /**
     * Unlike restoreSavedState, a missing config entity here throws IllegalArgumentException
     * instead of being skipped. The flow start time and retry count are not read.
     */
    fun restoreState(arguments: Bundle?) {
        arguments?.apply {
            connectionType = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                getSerializable("com.daldevio.android.extra.device_reset_type", ConnectionType::class.java)
            } else {
                @Suppress("DEPRECATION")
                getSerializable("com.daldevio.android.extra.device_reset_type") as? ConnectionType
            })!!

            diffuserSelection = (if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                    getParcelable("com.daldevio.android.extra.device_config_entity", DiffuserSelection::class.java)
                } else {
                    @Suppress("DEPRECATION")
                    getParcelable("com.daldevio.android.extra.device_config_entity") as? DiffuserSelection
                })
                    ?: throw IllegalArgumentException("No config entity was provided.")
        }
    }
}
