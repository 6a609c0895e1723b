/*
 * Drives the Wi-Fi network selection screen during BLE setup. A use case scans over the device
 * connection, and its results become item view models in the observable items list while a string
 * layout state moves between progress, empty and content. checkConnection first verifies the link
 * and, on success, chains into startWifiScan, and taskManager keys keep each operation to one
 * running instance. One-shot LiveEvents report list size changes, password prompts and stored
 * credentials. Once handleConnectionAttempt stores timerInfo, later scan requests call subscribe
 * instead of scanning again.
 */
package unnamed

import android.app.Application
import androidx.databinding.ObservableArrayList
import androidx.lifecycle.LiveData
import com.polidea.rxandroidble2.exceptions.BleDisconnectedException
import com.polidea.rxandroidble2.exceptions.BleGattException
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.WifiListReceived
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
import com.daldevio.baseui.utility.Event
import com.daldevio.baseui.utility.SimpleStatefulLayout
import com.daldevio.bluetoothapi.common.entity.exception.BleDeviceConfigException
import com.daldevio.bluetoothapi.common.entity.exception.BleUnableToConnectException
import com.daldevio.bluetoothapi.common.entity.exception.FrameException
import com.daldevio.homeonboarding.common.usecase.ScanWifiApsViaBleUseCase
import java.util.concurrent.TimeoutException
import com.daldevio.base.R
import timber.log.Timber

class SelectNetworkBleViewModel(application: Application) : BluetoothConnectionViewModel(application), Loggable {

    override val domain = Domain.REGULARSETUP
    override val fileName = "SelectNetworkBleViewModel"

    val items = ObservableArrayList<SelectNetworkItemViewModel>()

    /**
     * Carries the list size before and after each updateItems call, so observers can tell the old
     * count from the new one.
     */
    private val itemsCountSource = LiveEvent<Pair<Int, Int>>()
    val itemsCountChanges: LiveData<Event<Pair<Int, Int>>> = itemsCountSource

    private val passwordRequestSource = LiveEvent<WifiAccessPoint>()
    val passwordRequests: LiveData<Event<WifiAccessPoint>> = passwordRequestSource

    /**
     * Stored credentials are read and sent once, during construction, before any scan result
     * arrives.
     */
    private val savedCredentialsSource = LiveEvent<WifiAccessPoint?>().also {
        it.send(loadSavedCredentials())
    }
    val savedCredentials: LiveData<Event<WifiAccessPoint?>> = savedCredentialsSource

    /**
     * Set by doOnSubscribe and cleared by doFinally in checkConnection, so it stays true only
     * while that check is subscribed.
     */
    var connectionCheckRunning = false

    /**
     * The screen starts in the progress state until a scan or check reports a result.
     */
    init {
        state.set("progress")
    }

    fun loadSavedCredentials(): WifiAccessPoint? {
        val preferences = getKoin().scopeRegistry.rootScope.get<Preferences>()
        return try {
            // With no saved SSID the result is null; a saved SSID without a password gives an
            // access point marked unsecured.
            preferences.networkSsid?.let { ssid ->
                val password = preferences.networkPassword
                WifiAccessPoint(ssid, password, password != null)
            }
        } catch (exception: Exception) {
            // Any exception while reading the stored values is logged and treated as having no
            // saved credentials.
            Timber.e(this, "Error while decrypting saved SSID and password from preferences", exception)
            null
        }
    }

    fun showScanFailure(throwable: Throwable) {
        Timber.e(this, "Scan of Wi-Fi access points failed", throwable)
        // A BleDeviceConfigException is unwrapped to its inner exception so that the cause, not
        // the wrapper, picks the tracked code.
        val parsedThrowable = (throwable as? BleDeviceConfigException)?.exception ?: throwable
        // Each group of exception types is tracked under its own code; unknown types also record
        // their class name with the message.
        when (parsedThrowable) {
            is BleGattException, is TimeoutException -> trackError("D210", parsedThrowable.message)
            is BleUnableToConnectException, is BleDisconnectedException -> trackError("A209", parsedThrowable.message)
            is FrameException -> trackError("D211", parsedThrowable.message)
            else -> trackError("A207", "${parsedThrowable.javaClass.simpleName} - ${parsedThrowable.message}")
        }
        // The warning dialog is shown for every failure, whatever code was tracked.
        showDialog(R.string.fragment_select_network_warning_title, R.string.fragment_select_network_warning_message)
    }

    fun handleConnectionAttempt(connectionAttemptData: WiFiConnectionAttemptData) {
        val accessPoint = connectionAttemptData.accessPoint
        trackAttribute("ssid_provided", accessPoint.ssid)
        trackAttribute("network_secured", accessPoint.isSecured)
        // Storing the attempt makes later onScanRequested calls subscribe instead of rescanning.
        timerInfo = connectionAttemptData
        // A secured network without a known password needs the password to be entered first
        if (accessPoint.isSecured && accessPoint.password == null) {
            // Observers must collect the password and come back with it; no connection starts on
            // this path.
            passwordRequestSource.send(accessPoint)
        } else {
            subscribe()
        }
    }

    fun onScanRequested(
        deviceBleMacAddress: String,
        deviceMacAddress: String,
        fwVersion: DiffuserVersion,
        source: DefaultScreenViewedEvent
    ) {
        // also returns its non-null receiver, so the elvis branch runs only when timerInfo is
        // null.
        timerInfo?.also {
            subscribe()
        } ?: startWifiScan(deviceBleMacAddress, deviceMacAddress, fwVersion, source)
    }

    fun startWifiScan(
        deviceBleMacAddress: String,
        deviceMacAddress: String,
        fwVersion: DiffuserVersion,
        source: DefaultScreenViewedEvent
    ) {
        // The task key blocks a second scan while one is running, so repeated requests are ignored
        // rather than queued.
        if (!taskManager.isRunning("com.daldevio.android.call_type.scan_wifi_aps_via_device")) {
            trackAttribute("scan_ap_started", true)
            val disposable = taskManager.setupObservable(useCase.scanWifiApsViaDevice(deviceBleMacAddress, deviceMacAddress, fwVersion), "com.daldevio.android.call_type.scan_wifi_aps_via_device")
                .compose(RxSchedulers.applyObservableSchedulers())
                .subscribe(
                    { event -> handleScanEvent(source, deviceMacAddress, event) },
                    { handleScanError(it) }
                )
            // Registering the disposable hands its lifetime to taskManager.
            taskManager.registerDisposable(disposable)
        }
    }

    private fun handleScanEvent(source: DefaultScreenViewedEvent, deviceMacAddress: String, event: UseCaseEvent<ScanWifiApsViaBleUseCase.WifiScanResponse>) {
        when (event) {
            is InProgress<*> -> state.set("progress")
            is Value -> handleScanResults(event, source, deviceMacAddress)
            is Fail<*> -> {
                // A failure event shows the dialog first and then sets the empty state;
                // handleScanError does the same two steps in the opposite order.
                showScanFailure(event.throwable)
                state.set("empty")
            }
        }
    }

    private fun handleScanError(throwable: Throwable) {
        state.set("empty")
        showScanFailure(throwable)
    }

    fun handleScanResults(event: Value<ScanWifiApsViaBleUseCase.WifiScanResponse>, source: DefaultScreenViewedEvent, deviceMacAddress: String) {
        trackAttribute("device_connected_over_ble", true)
        trackAttribute("scan_ap_ended", true)
        // The scan delivers the set-up package's access points; the list holds this flow's own.
        val accessPoints = event.responseValues.wifiAps.map { WifiAccessPoint(it.ssid, it.password, it.isSecured, it.rssi) }
        // Logs the number of networks received together with the screen source and the device MAC
        // address.
        logEvent(
            WifiListReceived(
                source,
                accessPoints.size,
                DiffuserData(
                    deviceMacAddress,
                    DiffuserAnalyticsType.PURA_3,
                    null,
                    null,
                    null
                )
            )
        )
        updateItems(accessPoints.map { SelectNetworkItemViewModel(it) })
    }

    fun updateItems(itemViewModels: List<SelectNetworkItemViewModel>) {
        // The size must be read before clear; going from 3 items to 5 sends the pair 3 to 5.
        val previousSize = items.size
        items.clear()
        items.addAll(itemViewModels)
        itemsCountSource.send(previousSize to itemViewModels.size)
        // An empty scan result shows the empty state, not an empty content list.
        if (items.isEmpty()) {
            state.set("empty")
        } else {
            state.set(SimpleStatefulLayout.State.CONTENT.key)
        }
    }

    fun checkConnection(
        deviceBleMacAddress: String,
        deviceMacAddress: String,
        fwVersion: DiffuserVersion,
        source: DefaultScreenViewedEvent
    ) {
        // Skips the check when one with the same key is already running.
        if (!taskManager.isRunning("com.daldevio.android.call_type.check_connection")) {
            val disposable = taskManager.setupObservable(useCase.checkConnection(), "com.daldevio.android.call_type.check_connection")
                .doOnSubscribe { connectionCheckRunning = true }
                .doFinally { connectionCheckRunning = false }
                .subscribe(
                    { event -> handleConnectionCheckEvent(deviceBleMacAddress, deviceMacAddress, fwVersion, source, event) },
                    { handleConnectionCheckError(it) }
                )
            taskManager.registerDisposable(disposable)
        }
    }

    private fun handleConnectionCheckEvent(deviceBleMacAddress: String, deviceMacAddress: String, fwVersion: DiffuserVersion, source: DefaultScreenViewedEvent, event: UseCaseEvent<*>) {
        when (event) {
            is InProgress<*> -> {
                // While the check is running, the layout shows progress and the inProgress flag is
                // cleared.
                inProgress.set(false)
                state.set("progress")
            }
            is Value<*> -> {
                // A successful check records all five connection stages as passed and then starts
                // the scan, which has its own running guard.
                recordConnectionEvents(true, true, true, true, true)
                startWifiScan(deviceBleMacAddress, deviceMacAddress, fwVersion, source)
            }
            is Fail<*> -> {
                // Failure events and stream errors both end in the empty state and go to
                // handleFailure.
                state.set("empty")
                handleFailure(event.throwable)
            }
        }
    }

    private fun handleConnectionCheckError(throwable: Throwable) {
        Timber.e(this, "Check connection error", throwable)
        state.set("empty")
        handleFailure(throwable)
    }
}
