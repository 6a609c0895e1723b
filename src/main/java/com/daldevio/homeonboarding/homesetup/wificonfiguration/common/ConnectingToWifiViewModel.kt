/*
 * Runs the diffuser's Wi-Fi connection step during home setup. On creation it subscribes to the
 * RxBus and sends a start command to the diffuser configuration service, built from the injected
 * setup arguments and the current user's id. Progress and failures arrive on two bus tags, handled
 * by handleResponse and handleError, which log analytics events and set the
 * ConnectingToWifiUiState exposed as uiState. The network SSID and password stored in Preferences
 * are saved after INIT_SHADOW finishes if the user chose to remember the network, and cleared on
 * some failures. onRetryStep restarts the service from a chosen step, and onCleared stops the
 * service and leaves the bus.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.common

import android.app.Application
import android.content.Intent
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.polidea.rxandroidble2.exceptions.BleScanException
import com.daldevio.base.analytics.DiffuserConfigurationFinish
import com.daldevio.base.analytics.DiffuserConfigurationStart
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.ScreenEvents.DiffuserConfigurationScreenEvent
import com.daldevio.base.analytics.WifiConnectedResult
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.bluetoothapi.common.entity.exception.ConnectionNotSuccessfulException
import com.daldevio.bluetoothapi.common.entity.exception.FrameException
import com.daldevio.bluetoothapi.common.entity.exception.WrongWifiPasswordException
import com.daldevio.homeonboarding.common.api.DeviceHardwareData
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigServiceArgs
import com.daldevio.homeonboarding.homesetup.api.ServiceCommand
import com.daldevio.homeonboarding.homesetup.api.sendCommand
import com.daldevio.homeonboarding.homesetup.wificonfiguration.navigation.WifiConfigurationDestination
import com.daldevio.usersession.UserSessionManager
import java.util.concurrent.TimeoutException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import unnamed.DeviceConfigInfo
import com.daldevio.homeonboarding.R
import unnamed.DiffuserAnalyticsMapper

@KoinViewModel
class ConnectingToWifiViewModel(
    application: Application,
    @InjectedParam
    val configurationArgs: WifiConfigurationDestination.WifiConfigurationArgs,
    @InjectedParam
    private val notificationIntent: Intent,
    @InjectedParam
    private val setupFlow: HomeSetupFlow,
) : BaseViewModel(application), Loggable {

    /**
     * Domain and file name through which Loggable tags this class's log entries.
     */
    override val domain: Domain = Domain.V4SETUP

    override val fileName: String = "ConnectingToWifiViewModel"

    private val preferences: Preferences by inject()

    private val userSessionManager: UserSessionManager by inject()

    /**
     * Built once from the setup flow and used as the source of every WifiConnectedResult event,
     * for both success and failure.
     */
    private val screenEvent: DiffuserConfigurationScreenEvent = DiffuserConfigurationScreenEvent(
        flow = setupFlow.toAnalyticsAppFlow(),
        diffuserSetupVersion = DiffuserAnalyticsMapper.map(setupFlow.deviceType),
    )

    /**
     * Starts as Connected, and onRetryStep resets it to Connected. It becomes Connecting only
     * after INIT_SHADOW finishes, and Error when a reported failure matches one of the error
     * branches.
     */
    private val _uiState: MutableStateFlow<ConnectingToWifiUiState> =
        MutableStateFlow(ConnectingToWifiUiState.Connected)

    val uiState: StateFlow<ConnectingToWifiUiState> = _uiState.asStateFlow()

    init {
        // Registration happens before the start command is sent, so step and error events posted
        // on the bus reach handleResponse and handleError. onCleared undoes it.
        RxBus.get().register(this)
        startDiffuserConfigurationService()
    }

    /**
     * Compares steps with <= and >=, which relies on the declaration order of
     * BleDeviceConfigStepEnum, and the first matching branch wins. Every step up to
     * GET_PROVISION_DATA is shown as a NETWORK error whatever the exception.
     */
    private fun handleStepError(throwable: BleDeviceConfigException) {
        when {
            throwable.configurationStep <= BleDeviceConfigStepEnum.GET_PROVISION_DATA -> {
                _uiState.update {
                    ConnectingToWifiUiState.Error(
                        errorType = ErrorType.NETWORK,
                        configStepEnum = throwable.configurationStep
                    )
                }
            }

            throwable.configurationStep <= BleDeviceConfigStepEnum.GET_WIFI_STATUS -> {
                // Only a failure at GET_WIFI_STATUS itself logs a failed WifiConnectedResult and
                // clears stored credentials. Earlier steps in this range only change the UI state.
                if (throwable.configurationStep == BleDeviceConfigStepEnum.GET_WIFI_STATUS) {
                    onDiffuserWifiStatusError(
                        throwable
                    )
                }

                // Example: a WrongWifiPasswordException at GET_WIFI_STATUS gives WRONG_PASSWORD,
                // is logged as WrongPassword and clears the credentials. A
                // ConnectionNotSuccessfulException at an earlier step in this range gives NETWORK,
                // with no event and no clearing.
                val errorType = when (throwable.exception) {
                    is WrongWifiPasswordException -> ErrorType.WRONG_PASSWORD
                    is ConnectionNotSuccessfulException -> ErrorType.NETWORK
                    else -> ErrorType.DIFFUSER_CONNECTION
                }
                _uiState.update {
                    ConnectingToWifiUiState.Error(
                        errorType = errorType,
                        configStepEnum = throwable.configurationStep,
                    )
                }
            }

            // This branch and the INIT_SHADOW one are reached only if those steps come after
            // GET_WIFI_STATUS in enum order. A step that matches no branch leaves uiState
            // unchanged.
            throwable.configurationStep == BleDeviceConfigStepEnum.PRECLAIM_DEVICE -> _uiState.update {
                ConnectingToWifiUiState.Error(
                    errorType = ErrorType.NETWORK,
                    configStepEnum = throwable.configurationStep,
                )
            }

            throwable.configurationStep == BleDeviceConfigStepEnum.INIT_SHADOW -> _uiState.update {
                ConnectingToWifiUiState.Error(
                    errorType = ErrorType.NETWORK,
                    configStepEnum = throwable.configurationStep,
                )
            }
        }
    }

    private fun homeDiffuserConfigServiceControl(command: ServiceCommand) {
        // Every service command, whether start, restart or stop, is sent through the Application
        // context held by this view model.
        getApplication<Application>().sendCommand(command = command)
    }

    private fun onDiffuserWifiStatusError(throwable: BleDeviceConfigException) {
        // Maps the failure to an analytics error type, checked in order. Any exception not listed,
        // including a scan failure outside the Bluetooth range, becomes UnknownError carrying the
        // exception.
        val errorType = when {
            throwable.exception is BleDisconnectedException ||
                    throwable.exception is BleUnableToConnectException ->
                WifiConnectedResult.ErrorType.DiffuserDisconnected

            throwable.exception is TimeoutException ||
                    throwable.exception is BleGattException ->
                WifiConnectedResult.ErrorType.DiffuserNotResponding

            throwable.exception is BleScanException -> {
                val reason = throwable.exception.reason
                // Only scan reason codes from BLUETOOTH_CANNOT_START up to, but not including,
                // LOCATION_PERMISSION_MISSING count as Bluetooth being disabled.
                if (reason >= BleScanException.BLUETOOTH_CANNOT_START &&
                    reason < BleScanException.LOCATION_PERMISSION_MISSING
                )
                    WifiConnectedResult.ErrorType.BluetoothDisabled
                else
                    WifiConnectedResult.ErrorType.UnknownError(throwable.exception)
            }

            throwable.exception is WrongWifiPasswordException -> WifiConnectedResult.ErrorType.WrongPassword

            throwable.exception is ConnectionNotSuccessfulException -> WifiConnectedResult.ErrorType.ConnectionFailed

            throwable.exception is FrameException ->
                WifiConnectedResult.ErrorType.FrameError

            else -> WifiConnectedResult.ErrorType.UnknownError(throwable.exception)
        }
        // The RSSI of the chosen access point is sent as a string, with isConnected false.
        logEvent(
            WifiConnectedResult(
                source = screenEvent,
                diffuser = DiffuserData(
                    id = configurationArgs.deviceMacAddress,
                    diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType),
                ),
                isConnected = false,
                rssi = configurationArgs.wifiAccessPoint.rssi.toString(),
                error = errorType,
            )
        )
        // Clearing after the event means a network that failed the Wi-Fi status check does not
        // stay stored in Preferences.
        removeNetworkCredentials()
    }

    private fun removeNetworkCredentials() {
        // SSID and password are always cleared together.
        preferences.networkSsid = null
        preferences.networkPassword = null
    }

    /**
     * The password is always written, so an access point without one clears any earlier stored
     * password.
     */
    private fun saveNetworkCredentials() {
        preferences.networkSsid = configurationArgs.wifiAccessPoint.ssid
        preferences.networkPassword = configurationArgs.wifiAccessPoint.password
    }

    private fun startDiffuserConfigurationService() {
        taskManager.launch {
            // Without a current user id the service is never started. The screen shows a NETWORK
            // error at the INITIAL step, so a retry restarts from the beginning.
            val userId = userSessionManager.getCurrentUser()?.puraUserId
                ?: run {
                    Timber.e(
                        this@ConnectingToWifiViewModel,
                        "Error fetching user ID",
                        null,
                        "assembleServiceArguments",
                    )
                    _uiState.update {
                        ConnectingToWifiUiState.Error(
                            errorType = ErrorType.NETWORK,
                            configStepEnum = BleDeviceConfigStepEnum.INITIAL,
                        )
                    }
                    return@launch
                }

            // The same header text is used for all three notification progress texts.
            val serviceStartedMessage = getString(R.string.connecting_to_wifi_connecting_header)
            // isChangingWifi is true only when the setup flow is HomeSetupFlow.ChangeWifi. The
            // hardware data combines the BLE and device MAC addresses, the hardware and firmware
            // versions from the arguments, and the device type from the flow.
            val serviceArguments = HomeSetupDiffuserConfigServiceArgs(
                userId = userId,
                hardwareData = DeviceHardwareData(
                    deviceBleAddress = configurationArgs.bleMacAddress,
                    deviceMacAddress = configurationArgs.deviceMacAddress,
                    hwVersion = configurationArgs.hwVersion,
                    fwVersion = configurationArgs.fwVersion,
                    deviceType = setupFlow.deviceType,
                ),
                accessPoint = configurationArgs.wifiAccessPoint,
                isChangingWifi = setupFlow is HomeSetupFlow.ChangeWifi,
                notificationIntent = notificationIntent,
                notificationProgressTexts = Triple(
                    serviceStartedMessage,
                    serviceStartedMessage,
                    serviceStartedMessage,
                ),
            )
            homeDiffuserConfigServiceControl(
                command = ServiceCommand.StartCommand(
                    args = serviceArguments,
                )
            )
        }
    }

    /**
     * Receives configuration failures from the bus. Step-tagged BleDeviceConfigException failures
     * are classified by step. Any other throwable is reported as a DIFFUSER_CONNECTION error at
     * INITIAL.
     */
    @Subscribe(tags = [Tag(value = "com.daldevio.android.bus_action.ble_device_configuration_error")])
    fun handleError(throwable: Throwable) {
        if (throwable is BleDeviceConfigException) {
            handleStepError(throwable)
        } else {
            // For failures without step information, stored credentials are always cleared. Step
            // failures are cleared only at GET_WIFI_STATUS.
            removeNetworkCredentials()
            _uiState.update {
                ConnectingToWifiUiState.Error(
                    errorType = ErrorType.DIFFUSER_CONNECTION,
                    configStepEnum = BleDeviceConfigStepEnum.INITIAL,
                )
            }
        }
    }

    @Subscribe(tags = [Tag(value = "com.daldevio.android.bus_action.ble_device_configuration_step")])
    fun handleResponse(configInfo: DeviceConfigInfo) {
        // Reacts to the step that has just finished. INITIAL logs the start of configuration,
        // GET_WIFI_STATUS logs a successful Wi-Fi connection, and INIT_SHADOW logs the finish and
        // moves the UI on.
        when (configInfo.finishedConfigStep) {
            BleDeviceConfigStepEnum.INITIAL -> {
                logEvent(
                    DiffuserConfigurationStart(
                        diffuser = DiffuserData(
                            id = configurationArgs.deviceMacAddress,
                            diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType),
                        ),
                        flow = setupFlow.toAnalyticsAppFlow(),
                        variant = DiffuserAnalyticsMapper.map(setupFlow.deviceType).serializedName
                    )
                )
            }

            BleDeviceConfigStepEnum.GET_WIFI_STATUS -> {
                logEvent(
                    WifiConnectedResult(
                        source = screenEvent,
                        diffuser = DiffuserData(
                            id = configurationArgs.deviceMacAddress,
                            diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType),
                        ),
                        isConnected = true,
                        rssi = configurationArgs.wifiAccessPoint.rssi.toString(),
                    )
                )
            }

            BleDeviceConfigStepEnum.INIT_SHADOW -> {
                logEvent(
                    DiffuserConfigurationFinish(
                        diffuser = DiffuserData(
                            id = configurationArgs.deviceMacAddress,
                            diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType),
                        ),
                        flow = setupFlow.toAnalyticsAppFlow(),
                        variant = DiffuserAnalyticsMapper.map(setupFlow.deviceType).serializedName
                    )
                )
                _uiState.update { ConnectingToWifiUiState.Connecting }
                // Credentials are saved only after INIT_SHADOW has finished and only when
                // rememberNetwork is set. An earlier failure leaves whatever was stored before,
                // unless a clearing path ran.
                if (configurationArgs.rememberNetwork) {
                    saveNetworkCredentials()
                }
            }

            else -> { /* other steps need no handling */
            }
        }
    }

    override fun onCleared() {
        // The stop command comes before unregistering, and super.onCleared runs last.
        homeDiffuserConfigServiceControl(
            command = ServiceCommand.StopCommand
        )
        // Unregistering keeps the bus from delivering further events to this cleared view model.
        RxBus.get().unregister(this)
        super.onCleared()
    }

    fun onRetryStep(configStep: BleDeviceConfigStepEnum) {
        // The UI leaves the error state at once, before the restart command is sent.
        _uiState.update { ConnectingToWifiUiState.Connected }
        taskManager.launch {
            // The restart command is sent 1000 ms later, inside the task manager's coroutine, and
            // carries the step the user chose to retry from.
            delay(1000)
            homeDiffuserConfigServiceControl(
                command = ServiceCommand.RestartCommand(
                    configStep = configStep
                )
            )
        }
    }

}
