/*
 * Shows the final screen of a wifi onboarding run. handleArguments reads the result, device and
 * access point from the arguments, then hands the result to applyOnboardingResult.
 * applyOnboardingResult sets the observable details text, success flag and action label, and
 * reports analytics. On success, handleArguments also shows the SSID and stores the credentials.
 * onContinueClicked then picks one of three one-shot events from the same success and resetWifi
 * state, so handleArguments must run first.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField
import androidx.lifecycle.LiveData
import com.daldevio.base.R
import com.daldevio.base.analytics.WifiSetupResult
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.utility.Event
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.homeonboarding.regularsetup.api.OnboardingResultEnum as OnboardingResult
import org.koin.core.component.get
import org.koin.core.component.inject
import timber.log.Timber

class FinishOnboardingViewModel(application: Application) :
    FlowTrackingViewModel(application),
    Loggable {

    override val fileName = "FinishOnboardingViewModel"

    override val domain: Domain = Domain.REGULARSETUP

    /**
     * Assigned only in applyOnboardingResult; the failure branch of onContinueClicked reads it, so
     * calling that method earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var onboardingResult: OnboardingResult
    var deviceId: String? = null
        private set
    lateinit var deviceType: DiffuserModel
        private set
    lateinit var wifiAccessPoint: WifiAccessPoint
        private set
    /**
     * Read from the arguments with a default of false; when true and setup succeeded, continue
     * finishes the screen instead of offering to add scents.
     */
    private var resetWifi = false
    public fun isResetWifi(): Boolean {
        return resetWifi
    }

    private val setupSucceeded = ObservableBoolean(false)
    public fun getSetupSucceeded(): ObservableBoolean {
        return setupSucceeded
    }

    private val pendingFlag = ObservableBoolean(false)

    public fun getPendingFlag(): ObservableBoolean {
        return pendingFlag
    }

    val detailsText = ObservableField<String>()
    /**
     * Starts with the add-scents label until applyOnboardingResult picks the real one.
     */
    val actionLabel = ObservableField(getString(R.string.fragment_finish_onboarding_add_scents))
    val networkName = ObservableField<String>()

    private val addScentsEvent = LiveEvent<Unit>()
    val addScentsEventLive: LiveData<Event<Unit>> get() = addScentsEvent
    private val navigateEvent = LiveEvent<Boolean>()
    val navigateEventLive: LiveData<Event<Boolean>> get() = navigateEvent
    private val reenterCredentialsEvent = LiveEvent<Unit>()
    val reenterCredentialsEventLive: LiveData<Event<Unit>> get() = reenterCredentialsEvent

    private val preferences: Preferences by inject()

    /**
     * Returns the error text for the analytics event; success maps to an empty string, and the
     * when must cover every enum constant.
     */
    fun describeResult(result: OnboardingResult): String {
        return when (result) {
            OnboardingResult.RESULT_SUCCESS -> ""
            OnboardingResult.RESULT_FAILURE_BACKEND_ERROR ->
                "Backend communication error"
            OnboardingResult.RESULT_FAILURE_NO_WIFI_CONNECTION ->
                "Wifi not connected"
            OnboardingResult.RESULT_FAILURE_CONFIGURATION ->
                "Device configuration failure"
            OnboardingResult.RESULT_FAILURE_LOST_BLE_CONNECTION_TO_DEVICE ->
                "Lost connection to device"
            OnboardingResult.RESULT_FAILURE_INVALID_WIFI_CREDENTIALS ->
                "Wrong wifi credentials"
            OnboardingResult.RESULT_FAILURE_UNKNOWN -> "Unknown error"
        }
    }

    //Resetting the WifiSetup
    fun clearDeviceSetup() {
        // The BleManager is resolved through Koin on each call, not held as a field.
        val bleDeviceManager = get<BleManager>()
        bleDeviceManager.disconnectBle()
    }

    //Main Methods
    fun onContinueClicked() {
        // The success-with-reset case is checked first; otherwise a reset flow would fall into the
        // add-scents branch.
        if (setupSucceeded.get() && resetWifi) {
            trackAttribute("continue_clicked", true)
            finishScreen()
        } else if (setupSucceeded.get()) {
            trackAttribute("continue_clicked", true)
            addScentsEvent.send(Unit)
        } else {
            // Only invalid credentials lets the user retype the password; every other failure
            // disconnects BLE and restarts the setup.
            if (onboardingResult == OnboardingResult.RESULT_FAILURE_INVALID_WIFI_CREDENTIALS) {
                // Go to enter wifi password
                reenterCredentialsEvent.send(Unit)
            } else {
                // Restart wifi configuration
                trackAttribute("reset_setup", true)
                clearDeviceSetup()
                navigateEvent.send(true)
            }
        }
    }

    fun reportOnboardingResult(isSuccess: Boolean, result: OnboardingResult) {
        trackAttribute("onboarding_successful", isSuccess)
        // A missing device id is logged as an empty string rather than null.
        logEvent(WifiSetupResult(deviceId.orEmpty(), isSuccess, describeResult(result)))
    }

    fun saveWifiCredentials(wifiAccessPoint: WifiAccessPoint) {
        // A failure to store the credentials is only logged, so the success screen still shows.
        try {
            preferences.networkSsid = wifiAccessPoint.ssid
            // A null password clears any previously stored password.
            preferences.networkPassword = wifiAccessPoint.password
        } catch (e: Exception) {
            Timber.e(
                this,
                "Error while saving encrypted SSID and password to preferences",
                e
            )
        }
    }

    fun applyOnboardingResult(result: OnboardingResult) {
        onboardingResult = result
        when (result) {
            OnboardingResult.RESULT_SUCCESS -> {
                detailsText.set(getString(R.string.setup_success_details))
            }
            OnboardingResult.RESULT_FAILURE_CONFIGURATION,
            OnboardingResult.RESULT_FAILURE_BACKEND_ERROR,
            OnboardingResult.RESULT_FAILURE_NO_WIFI_CONNECTION -> {
                detailsText.set(getString(R.string.setup_failure_configure_details))
            }
            OnboardingResult.RESULT_FAILURE_LOST_BLE_CONNECTION_TO_DEVICE -> {
                detailsText.set(getString(R.string.setup_failure_lost_ble_connection_to_diffuser_details))
            }
            OnboardingResult.RESULT_FAILURE_INVALID_WIFI_CREDENTIALS -> {
                detailsText.set(getString(R.string.setup_failure_invalid_wifi_credentials))
            }
            OnboardingResult.RESULT_FAILURE_UNKNOWN -> {
                detailsText.set(getString(R.string.setup_failure_unknown))
            }
        }
        // Must be set before reportOnboardingResult and the label choice below, because both read
        // it.
        setupSucceeded.set(onboardingResult == OnboardingResult.RESULT_SUCCESS)
        reportOnboardingResult(setupSucceeded.get(), onboardingResult)
        // The label mirrors onContinueClicked. For example, success with resetWifi gives the okay
        // label and continue finishes. A lost BLE connection gets the try-again label, but
        // continue still restarts the setup like the other non-credential failures.
        actionLabel.set(
            when {
                (setupSucceeded.get() && resetWifi) -> getString(R.string.global_okay)
                setupSucceeded.get() -> getString(R.string.fragment_finish_onboarding_add_scents)
                onboardingResult == OnboardingResult.RESULT_FAILURE_INVALID_WIFI_CREDENTIALS ->
                    getString(R.string.fragment_finish_onboarding_reenter_credentials)
                onboardingResult == OnboardingResult.RESULT_FAILURE_LOST_BLE_CONNECTION_TO_DEVICE ->
                    getString(R.string.fragment_finish_onboarding_try_again)
                else -> getString(R.string.restart_setup)
            }
        )
    }

    override fun handleArguments(arguments: Bundle?) {
        if (arguments != null) {
            // The result is stored under its class's simple name; API 33 and later use the typed
            // getter, older versions cast, and !! throws if the entry is absent.
            val resultParam = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    arguments.getParcelable(
                        OnboardingResult::class.java.simpleName,
                        OnboardingResult::class.java
                    )
                else ->
                    arguments.getParcelable<Parcelable>(OnboardingResult::class.java.simpleName) as? OnboardingResult
            }!!

            deviceId = arguments.getString("com.daldevio.android.extra.device_id")
            // The cast to the non-null type throws if the device type extra is missing or of
            // another type.
            deviceType = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    arguments.getSerializable("com.daldevio.android.extra.device_type", DiffuserModel::class.java)
                else ->
                    arguments.getSerializable("com.daldevio.android.extra.device_type") as? DiffuserModel
            } as DiffuserModel
            // Read before applyOnboardingResult, because the action label depends on it.
            resetWifi = arguments.getBoolean("com.daldevio.android.extra.reset_wifi", false)

            wifiAccessPoint = when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ->
                    arguments.getParcelable(
                        WifiAccessPoint::class.java.simpleName,
                        WifiAccessPoint::class.java
                    )
                else ->
                    arguments.getParcelable<Parcelable>(WifiAccessPoint::class.java.simpleName) as? WifiAccessPoint
            }!!

            applyOnboardingResult(resultParam)

            // Only a successful run shows the SSID and overwrites the stored network credentials;
            // a failed run leaves them as they were.
            if (setupSucceeded.get()) {
                networkName.set(wifiAccessPoint.ssid)
                saveWifiCredentials(wifiAccessPoint)
            }
        }
    }
}
