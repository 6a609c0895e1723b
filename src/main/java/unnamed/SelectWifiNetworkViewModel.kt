/*
 * Drives the Wi-Fi network picker during device setup and exposes one WifiScanState stream to the
 * UI. On creation it loads saved credentials from preferences. If they exist, the state goes
 * straight to Connected. Otherwise it checks the device connection, and a successful check starts
 * an access point scan through the device. Check and scan results arrive as UseCaseEvents and
 * become Loading, Networks, Error or Selected states, with analytics logged when the list arrives
 * and when a network is chosen. Each background job is keyed by a task name, so a second call
 * while that job runs is ignored.
 */
package unnamed

import android.app.Application

import com.daldevio.base.analytics.ConnectToWiFiScreenEvent
import com.daldevio.base.analytics.DiffuserData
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
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.BluetoothNotEnabledException
import com.daldevio.homeonboarding.homesetup.SetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.core.component.inject
import timber.log.Timber

/**
 * deviceBleMacAddress is used only for the scan request, while deviceId, fwVersion and hwVersion
 * also go into every analytics payload.
 */
class SelectWifiNetworkViewModel(
    application: Application,
    private val deviceBleMacAddress: String,
    val deviceId: String,
    val fwVersion: DiffuserVersion,
    val hwVersion: DiffuserVersion,
    private val setupFlow: SetupFlow
) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.V4SETUP

    override val fileName: String = "SelectWiFiNetworkViewModel"

    private val wifiRepository: WifiRepository by inject()
    private val bluetoothStatusProvider: BleManager by inject()
    private val preferences: Preferences by inject()

    /**
     * Starts as Loading so the UI has a state before the first check or scan reports back.
     */
    private val wifiListState: MutableStateFlow<WifiScanState> = MutableStateFlow(WifiScanState.Loading)
    val uiState: StateFlow<WifiScanState> = wifiListState.asStateFlow()

    /**
     * Built once from setupFlow and passed as the parent event to both WifiListReceived and
     * WifiNetworkSelected.
     */
    private val analyticsEvent = ConnectToWiFiScreenEvent(
        flow = setupFlow.toAnalyticsFlow(),
        setupVersion = setupFlow.toSetupVersion()
    )

    /**
     * When non-null, checkConnection skips contacting the device and reports Connected with these
     * credentials.
     */
    private var savedNetwork: WifiAccessPoint? = null

    init {
        // Saved credentials are read from preferences, where decryption may fail
        savedNetwork = try {
            // A missing SSID yields no saved network at all, whatever the password. An SSID with a
            // null password yields an access point with isSecured false.
            preferences.networkSsid?.let { ssid ->
                val password = preferences.networkPassword
                WifiAccessPoint(
                    ssid = ssid,
                    password = password,
                    isSecured = password != null
                )
            }
        } catch (e: Exception) {
            Timber.e(
                loggable = this,
                message = "Error while decrypting saved SSID and password from preferences",
                throwable = e
            )
            null
        }
        // Runs after savedNetwork is assigned, because checkConnection reads it to choose between
        // Connected and a device check.
        checkConnection()
    }

    private fun onScanResult(event: UseCaseEvent) {
        when (event) {
            is InProgress -> {
                wifiListState.update { WifiScanState.Loading }
            }
            is Value<*> -> {
                // The cast requires the scan use case to deliver a FirmwareUseCase.ValueResponse
                // in its Value event.
                val valueResponse = event.responseValues as FirmwareUseCase.ValueResponse
                val apList = valueResponse.accessPoints
                val apFound = apList.size

                // Logged before the state changes, so an empty scan is still reported, with
                // apFound 0.
                logAnalyticsEvent(
                    WifiListReceived(
                        event = analyticsEvent,
                        apFound = apFound,
                        data = DiffuserData(
                            deviceId = deviceId,
                            deviceType = DiffuserAnalyticsMapper.fromDeviceModel(setupFlow.deviceModel),
                            hardwareVersion = hwVersion.toString(),
                            firmwareVersion = fwVersion.toString()
                        )
                    )
                )

                wifiListState.update {
                    // An empty list becomes an Error with no throwable rather than an empty
                    // Networks state.
                    if (apList.isEmpty()) {
                        WifiScanState.Error()
                    } else {
                        WifiScanState.Networks(apList)
                    }
                }
            }
            is Fail -> {
                handleScanError(event.throwable)
            }
        }
    }

    private fun onScanError(throwable: Throwable) {
        handleScanError(throwable)
    }

    private fun onCheckResult(event: UseCaseEvent) {
        when (event) {
            is InProgress -> {
                wifiListState.update { WifiScanState.Loading }
            }
            is Value<*> -> {
                // Only a successful check moves the flow on to the access point scan.
                scanWifiNetworks()
            }
            is Fail -> {
                onConnectionCheckError(event.throwable)
            }
        }
    }

    private fun onCheckError(throwable: Throwable) {
        onConnectionCheckError(throwable)
    }

    /**
     * Clears the stored and in-memory credentials but, unlike resetNetworkAndCheck, leaves the
     * current UI state unchanged.
     */
    fun clearSavedNetwork() {
        preferences.networkSsid = null
        preferences.networkPassword = null
        savedNetwork = null
    }

    /**
     * Handles both Fail events from the check and errors raised by the check stream itself.
     */
    fun onConnectionCheckError(throwable: Throwable) {
        Timber.e(
            loggable = this,
            message = "Check connection error",
            throwable = throwable
        )
        wifiListState.update { WifiScanState.Error(throwable) }
    }

    private fun handleScanError(throwable: Throwable) {
        Timber.e(loggable = this, message = "Scan of Wi-Fi access points failed", throwable = throwable)

        // Report a disabled Bluetooth adapter, or the cause wrapped by a device config error
        val wrappedException = if (!isBluetoothAvailable()) {
            BluetoothNotEnabledException()
        } else if (throwable is BleDeviceConfigException && throwable.exception != null) {
            throwable.exception
        } else {
            throwable
        }

        wifiListState.update { WifiScanState.Error(wrappedException) }
    }

    /**
     * Any state other than the two listed counts as available.
     */
    fun isBluetoothAvailable() = when (bluetoothStatusProvider.getBluetoothState()) {
        BluetoothState.BLUETOOTH_NOT_ENABLED, BluetoothState.BLUETOOTH_NOT_AVAILABLE -> false
        else -> true
    }

    /**
     * Selected replaces the network list at once. The analytics event records only whether the
     * network is secured, not its SSID.
     */
    fun onNetworkSelected(accessPoint: WifiAccessPoint) {
        wifiListState.update {
            WifiScanState.Selected(accessPoint)
        }

        val isSecured = accessPoint.isSecured
        val flow = setupFlow.toAnalyticsFlow()
        logAnalyticsEvent(
            WifiNetworkSelected(
                event = analyticsEvent,
                isSecured = isSecured,
                flow = flow,
                data = DiffuserData(
                    deviceId = deviceId,
                    deviceType = DiffuserAnalyticsMapper.fromDeviceModel(setupFlow.deviceModel),
                    hardwareVersion = hwVersion.toString(),
                    firmwareVersion = fwVersion.toString()
                )
            )
        )
    }

    /**
     * After clearing credentials, savedNetwork is null, so checkConnection contacts the device
     * instead of reporting Connected.
     */
    fun resetNetworkAndCheck() {
        preferences.networkSsid = null
        preferences.networkPassword = null
        savedNetwork = null
        checkConnection()
    }

    fun scanWifiNetworks() {
        // If a scan under this task key is already running, the call does nothing, so repeated
        // requests do not start parallel scans.
        if (!taskManager.isRunning("com.daldevio.android.call_type.scan_wifi_aps_via_device")) {
            val disposable = taskManager.setupObservable(
                wifiRepository.scanWifiAccessPoints(
                    macAddress = deviceBleMacAddress,
                    deviceId = deviceId,
                    fwVersion = fwVersion,
                ),
                "com.daldevio.android.call_type.scan_wifi_aps_via_device"
            )
                .compose(RxSchedulers.applyObservableSchedulers())
                .subscribe({ onScanResult(it) }, { onScanError(it) })
            taskManager.registerDisposable(disposable)
        }
    }

    fun checkConnection() {
        // The running-task guard comes before the saved network test, so while a check runs, even
        // a saved network produces no Connected state.
        if (!taskManager.isRunning("com.daldevio.android.call_type.check_connection")) {
            if (savedNetwork != null) {
                // The non-null assertion depends on the test just above, since savedNetwork is a
                // mutable property.
                wifiListState.update { WifiScanState.Connected(savedNetwork!!) }
            } else {
                val disposable = taskManager.setupObservable(
                    wifiRepository.checkDeviceConnection(),
                    "com.daldevio.android.call_type.check_connection"
                )
                    .compose(RxSchedulers.applyObservableIoSchedulers())
                    .subscribe({ onCheckResult(it) }, { onCheckError(it) })
                taskManager.registerDisposable(disposable)
            }
        }
    }
}
