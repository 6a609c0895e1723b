/*
 * Drives the Wi-Fi selection step of device onboarding and exposes its progress as one stream of
 * screen states. Construction reads any stored SSID and password. If credentials exist, it shows
 * them instead of scanning; otherwise it checks the connection to the device and, on success, asks
 * the device to scan for access points. Each long-running call is registered in taskManager under
 * a string key, so a second call with the same key is ignored while the first runs, and
 * stopNetworkScan disposes all of them. Analytics events are logged when a list arrives and when a
 * network is picked.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import android.app.Application
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.LegacyConnectToWiFiScreenEvent
import com.daldevio.base.analytics.WifiListReceived
import com.daldevio.base.analytics.WifiNetworkSelected
import com.daldevio.base.entities.DiffuserVersion
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.Value
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bluetoothapi.blemanager.BleManager
import com.daldevio.bluetoothapi.common.entity.BleState
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotEnabledException
import com.daldevio.homeonboarding.common.DeviceOnboardingController
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.annotation.InjectedParam
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.DiffuserAnalyticsMapper

/**
 * The BLE MAC address, device id and versions come from the caller through Koin parameters and are
 * reused unchanged in every device call and analytics event.
 */
@KoinViewModel
class SelectWiFiNetworkViewModel(
    application: Application,
    @InjectedParam
    val deviceBleMacAddress: String,
    @InjectedParam
    val deviceId: String,
    @InjectedParam
    val fwVersion: DiffuserVersion,
    @InjectedParam
    val hwVersion: DiffuserVersion,
    @InjectedParam
    private val setupFlow: HomeSetupFlow
) : BaseViewModel(application), Loggable {
    override val domain: Domain = Domain.V4SETUP
    override val fileName: String = "SelectWiFiNetworkViewModel"

    private val deviceOnboardingController: DeviceOnboardingController by inject()
    private val bleManager: BleManager by inject()
    private val preferences: Preferences by inject()

    /**
     * Starts as Loading so the screen shows progress before the first emission from the connection
     * check or scan.
     */
    private val _uiState: MutableStateFlow<SelectWiFiNetworkUiState> =
        MutableStateFlow(SelectWiFiNetworkUiState.Loading)
    val uiState: StateFlow<SelectWiFiNetworkUiState> = _uiState.asStateFlow()
    /**
     * Construction throws if the mapper's result for setupFlow.deviceType is not a
     * HomeDiffuserSetup, because of the hard cast.
     */
    private val connectToWifiScreenEvent = LegacyConnectToWiFiScreenEvent(
        flow = setupFlow.toAnalyticsAppFlow(),
        diffuserSetupVersion = DiffuserAnalyticsMapper.map(setupFlow.deviceType) as DiffuserSetupVersion.HomeDiffuserSetup
    )
    /**
     * While non-null, startNetworkScan shows this saved network instead of contacting the device,
     * unless forceScan is true.
     */
    internal var savedWifiCredentials: WifiAccessPoint? = null

    init {
        // Credentials exist only when an SSID is stored. A null password still yields an entry,
        // marked unsecured: SSID "Home" with no password gives secured = false. Any exception
        // thrown while reading leaves this null, and the normal scan path runs.
        savedWifiCredentials = try {
            preferences.networkSsid?.let { ssid ->
                preferences.networkPassword.let { password ->
                    WifiAccessPoint(
                        ssid = ssid,
                        password = password,
                        secured = password != null
                    )
                }
            }
        } catch (e: Exception) {
            Timber.e(this, "Error while decrypting saved SSID and password from preferences", e)
            null
        }
        // Must run after savedWifiCredentials is set; otherwise the saved-network shortcut in
        // startNetworkScan would never apply on the first launch.
        startNetworkScan()
    }

    /**
     * Picks the error shown with the empty list. A disabled Bluetooth adapter takes priority over
     * the real cause. A BleDeviceConfigException is replaced by its inner exception when that is
     * non-null, and kept as is otherwise.
     */
    private fun handleBleException(throwable: Throwable) {
        Timber.e(this, "Scan of Wi-Fi access points failed", throwable)
        var errorException = throwable
        if (!isBluetoothEnabled()) {
            errorException = BluetoothNotEnabledException()
        } else if (throwable is BleDeviceConfigException) {
            throwable.exception?.let { errorException = it }
        }
        _uiState.update {
            SelectWiFiNetworkUiState.EmptyWifiList(errorException)
        }
    }

    /**
     * Unlike handleBleException, this passes the error through unchanged, without checking the
     * Bluetooth state.
     */
    private fun handleConnectionError(throwable: Throwable) {
        Timber.e(this, "Check connection error", throwable)
        _uiState.update {
            SelectWiFiNetworkUiState.EmptyWifiList(throwable)
        }
    }

    /**
     * Reached only after a successful connection check. The running-task guard stops repeated
     * Value emissions from starting overlapping scans.
     */
    private fun scanNetwork() {
        if (!taskManager.isRunning("com.daldevio.android.call_type.scan_wifi_aps_via_device")) {
            val scanWifiStream = taskManager.setupObservable(
                deviceOnboardingController.scanWifiApsViaDevice(
                    deviceBleMacAddress = deviceBleMacAddress,
                    deviceMacAddress = deviceId,
                    fwVersion = fwVersion
                ), "com.daldevio.android.call_type.scan_wifi_aps_via_device"
            ).compose(RxSchedulers.applyObservableSchedulers())

            // Fail responses and stream errors both go through handleBleException, so either kind
            // of failure ends in an EmptyWifiList state.
            val disposable = scanWifiStream.subscribe({ response ->
                when (response) {
                    is InProgress -> {
                        _uiState.update {
                            SelectWiFiNetworkUiState.Loading
                        }
                    }

                    is Value -> {
                        // The list-received event is logged for every result, including an empty
                        // list with size 0.
                        response.responseValues.wifiAps.let { apList ->
                            logEvent(
                                WifiListReceived(
                                    source = connectToWifiScreenEvent,
                                    size = apList.size,
                                    diffuser = DiffuserData(
                                        id = deviceId,
                                        diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(
                                            setupFlow.deviceType
                                        ),
                                        hw = hwVersion.toString(),
                                        fw = fwVersion.toString()
                                    )
                                )
                            )
                            _uiState.update {
                                // Example: RSSI values -70, -40 and -55 are listed as -40, -55,
                                // -70.
                                if (apList.isEmpty()) {
                                    SelectWiFiNetworkUiState.EmptyWifiList()
                                } else {
                                    // Strongest signal first
                                    SelectWiFiNetworkUiState.WifiList(
                                        wifiAccessPoints = apList.sortedByDescending { it.rssi }
                                    )
                                }
                            }
                        }
                    }

                    is Fail -> {
                        handleBleException(response.throwable)
                    }
                }
            }, { throwable ->
                handleBleException(throwable)
            })
            // Registration lets stopNetworkScan dispose this subscription together with the
            // connection check.
            taskManager.registerDisposable(disposable)
        }
    }

    /**
     * Only these two states count as disabled; every other BleState, including disconnected ones,
     * returns true.
     */
    fun isBluetoothEnabled(): Boolean =
        when (bleManager.connectionState) {
            BleState.BLUETOOTH_NOT_ENABLED, BleState.BLUETOOTH_NOT_AVAILABLE -> false
            else -> true
        }

    /**
     * Keeps the list on screen with one entry highlighted. The list comes from the caller, not
     * from the current state, so the caller must pass the full list it is showing.
     */
    fun onNetworkSelected(network: WifiAccessPoint, accessPoints: List<WifiAccessPoint>) {
        _uiState.update {
            SelectWiFiNetworkUiState.WifiListWithSelectedWifi(accessPoints, network)
        }

        logEvent(
            WifiNetworkSelected(
                source = connectToWifiScreenEvent,
                networkSecured = network.isSecured,
                diffuser = DiffuserData(
                    id = deviceId,
                    diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType),
                    hw = hwVersion.toString(),
                    fw = fwVersion.toString()
                ),
                flow = setupFlow.toAnalyticsAppFlow()
            )
        )
    }

    /**
     * Unlike the two-argument overload, this moves straight to password entry and drops the list.
     * Both overloads log the same selection event.
     */
    fun onNetworkSelected(network: WifiAccessPoint) {
        _uiState.update {
            SelectWiFiNetworkUiState.PasswordInput(selectedNetwork = network)
        }
        logEvent(
            WifiNetworkSelected(
                source = connectToWifiScreenEvent,
                networkSecured = network.isSecured,
                diffuser = DiffuserData(
                    id = deviceId,
                    diffuserType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType),
                    hw = hwVersion.toString(),
                    fw = fwVersion.toString()
                ),
                flow = setupFlow.toAnalyticsAppFlow()
            )
        )
    }

    /**
     * Restores the caller's list without rescanning or re-sorting, so the caller must keep the
     * list it had before selection.
     */
    fun onBackToList(accessPoints: List<WifiAccessPoint>) {
        _uiState.update {
            SelectWiFiNetworkUiState.WifiList(
                wifiAccessPoints = accessPoints
            )
        }
    }

    /**
     * Clearing both the stored and the in-memory credentials makes the next startNetworkScan
     * contact the device instead of showing the saved network. Passing false clears without
     * scanning, which has the same effect as dismissState.
     */
    fun onTryDifferentNetwork(startNetworkScan: Boolean = true) {
        preferences.networkSsid = null
        preferences.networkPassword = null
        savedWifiCredentials = null
        if (startNetworkScan) {
            startNetworkScan()
        }
    }

    /**
     * Does nothing while a connection check is already running. With saved credentials and
     * forceScan false, it only shows them and returns. forceScan true skips that shortcut but
     * keeps the credentials.
     */
    fun startNetworkScan(forceScan: Boolean = false) {
        if (!taskManager.isRunning("com.daldevio.android.call_type.check_connection")) {
            savedWifiCredentials?.let { wifiCredentials ->
                if (!forceScan) {
                    _uiState.update {
                        SelectWiFiNetworkUiState.SavedNetwork(
                            wifiAccessPoint = wifiCredentials
                        )
                    }
                    return
                }
            }
            val connectionStream = taskManager.setupObservable(
                deviceOnboardingController.checkConnection(),
                "com.daldevio.android.call_type.check_connection"
            ).compose(RxSchedulers.applyObservableIoSchedulers())
            val disposable = connectionStream.subscribe({ response ->
                when (response) {
                    is InProgress -> {
                        _uiState.update {
                            SelectWiFiNetworkUiState.Loading
                        }
                    }

                    is Value -> {
                        // A successful check chains into the Wi-Fi scan; the states that follow
                        // come from scanNetwork.
                        scanNetwork()
                    }

                    is Fail -> {
                        // A failed check ends with an empty list carrying the error, and no scan
                        // is attempted.
                        handleConnectionError(response.throwable)
                    }
                }
            }, { throwable ->
                handleConnectionError(throwable)
            })
            taskManager.registerDisposable(disposable)
        }
    }

    fun stopNetworkScan() {
        // Disposes both the connection check and the scan subscriptions registered in taskManager.
        taskManager.disposeAll()
    }

    /**
     * Forgets the saved network in both preferences and memory without changing the UI state or
     * starting a scan.
     */
    fun dismissState() {
        preferences.networkSsid = null
        preferences.networkPassword = null
        savedWifiCredentials = null
    }

    fun disconnectFromDiffuser() {
        // Only delegates the disconnect; subscriptions still registered in taskManager are not
        // disposed here.
        deviceOnboardingController.disconnect()
    }
}
