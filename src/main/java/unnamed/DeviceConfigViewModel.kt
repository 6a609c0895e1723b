/*
 * Drives the screen state and analytics for a Bluetooth device configuration run. It receives step
 * completions and errors over RxBus, moves a StepViewModel through four visible stages, and emits
 * error, retry-step and final-result events through one-shot LiveEvents. init and handleArguments
 * must set diffuserId, screenSource and wifiAccessPoint before bus events arrive, because
 * advanceConfig and trackConnectionError read them. Stage changes and results are posted with
 * delays on a main-thread Handler, and onCleared drops every pending callback. The stopped flag,
 * toggled by stop and resume, is read when a result is delivered, not when it is scheduled.
 */
package unnamed

import android.app.Application
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Parcelable
import androidx.lifecycle.LiveData
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.WifiConnectedResult
import com.daldevio.base.R
import com.daldevio.base.network.NetworkUtility
import com.daldevio.baseui.utility.Event
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.bluetoothapi.common.entity.exception.FrameDecryptionException
import com.daldevio.bluetoothapi.common.entity.exception.FrameException
import com.daldevio.bluetoothapi.common.entity.exception.WrongWifiPasswordException
import com.daldevio.homeonboarding.regularsetup.stepper.StepStatefulView.StepState
import com.daldevio.homeonboarding.regularsetup.api.OnboardingResultEnum as OnboardingResult
import com.daldevio.homeonboarding.regularsetup.stepper.StepViewModel
import java.util.concurrent.TimeoutException

class DeviceConfigViewModel(application: Application) : FlowTrackingViewModel(application) {
    /**
     * Every delayed stage change, error and result goes through this main-looper handler, so
     * removing its callbacks in onCleared cancels all of them at once.
     */
    private val mainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Copied into each ConfigResultEvent at delivery time, so a stop() between scheduling and
     * delivery still marks the result as stopped.
     */
    private var stopped = false
    /**
     * Assigned only in handleArguments; advanceConfig reads isSecured and rssi from it, and
     * reading it before assignment throws UninitializedPropertyAccessException.
     */
    lateinit var wifiAccessPoint: WifiAccessPoint
    lateinit var diffuserId: String
    lateinit var screenSource: DefaultScreenViewedEvent
    lateinit var analyticsFlow: AnalyticsAppFlow

    // Step number shown to the user, paired with the string resource describing the step
    private val steps = arrayOf(
        ("1" to R.string.fragment_bluetooth_device_configuration_step_1),
        ("2" to R.string.fragment_bluetooth_device_configuration_step_2),
        ("3" to R.string.fragment_bluetooth_device_configuration_step_3),
        ("4" to R.string.fragment_ble_device_config_success)
    )

    /**
     * Starts at step "1" in RUNNING state; later code changes its number, description and state in
     * place rather than replacing it.
     */
    val stepState =
        StepViewModel(steps[0].first, StepState.RUNNING, application.getString(steps[0].second))

    /**
     * Carries the failing step plus a message built from the wrapped exception, or null when the
     * BleDeviceConfigException has no cause.
     */
    private val errorEvent = LiveEvent<Pair<ConfigStep, String?>>()
    val errorLiveData: LiveData<Event<Pair<ConfigStep, String?>>> = errorEvent

    /**
     * Emitted by retryStep so observers can restart work from the given step.
     */
    private val stepEvent = LiveEvent<ConfigStep>()
    val stepLiveData: LiveData<Event<ConfigStep>> = stepEvent

    private val resultEvent = LiveEvent<ConfigResultEvent>()
    val resultLiveData: LiveData<Event<ConfigResultEvent>> = resultEvent

    init {
        // Needed for the @Subscribe methods to receive bus events; onCleared undoes it.
        RxBus.get().register(this)
    }

    /**
     * Must run before the GET_WIFI_STATUS success or any connection error is handled, since both
     * build analytics events from these values.
     */
    fun init(diffuserId: String, source: DefaultScreenViewedEvent, flow: AnalyticsAppFlow) {
        this.diffuserId = diffuserId
        this.screenSource = source
        this.analyticsFlow = flow
    }

    fun postResultDelayed(
        result: OnboardingResult,
        deviceId: String? = null,
        delayInMillis: Long = 1000L
    ) {
        // The result is posted on the main thread after delayInMillis, 1000 ms by default. This
        // uses mainHandler.
        mainHandler.postDelayed({
            // deviceId is null for every failure result and set only by postSuccess.
            postResult(deviceId, result)
        }, delayInMillis)
    }

    /**
     * stopped is read here, inside the delayed callback, not when postResultDelayed was called.
     */
    private fun postResult(deviceId: String?, result: OnboardingResult) =
        resultEvent.send(ConfigResultEvent(deviceId, result, stopped))

    /**
     * Changes only the number and description; the RUNNING or other state is left as it is.
     */
    private fun showStep3() = steps[2].also { (s, i) ->
        stepState.stepNumber = s
        stepState.stepDesc = getString(i)
    }

    /**
     * The step number is not touched, so it keeps whatever the last stage set, normally "3".
     */
    private fun showFinalStep() {
        stepState.stepState = StepState.SUCCESS
        stepState.stepDesc = getString(steps[3].second)
    }

    /**
     * Gives the analytics attribute name for a step; INITIAL and GET_PROVISION_DATA share
     * "get_certificates", and any step not listed yields "Unknown".
     */
    fun getStepActionName(configStep: ConfigStep) = when (configStep) {
        ConfigStep.INITIAL, ConfigStep.GET_PROVISION_DATA -> "get_certificates"
        ConfigStep.SET_SECURITY_MODE -> "set_security_mode"
        ConfigStep.SET_DEVICE_UID -> "set_device_uid"
        ConfigStep.SEND_CERT_ID -> "set_mqtt_cert_id"
        ConfigStep.SEND_ROOT_CA -> "set_mqtt_root_ca"
        ConfigStep.SEND_CERT -> "set_mqtt_cert"
        ConfigStep.SEND_PRIVATE_KEY -> "set_mqtt_cert_private_key"
        ConfigStep.SET_WIFI_SSID -> "set_wifi_ssid"
        ConfigStep.SET_WIFI_PASSWORD -> "set_wifi_password"
        ConfigStep.SWITCH_ENVIRONMENT -> "set_device_env"
        ConfigStep.DISCONNECT_FROM_AP -> "set_disconnect_from_ap"
        ConfigStep.CONNECT_TO_AP -> "set_connect_to_ap"
        ConfigStep.RECONNECTING -> "reconnect_ap"
        ConfigStep.GET_WIFI_STATUS -> "set_get_wifi_status"
        ConfigStep.PRECLAIM_DEVICE -> "send_preclaim"
        ConfigStep.INIT_SHADOW -> "send_serial_data"
        else -> "Unknown"
    }

    private fun onInitShadowError(e: BleDeviceConfigException) {
        stepState.stepState = StepState.FAIL
        val errorMessage = e.exception?.let {
            getErrorMessage(it, resourceProvider)
        }
        errorEvent.send(ConfigStep.INIT_SHADOW to errorMessage)
    }

    /**
     * Marks the stepper failed and sends the given step with a message; when e.exception is null
     * the let block is skipped and the message is null.
     */
    private fun onConfigError(e: BleDeviceConfigException, x: ConfigStep) {
        stepState.stepState = StepState.FAIL
        val errorMessage = e.exception?.let { getErrorMessage(it, resourceProvider) }
        errorEvent.send(x to errorMessage)
    }

    /**
     * Ends the flow with a result instead of an error event: wrong password or unsuccessful
     * connection gives invalid Wi-Fi credentials, BLE disconnect or timeout gives lost BLE
     * connection, and any other cause, including null, gives a configuration failure.
     */
    private fun onProvisionFailure(e: BleDeviceConfigException) {
        stepState.stepState = StepState.FAIL
        when (e.exception) {
            is WrongWifiPasswordException, is ConnectionNotSuccessfulException -> postResultDelayed(OnboardingResult.RESULT_FAILURE_INVALID_WIFI_CREDENTIALS)
            is BleDisconnectedException, is TimeoutException -> postResultDelayed(OnboardingResult.RESULT_FAILURE_LOST_BLE_CONNECTION_TO_DEVICE)
            else -> postResultDelayed(OnboardingResult.RESULT_FAILURE_CONFIGURATION)
        }
    }

    private fun onPreclaimError(e: BleDeviceConfigException) {
        stepState.stepState = StepState.FAIL
        val errorMessage = e.exception?.let { getErrorMessage(it, resourceProvider) }
        errorEvent.send(ConfigStep.PRECLAIM_DEVICE to errorMessage)
    }

    /**
     * Unregistering first stops new bus events from scheduling callbacks;
     * removeCallbacksAndMessages(null) then clears everything already queued.
     */
    override fun onCleared() {
        RxBus.get().unregister(this)
        mainHandler.removeCallbacksAndMessages(null)
        super.onCleared()
    }

    @Subscribe(tags = [Tag("com.daldevio.android.bus_action.ble_device_configuration_step")])
    fun handleResponse(configInfo: DeviceConfigInfo) {
        // Recorded on every step report, not only the first.
        trackAttribute("secure_layer", configInfo.isEncryptionEnabled)
        advanceConfig(configInfo)
    }

    @Subscribe(tags = [Tag("com.daldevio.android.bus_action.ble_device_configuration_error")])
    fun handleError(throwable: Throwable) {
        // Every error is tracked first; a BleDeviceConfigException is routed by its step, while
        // any other Throwable fails the cast and ends the flow with a lost-BLE-connection result.
        reportError(throwable)
        (throwable as? BleDeviceConfigException)?.dispatchConfigError()
            ?: postResultDelayed(OnboardingResult.RESULT_FAILURE_LOST_BLE_CONNECTION_TO_DEVICE)
    }

    /**
     * Branches are chosen by ConfigStep order, and each handler runs 500 ms later on the main
     * thread; a step that matches none of the four conditions produces no event or result.
     */
    fun BleDeviceConfigException.dispatchConfigError() {
        when {
            configurationStep <= ConfigStep.GET_PROVISION_DATA -> mainHandler.postDelayed(
                { onConfigError(this, configurationStep) }, 500L
            )

            configurationStep <= ConfigStep.GET_WIFI_STATUS -> {
                if (configurationStep == ConfigStep.GET_WIFI_STATUS) {
                    // Only the wifi-status step logs a failed WifiConnectedResult; earlier
                    // provisioning steps go straight to the failure result.
                    trackConnectionError(this)
                }
                mainHandler.postDelayed({
                    onProvisionFailure(this)
                }, 500L)
            }

            configurationStep == ConfigStep.PRECLAIM_DEVICE -> mainHandler.postDelayed({
                onPreclaimError(this)
            }, 500L)

            configurationStep == ConfigStep.INIT_SHADOW -> mainHandler.postDelayed({
                onInitShadowError(this)
            }, 500L)
        }
    }


    /**
     * Adds postResultDelayed's default 1000 ms to whatever delay preceded this call.
     */
    private fun postSuccess(nv: DeviceConfigInfo) = postResultDelayed(
        OnboardingResult.RESULT_SUCCESS,
        nv.deviceId
    )

    /**
     * Each report names the step just finished; most branches record the next step's action name
     * as true, and only GET_WIFI_STATUS, PRECLAIM_DEVICE and INIT_SHADOW completions move the
     * visible stepper.
     */
    fun advanceConfig(configInfo: DeviceConfigInfo) {
        if (configInfo.finishedConfigStep <= ConfigStep.SEND_PRIVATE_KEY) {
            trackAttribute(
                getStepActionName(
                    configInfo.finishedConfigStep.incrementRegular(
                        configInfo.isAwsEnabled,
                        configInfo.isChangingWifi,
                        configInfo.isEncryptionEnabled
                    )
                ), true
            )
        } else if (configInfo.finishedConfigStep == ConfigStep.SET_WIFI_SSID) {
            // Open networks skip the password step: a secured access point records
            // "set_wifi_password", an open one "set_device_env".
            val nextStep =
                if (wifiAccessPoint.isSecured) getStepActionName(ConfigStep.SET_WIFI_PASSWORD)
                else getStepActionName(ConfigStep.SWITCH_ENVIRONMENT)
            trackAttribute(nextStep, true)
        } else if (configInfo.finishedConfigStep <= ConfigStep.SWITCH_ENVIRONMENT) {
            trackAttribute(
                getStepActionName(
                    configInfo.finishedConfigStep.incrementRegular(
                        configInfo.isAwsEnabled,
                        configInfo.isChangingWifi,
                        configInfo.isEncryptionEnabled
                    )
                ), true
            )
        } else if (configInfo.finishedConfigStep <= ConfigStep.CONNECT_TO_AP) {
            // Finishing a step up to CONNECT_TO_AP records both the connect and the wifi-status
            // actions in one go.
            trackAttribute(getStepActionName(ConfigStep.CONNECT_TO_AP), true)
            trackAttribute(getStepActionName(ConfigStep.GET_WIFI_STATUS), true)
        } else if (configInfo.finishedConfigStep == ConfigStep.RECONNECTING) {
            trackAttribute(getStepActionName(ConfigStep.RECONNECTING), true)
        } else {
            // Reached only for steps that match none of the earlier conditions; any of them other
            // than the three below is ignored.
            when (configInfo.finishedConfigStep) {
                ConfigStep.GET_WIFI_STATUS -> {
                    // Success counterpart of trackConnectionError, carrying the access point's
                    // signal strength.
                    logEvent(
                        WifiConnectedResult(
                            screenSource,
                            DiffuserData(diffuserId, DiffuserAnalyticsType.PURA_3, null, null, null),
                            true,
                            wifiAccessPoint.rssi
                        )
                    )
                    trackAttribute(getStepActionName(ConfigStep.PRECLAIM_DEVICE), true)
                    trackAttribute("device_connected_to_cloud", true)

                    // Stage "2" is shown immediately, unlike stages 3 and 4, which are delayed.
                    steps[1].also { (s, i) ->
                        stepState.stepNumber = s
                        stepState.stepDesc = getString(i)
                    }
                }

                ConfigStep.PRECLAIM_DEVICE -> {
                    trackAttribute(getStepActionName(ConfigStep.INIT_SHADOW), true)
                    mainHandler.postDelayed({
                        showStep3()
                    }, 1000L)
                }

                ConfigStep.INIT_SHADOW -> {
                    // Final stage at 1000 ms and the success post at 1500 ms; with postSuccess's
                    // own 1000 ms default, the success result arrives about 2500 ms after
                    // INIT_SHADOW finishes.
                    mainHandler.postDelayed({
                        showFinalStep()
                    }, 1000L)
                    mainHandler.postDelayed({
                        postSuccess(configInfo)
                    }, 1500L)
                }

                else -> {}
            }
        }
    }

    /**
     * Maps the wrapped cause to an ErrorType; a BleScanException with reason 0 through 2 maps to
     * BluetoothDisabled, any other reason, and any unlisted or null cause, to UnknownError.
     */
    fun trackConnectionError(throwable: BleDeviceConfigException) {
        val point = wifiAccessPoint.rssi
        val type: WifiConnectedResult.ErrorType? = when (throwable.exception) {
            is BleDisconnectedException, is BleUnableToConnectException -> WifiConnectedResult.ErrorType.DiffuserDisconnected
            is TimeoutException, is BleGattException -> WifiConnectedResult.ErrorType.DiffuserNotResponding
            is BleScanException -> when (throwable.exception.reason) {
                in 0..2 -> WifiConnectedResult.ErrorType.BluetoothDisabled
                else -> WifiConnectedResult.ErrorType.UnknownError(throwable.exception)
            }

            is WrongWifiPasswordException -> WifiConnectedResult.ErrorType.WrongPassword
            is ConnectionNotSuccessfulException -> WifiConnectedResult.ErrorType.ConnectionFailed
            is FrameException -> WifiConnectedResult.ErrorType.FrameError
            else -> WifiConnectedResult.ErrorType.UnknownError(throwable.exception)
        }
        logEvent(
            WifiConnectedResult(
                screenSource,
                DiffuserData(diffuserId, DiffuserAnalyticsType.PURA_3, null, null, null),
                false,
                point,
                type
            )
        )
    }

    /**
     * Resets the stepper to RUNNING at the stage matching the step being retried and records which
     * request is retried: steps up to GET_WIFI_STATUS restart at stage "1", PRECLAIM_DEVICE at
     * "2", INIT_SHADOW at "3".
     */
    fun retryStep(configStep: ConfigStep) {
        if (configStep <= ConfigStep.GET_WIFI_STATUS) {
            trackAttribute("retry_request", "/provision")
            steps[0].also { (s, i) ->
                stepState.stepState = StepState.RUNNING
                stepState.stepNumber = s
                stepState.stepDesc = getString(i)
            }
        } else if (configStep == ConfigStep.PRECLAIM_DEVICE) {
            trackAttribute("retry_request", "/preclaim")
            steps[1].also { (s, i) ->
                stepState.stepState = StepState.RUNNING
                stepState.stepNumber = s
                stepState.stepDesc = getString(i)
            }
        } else if (configStep == ConfigStep.INIT_SHADOW) {
            trackAttribute("retry_request", "/serial_data")
            steps[2].also { (s, i) ->
                stepState.stepState = StepState.RUNNING
                stepState.stepNumber = s
                stepState.stepDesc = getString(i)
            }
        }
        // Sent for every step, including one that matches no branch above and so leaves the
        // stepper unchanged.
        stepEvent.send(configStep)
    }

    fun resume() {
        // Later results are delivered with stopped = false again.
        stopped = false
    }

    fun stop() {
        stopped = true
        // Disposes every task held by taskManager; delayed handler posts are not cancelled, so
        // they still deliver, flagged as stopped.
        taskManager.disposeAll()
    }

    fun reportError(error: Throwable) {
        // Unwraps a BleDeviceConfigException to its cause when present, so tracking keys off the
        // underlying failure.
        val exception = if (error is BleDeviceConfigException) error.exception ?: error else error
        when (exception) {
            is BleGattException, is TimeoutException -> {
                trackError(
                    "D210",
                    exception.message
                )
            }

            is BleUnableToConnectException, is BleDisconnectedException -> trackError(
                "A209",
                exception.message
            )

            is FrameException -> trackError(
                if (exception is FrameDecryptionException) "A210" else "D211",
                exception.message
            )

            is ConnectionNotSuccessfulException, is WrongWifiPasswordException -> {
                trackError(
                    "D102",
                    exception.message
                )
            }

            else -> {
                when {
                    isConnectionError(exception) -> {
                        // For generic connection errors, the device's own connectivity decides the
                        // code: offline sends no message, online sends the class name and message.
                        if (!NetworkUtility.isOnline()) {
                            trackError(
                                "C213",
                                null
                            )
                        } else {
                            trackError(
                                "B212",
                                "${exception.javaClass.simpleName} - ${exception.message}"
                            )
                        }
                    }

                    else -> trackError(
                        "A207",
                        "${exception.javaClass.simpleName} - ${exception.message}"
                    )
                }
            }
        }
    }

    /**
     * A null bundle returns early and leaves wifiAccessPoint unset; API 33 and above uses the
     * typed getParcelable, older versions use the untyped call with a safe cast, and a missing or
     * wrongly typed extra throws NullPointerException through !!.
     */
    override fun handleArguments(arguments: Bundle?) {
        if (arguments == null) return
        wifiAccessPoint =
            (if (Build.VERSION.SDK_INT >= 33) arguments.getParcelable(
                "com.daldevio.android.extra.wifi_ap",
                WifiAccessPoint::class.java
            ) else arguments.getParcelable<Parcelable>(
                "com.daldevio.android.extra.wifi_ap"
            ) as? WifiAccessPoint)!!
    }

    /**
     * Connectivity is checked when this is called: online gives a backend error, offline gives no
     * Wi-Fi connection.
     */
    fun reportNetworkError() {
        postResultDelayed(
            if (NetworkUtility.isOnline()) OnboardingResult.RESULT_FAILURE_BACKEND_ERROR
            else OnboardingResult.RESULT_FAILURE_NO_WIFI_CONNECTION
        )
    }

}
