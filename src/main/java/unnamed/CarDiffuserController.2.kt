/*
 * Runs the control screen for one car diffuser, identified by diffuserId: it watches the BLE
 * connection state, internet reachability and several device notification streams, sends BLE
 * commands for intensity, LED brightness, motion sensitivity and auto mode, and reports changes to
 * diffuserUseCase and to analytics. startObservers launches the long-running collectors through
 * taskManager. observeBleConnectionState passes each new state to a handler and stores it in
 * bleConnectivityState only after that handler returns, so the handlers compare against the
 * previous state. A connection moves through Connecting and Discovered, each guarded by a
 * stuck-state timer, to Connected, which raises isAwaitingCartridgeDetails. The next cartridge
 * notification then starts a fragrance run, and a later disconnect or connection error closes that
 * run with a stop record. The UI reads the public StateFlows, which mirror the private mutable
 * flows.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.viewModelScope
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.CarDiffuserMainControlScreen
import com.daldevio.base.analytics.CarFragranceCharging
import com.daldevio.base.analytics.CarFragranceIntensity
import com.daldevio.base.analytics.CarFragranceStatus
import com.daldevio.base.analytics.CarFragranceUpdate
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.DiffuserConnected
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserFailedToConnect
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.entities.isTimeOutOrUnknownError
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.base.entities.exception.BLECharacteristicNotSupportedException
import com.daldevio.bleapi.base.entities.exception.BLEDiffuserCommunicationException
import com.daldevio.bleapi.base.entities.exception.BLEServiceNotSupportedException
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.services.SetFragranceIntensityWriteCommandInfo
import com.daldevio.bleapi.car.services.SetLEDBrightnessCommandInfo
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.bleapi.car.utility.getBLECarDiffuserFanIntensityByOrdinal
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.inject
import java.util.concurrent.TimeUnit
import kotlin.time.Duration.Companion.seconds
import timber.log.Timber

/**
 * A view model bound to a single diffuser. onCleared resets the fan intensity and forgets the
 * stored connection state, so a Disconnected state handled later skips the list-screen and
 * disconnect-action steps.
 */
class CarDiffuserController(
    application: Application,
    val diffuserId: String
) : CarBaseViewModel(application, diffuserId), Loggable {

    /**
     * Every send* helper below launches one call on this use case on the IO dispatcher and returns
     * without waiting for its result.
     */
    val diffuserUseCase: ObserveDiffuserUseCases by inject()
    /**
     * Its run() flow supplies the online and offline values that observeInternetConnection
     * debounces.
     */
    private val carUseCase: ObserveNetworkStateUseCase by inject()

    private val isInternetConnectedFlow = MutableStateFlow(true)
    /**
     * Starts true, so the first Connected state reached from the list screen raises
     * showConnectionSuccess. It is set to false by that Connected state, by a stuck-state timeout,
     * or by a disconnect that follows an earlier known state.
     */
    private val isCalledFromListScreenFlow = MutableStateFlow(true)
    private val fanIntensityFlow = MutableStateFlow(BLECarDiffuserFanIntensity.OFF)
    private val ledBrightnessValue = MutableStateFlow(1f)
    private val isAutoModeFlow = MutableStateFlow(true)
    private val motionSensitivityValue = MutableStateFlow(1f)
    /**
     * Starts with only the connection tips. handleConnectedState removes them, and a disconnect or
     * a timeout or unknown error adds them back.
     */
    private val bannerFlow = MutableStateFlow(listOf(CarDiffuserBanner.CONNECTION_TIPS))
    private val startFirmwareUpdateFlow = MutableStateFlow(false)
    private val showConnectionSuccessFlow = MutableStateFlow(false)
    val showConnectionSuccess: StateFlow<Boolean> = showConnectionSuccessFlow.asStateFlow()
    /**
     * Null means no dialog is shown. In this class only clearDialogState writes it.
     */
    private val dialogStateFlow = MutableStateFlow<CarDiffuserDialogState?>(null)
    val dialogState: StateFlow<CarDiffuserDialogState?> = dialogStateFlow.asStateFlow()
    override val domain: Domain = Domain.CARDIFFUSERCONTROL
    override val fileName: String = "CarDiffuserController"
    /**
     * These public views are the same flow objects as the private ones, only typed read-only.
     * showConnectionSuccess and dialogState are asStateFlow wrappers instead.
     */
    val isCalledFromListScreen: StateFlow<Boolean> = isCalledFromListScreenFlow
    val fanIntensity: StateFlow<BLECarDiffuserFanIntensity> = fanIntensityFlow
    val ledBrightness: StateFlow<Float> = ledBrightnessValue
    val isAutoMode: StateFlow<Boolean> = isAutoModeFlow
    val motionSensitivity: StateFlow<Float> = motionSensitivityValue
    val banners: StateFlow<List<CarDiffuserBanner>> = bannerFlow
    val startFirmwareUpdate: StateFlow<Boolean> = startFirmwareUpdateFlow

    /**
     * Raised on each Connected state. It is cleared when a fragrance run starts or the device
     * disconnects. While it is raised, a non-null cartridge notification starts the run.
     */
    private var isAwaitingCartridgeDetails = false
    /**
     * True from startFragranceRun until a disconnect or connection error sends the stop record.
     * While it is true, failed-to-connect analytics are skipped, and a disconnect stamps
     * lastDisconnectedTimestamp.
     */
    private var isAwaitingFragranceRun = false
    /**
     * Decides whether handleDisconnected and handleConnectionError invoke disconnectAction.
     * onCleared sets it to false.
     */
    private var shouldRunDisconnectAction = false
    /**
     * Set by connectDiffuser and cleared once startFragranceRun has sent the connected event. It
     * selects the analytics flow for both the connected event and the failed-to-connect event.
     */
    private var isManualConnect = false
    /**
     * Set on the first emission from observeCarDiffuser. After that, later online values no longer
     * start observeCarDiffuser.
     */
    private var hasLoadedDiffuser = false
    /**
     * Holds at most one timer. Each Connecting or Discovered state replaces it, and a Connected,
     * Disconnected or Error state cancels it.
     */
    private var stuckStateJob: Job? = null
    /**
     * Holds the previous connection state. It is null before the first state has been handled and
     * again after onCleared.
     */
    private var bleConnectivityState: BLEDeviceConnectivityState? = null
    /**
     * The last fragrance code forwarded to the backend. A notification that repeats this code is
     * not sent again.
     */
    private var lastFragranceCode = ""
    /**
     * Closes the GATT link and clears the connection. The stuck-state timer always runs it. The
     * disconnect and error handlers run it only when shouldRunDisconnectAction is true.
     */
    private val disconnectAction: () -> Unit = {
        closeGATT()
        clearConnection()
    }

    /**
     * Cancelling first keeps a single timer alive, so the timeout counts from this Connecting
     * state rather than from an earlier one.
     */
    private fun handleConnecting(newBleState: BLEDeviceConnectivityState.Connecting) {
        setConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
        cancelStuckStateTimer()
        stuckStateJob = startStuckStateTimer(newBleState)
    }

    /**
     * Acts only on GattError and GattInvalidPdu statuses; any other status falls through.
     * GattError also calls tryRefreshGatt before disconnecting. Both cases call disconnectThenRun
     * with its defaults, which waits up to 5000 ms on a separate coroutine and then runs an empty
     * action. Each case then pauses 550 ms here before returning.
     */
    suspend fun handleDisconnectedStatus(newBleState: BLEDeviceConnectivityState.Disconnected) {
        when (newBleState.status) {
            is BLEDeviceConnectivityState.Disconnected.Status.GattError -> {
                carDiffuserManager.tryRefreshGatt()
                disconnectThenRun()
                delayAfterDisconnect()
            }

            is BLEDeviceConnectivityState.Disconnected.Status.GattInvalidPdu -> {
                disconnectThenRun()
                Timber.d(this, "Disconnect status with GattInvalidPdu!")
                delayAfterDisconnect()
            }

            else -> {}
        }
    }

    /**
     * Records the disconnect, closes any open fragrance run, handles GATT error statuses and
     * resets the connection UI, in that order. The order matters because sendFailedToConnect must
     * run while isAwaitingFragranceRun still shows whether a run was open.
     */
    private suspend fun handleDisconnected(newBleState: BLEDeviceConnectivityState.Disconnected) {
        // The disconnect time is stamped only when a fragrance run had started. Otherwise the
        // stored timestamp is kept unchanged.
        updateDiffuserDetails(
            diffuserDetails.value.copy(
                lastDisconnectedTimestamp = if (isAwaitingFragranceRun) {
                    // Converts milliseconds to whole epoch seconds with integer division; for
                    // example, 12345 ms becomes 12.
                    System.currentTimeMillis() / 1000
                } else {
                    diffuserDetails.value.lastDisconnectedTimestamp
                }
            )
        )
        setPendingCommand(null)
        // A null status sends no failure event. When a run was open, sendFailedToConnect skips the
        // event itself, because the flag is cleared only further down.
        newBleState.status?.let {
            sendFailedToConnect(it.toString())
        }
        isAwaitingCartridgeDetails = false
        // Closes the open run with a stop record built from the current details and battery. It
        // then waits 550 ms before handling the GATT status.
        if (isAwaitingFragranceRun) {
            sendFragranceUpdate()
            isAwaitingFragranceRun = false
            delayAfterDisconnect()
        }
        handleDisconnectedStatus(newBleState)
        setConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
        isOnCreate(false)
        updateBanner(true, CarDiffuserBanner.CONNECTION_TIPS)
        // Runs only when an earlier state was recorded. A first Disconnected right after creation,
        // or one after onCleared, leaves the list-screen flag and disconnectAction untouched.
        if (bleConnectivityState != null) {
            setIsCalledFromListScreen(false)
            if (shouldRunDisconnectAction) {
                disconnectAction.invoke()
            }
        }
        // When any of the four observers is still running, every taskManager task is disposed
        // through cancelAllTasks.
        if (isWorkingTasks()) {
            cancelAllTasks()
        }
    }

    /**
     * Shows the disconnecting status before asking for the disconnect. The Disconnected state that
     * follows sets the button to DISCONNECTED.
     */
    private fun disconnectDiffuser() {
        setConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTING)
        disconnect()
    }

    /**
     * Clears isRecentlyConnected first. If the failed attempt came right after a Disconnected
     * state, it queues a cartridge-details request to run on the next reconnect. The shared error
     * handling runs afterwards.
     */
    private suspend fun handleError(newBleState: BLEDeviceConnectivityState.Error) {
        updateDiffuserDetails(diffuserDetails.value.copy(isRecentlyConnected = false))
        if (bleConnectivityState is BLEDeviceConnectivityState.Disconnected) {
            setReconnectCommand(BLECommandToExecuteAfterReConnect.BLEGetFragranceCartridgeDetailsCommand)
        }
        handleConnectionError(newBleState)
    }

    fun isWorkingTasks(): Boolean {
        // True when any of the four long-running observers is active. The fragrance-notification
        // key carries diffuserId as a suffix, matching the key used in
        // observeFragranceNotifications.
        return taskManager.isRunning("com.daldevio.android.call_type.observe_internet_connection_state")
                || taskManager.isRunning("com.daldevio.android.call_type.observe_ble_connection_state")
                || taskManager.isRunning("com.daldevio.android.call_type.observe_fragrance_data_notifications" + diffuserId)
                || taskManager.isRunning("com.daldevio.android.call_type.subscribe_to_fragrance_cartridge_notifications")
    }

    /**
     * A manual connection reports the main control screen with the fragrance name (blank when
     * null) and the expected run time. An automatic reconnect reports an empty screen under
     * AUTO_RECONNECT and leaves out the run time. Model and sku come from diffuserData, while the
     * BLE and firmware versions come from the current diffuserDetails.
     */
    fun sendDiffuserConnectedEvent(
        diffuserData: DiffuserDetailsData,
        expectedFragranceRunTime: Long,
        isManuallyTriggeredConnect: Boolean
    ) {
        val event: DefaultScreenViewedEvent = if (isManuallyTriggeredConnect) {
            CarDiffuserMainControlScreen(diffuserData.fragranceName ?: "", expectedFragranceRunTime)
        } else {
            DefaultScreenViewedEvent("", AnalyticsAppFlow.AUTO_RECONNECT)
        }
        val data = DiffuserData(
            diffuserMac.toDeviceId(),
            AnalyticsTypeMapper.fromModel(diffuserData.model),
            diffuserDetails.value.bleVersion,
            diffuserDetails.value.firmwareVersion,
            diffuserData.sku
        )
        trackEvent(DiffuserConnected(event, data))
    }

    private fun sendMotionSensitivityChange(deviceId: String, sensitivityValue: Int, automaticMode: Boolean) {
        // Fire-and-forget: the backend call runs on IO and this method returns at once.
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            diffuserUseCase.updateMotionSensitivity(deviceId, sensitivityValue, automaticMode)
        }
    }

    fun sendFragranceRunStart(
        deviceId: String,
        firmwareVersion: String,
        fanIntensity: Float,
        fragranceWearTime: Long,
        fragranceCartridgeId: String?,
        serialId: String?
    ) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            diffuserUseCase.startFragranceRun(
                deviceId,
                firmwareVersion,
                fanIntensity,
                fragranceWearTime,
                fragranceCartridgeId,
                serialId
            )
        }
    }

    /**
     * The defaults are read at call time, so the handlers call this with no arguments to close the
     * run with the latest wear time, battery, cartridge and serial.
     */
    fun sendFragranceUpdate(
        deviceId: String = diffuserMac.toDeviceId(),
        fragranceWearTime: Long = diffuserDetails.value.fragranceWearTime,
        batteryBeforeDisconnecting: DiffuserBatteryDetailsData? = batteryDetails.value,
        fragranceCartridgeId: String? = diffuserDetails.value.fragranceCartridgeId,
        serialId: String? = diffuserDetails.value.serialId
    ) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            diffuserUseCase.stopFragranceRun(
                deviceId,
                fragranceWearTime,
                batteryBeforeDisconnecting,
                fragranceCartridgeId,
                serialId
            )
        }
    }

    private fun sendFanIntensityChange(deviceId: String, fanIntensity: Int) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            diffuserUseCase.updateFanIntensity(deviceId, fanIntensity)
        }
    }

    private fun sendLedBrightnessChange(deviceId: String, ledBrightness: Int) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            diffuserUseCase.updateLedBrightness(deviceId, ledBrightness)
        }
    }

    /**
     * Builds the fragrance-update analytics event from the backend model. Absent values fall back:
     * run time to 0, the name to "Empty", and the cartridge and serial to blank strings.
     */
    private fun sendCarFragranceUpdate(
        carDiffuser: CarDiffuser,
        status: CarFragranceStatus,
        batteryData: DiffuserBatteryDetailsData?,
        fragranceCartridgeId: String?,
        serialId: String?
    ) {
        val diffuserData = DiffuserData(
            carDiffuser.id,
            AnalyticsTypeMapper.fromModel(carDiffuser.model),
            carDiffuser.versions.bleVersion.toString(),
            carDiffuser.versions.firmwareVersion.toString(),
            carDiffuser.product.sku.value
        )
        // The battery level comes from batteryData first, then from the model, then 0.
        val batteryLevel = batteryData?.level ?: carDiffuser.batteryLevel ?: 0
        val fragranceName = carDiffuser.fragrance.name ?: "Empty"
        val runTime = carDiffuser.fragrance.runTime?.toInt() ?: 0
        val intensity = CarFragranceIntensity.fromValue(carDiffuser.fragrance.intensity ?: "")
        val charging = batteryData?.charging ?: batteryDetails.value?.charging
        // Only a charging value of exactly 1 means CHARGING. Null gives UNKNOWN, and any other
        // value, such as 0, gives NOT_CHARGING. batteryData takes priority over the current
        // batteryDetails.
        val chargingState = if (charging == null || charging != 1) {
            if (charging == null) CarFragranceCharging.UNKNOWN else CarFragranceCharging.NOT_CHARGING
        } else {
            CarFragranceCharging.CHARGING
        }
        trackEvent(
            CarFragranceUpdate(
                diffuserData,
                batteryLevel,
                runTime,
                fragranceName,
                status,
                intensity,
                chargingState,
                fragranceCartridgeId ?: "",
                serialId ?: ""
            )
        )
    }

    /**
     * Skipped while a fragrance run is open, so a disconnect that ends a started run is not
     * counted as a failed connection. A manual connect sends a null app flow, and any other
     * connect sends AUTO_RECONNECT.
     */
    private fun sendFailedToConnect(reason: String) {
        if (!isAwaitingFragranceRun) {
            val event = DefaultScreenViewedEvent("", if (isManualConnect) null else AnalyticsAppFlow.AUTO_RECONNECT)
            trackEvent(
                DiffuserFailedToConnect(event, diffuserId, AnalyticsTypeMapper.fromModel(diffuserModel), reason)
            )
        }
    }

    /**
     * Does nothing when no timer exists. Nulling the field means a later cancel will not reach a
     * finished job.
     */
    private fun cancelStuckStateTimer() {
        stuckStateJob?.cancel()
        stuckStateJob = null
    }

    /**
     * Called on the first cartridge notification after a connection. It opens the run, sends the
     * start record and the connected event, then clears both one-shot flags.
     */
    private fun startFragranceRun() {
        isAwaitingFragranceRun = true
        val details = diffuserDetails.value
        sendFragranceRunStart(
            diffuserMac.toDeviceId(),
            details.firmwareVersion,
            fanIntensity.value.ordinal.toFloat(),
            details.fragranceWearTime,
            details.fragranceCartridgeId,
            details.serialId
        )
        // Only the wear time is divided by 3600, the seconds in one hour, before the subtraction.
        // For example, a total of 100 and a wear time of 7200 give 100 - 2 = 98.
        val expectedFragranceRunTime =
            details.fragranceTotalTime - details.fragranceWearTime / TimeUnit.HOURS.toSeconds(1L)
        sendDiffuserConnectedEvent(diffuserDetails.value, expectedFragranceRunTime, isManualConnect)
        // Clearing isManualConnect makes later automatic reconnects report AUTO_RECONNECT.
        // Clearing isAwaitingCartridgeDetails keeps further cartridge notifications from starting
        // a second run.
        isManualConnect = false
        isAwaitingCartridgeDetails = false
    }

    private fun sendFragranceChange(
        deviceId: String,
        fragranceCode: String,
        fragranceWearTime: Long,
        fragranceCartridgeId: String?
    ) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            diffuserUseCase.updateFragrance(deviceId, fragranceCode, fragranceWearTime, fragranceCartridgeId)
        }
    }

    /**
     * The manual flag is stored even when the device is already connected, so the next connected
     * or failed event still uses it. connect is requested only when the device is not connected.
     */
    fun connectDiffuser(diffuserMac: String, isManualConnect: Boolean) {
        this.isManualConnect = isManualConnect
        if (!isDeviceConnected()) {
            connect(diffuserMac)
        }
    }

    /**
     * Sends each non-null battery reading to the backend. Because of collectLatest, an upload
     * still in progress is cancelled when a newer reading arrives. startObservers starts this only
     * for PURA_CAR_PRO.
     */
    fun observeBatteryDetails() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_diffuser_battery_info",
            LocalDispatchers.IO
        ) {
            batteryDetails.collectLatest { details ->
                if (details != null) {
                    diffuserUseCase.updateBatteryDetails(diffuserId, details)
                }
            }
        }
    }

    /**
     * A fixed 550 ms pause, used after disconnect and error handling and after closing a run.
     */
    suspend fun delayAfterDisconnect() {
        delay(550L)
    }

    /**
     * With collectLatest, a newer state cancels the handler still running for the previous one,
     * which skips the rest of that handler and the assignment below. For example, a Disconnected
     * arriving within 6000 ms of Connected cuts short the delay in handleConnectedState, so
     * isRecentlyConnected is never set. Connecting, Discovered and any unlisted state do not
     * cancel the stuck-state timer.
     */
    fun observeBleConnectionState() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_ble_connection_state",
            LocalDispatchers.IO
        ) {
            bleConnectivityStateFlow.collectLatest { newBleState ->
                when (newBleState) {
                    is BLEDeviceConnectivityState.Connecting -> handleConnecting(newBleState)
                    is BLEDeviceConnectivityState.Discovered -> handleDiscovered(newBleState)
                    is BLEDeviceConnectivityState.Connected -> {
                        cancelStuckStateTimer()
                        handleConnectedState(newBleState)
                    }

                    is BLEDeviceConnectivityState.Disconnected -> {
                        cancelStuckStateTimer()
                        handleDisconnected(newBleState)
                    }

                    is BLEDeviceConnectivityState.Error -> {
                        cancelStuckStateTimer()
                        handleError(newBleState)
                    }

                    else -> {}
                }
                // Assigned only after the handler returns, so handleError and
                // handleConnectionError can read the state that came before the current one.
                bleConnectivityState = newBleState
            }
        }
    }

    fun disconnectDevice() {
        disconnect()
    }

    fun observeFragranceNotifications() {
        // The key includes diffuserId, which gives each diffuser its own collector and lets
        // isWorkingTasks find it.
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_fragrance_data_notifications" + diffuserId,
            LocalDispatchers.IO
        ) {
            fragranceNotifications.collectLatest { notification ->
                val fragranceCode = notification?.fragranceCode ?: return@collectLatest
                if (fragranceCode != lastFragranceCode) {
                    lastFragranceCode = fragranceCode
                    val details = diffuserDetails.value
                    sendFragranceChange(
                        diffuserMac.toDeviceId(),
                        fragranceCode,
                        details.fragranceWearTime,
                        details.fragranceCartridgeId
                    )
                }
            }
        }
    }

    /**
     * Requests the disconnect and returns at once. On IO it then waits up to timeoutMillis for a
     * Disconnected state, but only when isConnected is true. The action runs in every case,
     * including after a timeout, when withTimeoutOrNull yields null. With isConnected false the
     * action runs right after the request.
     */
    fun disconnectThenRun(
        timeoutMillis: Long = 5000L,
        actionAfterDisconnecting: () -> Unit = {},
        isConnected: Boolean = true
    ) {
        disconnectDevice()
        viewModelScope.launch(LocalDispatchers.IO) {
            if (isConnected) {
                withTimeoutOrNull(timeoutMillis) {
                    bleConnectivityStateFlow.first { it is BLEDeviceConnectivityState.Disconnected }
                }
            }
            actionAfterDisconnecting()
        }
    }

    fun observeFragranceCartridgeNotifications() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.subscribe_to_fragrance_cartridge_notifications",
            LocalDispatchers.IO
        ) {
            // The cartridge value is used only as a trigger. It starts the run only while
            // isAwaitingCartridgeDetails is set, that is, between a Connected state and the run
            // start or disconnect.
            fragranceCartridgeNotifications.collectLatest { cartridge ->
                if (cartridge != null && isAwaitingCartridgeDetails) {
                    startFragranceRun()
                }
            }
        }
    }

    @OptIn(FlowPreview::class)
    fun observeInternetConnection() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_internet_connection_state",
            LocalDispatchers.IO
        ) {
            // The 250 ms debounce means that a drop followed by recovery within 250 ms emits only
            // the final online value. While no diffuser has been loaded yet, each online value
            // starts observeCarDiffuser.
            carUseCase.run().debounce(250L).collectLatest { isOnline ->
                isInternetConnectedFlow.update { isOnline }
                if (isOnline && !hasLoadedDiffuser) {
                    observeCarDiffuser(diffuserId)
                }
            }
        }
    }

    private fun setError(errorMessage: String) {
        setScreenState(BLECarDiffuserScreenState.Error(errorMessage))
    }

    /**
     * Waits twice retryDelayMillis in viewModelScope, so an action still waiting is dropped when
     * the view model is cleared.
     */
    fun runDelayed(action: () -> Unit) {
        viewModelScope.launch {
            delay(2 * retryDelayMillis)
            action.invoke()
        }
    }

    private fun setUnclaimFinished() {
        setScreenState(BLECarDiffuserScreenState.UnClaimPartiallyComplete)
    }

    /**
     * After a connection: base connected handling first, then a device-info request, then the
     * intensity and running-mode subscriptions.
     */
    fun handleConnected(newBleState: BLEDeviceConnectivityState.Connected) {
        onDiffuserConnected(newBleState)
        requestDeviceInfo(newBleState, false)
        subscribeFragranceIntensity(newBleState)
        subscribeRunningMode(newBleState)
    }

    /**
     * Disconnects before reporting UnClaimComplete.
     */
    private fun setUnclaimComplete() {
        disconnect()
        setScreenState(BLECarDiffuserScreenState.UnClaimComplete)
    }

    /**
     * Shows progress until the device answers with a claim response.
     */
    fun clearOnboardedFlag(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        setScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            try {
                val info = carDiffuserManager.createClearOnboardedFlagCommand(bleDiffuserConnectivityState)
                if (info != null) {
                    // The cast throws ClassCastException if the command's response type is not
                    // Notify. The catch below then reports it as a failed claim.
                    val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                    carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                    // Keeps collecting until the task is cancelled. Every Success or Error
                    // notification replaces the screen state with a claim response.
                    carDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
                        .collect { notification ->
                            when (notification) {
                                is Notification.Success -> setClaimSuccess()
                                is Notification.Error -> setClaimFailed()
                                else -> {}
                            }
                        }
                }
            } catch (e: Exception) {
                // Failures while clearing the onboarded flag are reported as a failed claim; the
                // cancellation that ends the collect above is not one.
                if (e !is CancellationException) setClaimFailed()
            }
        }
    }

    private fun setClaimFailed() {
        setScreenState(BLECarDiffuserScreenState.Response(false))
    }

    /**
     * Any failure while building or sending the command is swallowed by runCatching. The result is
     * not reported.
     */
    private fun requestFragranceIntensity(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        runCatching {
            carDiffuserManager.createNotifyFragranceIntensityCommand(bleDiffuserConnectivityState)?.let {
                carDiffuserManager.executeCommand(bleDiffuserConnectivityState, it)
            }
        }
    }

    private fun setClaimSuccess() {
        setScreenState(BLECarDiffuserScreenState.Response(true))
    }

    /**
     * Runs under a named task. It sends the get command and then collects notifications without
     * end, reporting each Error. The three BLE exception types are shown through showErrorCommand;
     * any other exception is shown only when it has a message. The response type must be Notify,
     * otherwise the cast throws and reaches the last catch.
     */
    fun subscribeLedBrightness(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        taskManager.launch(
            "com.daldevio.android.call_type.subscribe_to_led_brightness_notifications",
            LocalDispatchers.IO
        ) {
            val errorCommand = BLECarDiffuserCommands.GET_LED_BRIGHTNESS.cmd
            try {
                val info = carDiffuserManager.createGetLEDBrightnessCommand(bleDiffuserConnectivityState)
                if (info != null) {
                    val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                    carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                    carDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
                        .collect { notification ->
                            if (notification is Notification.Error) {
                                reportNotificationError(errorCommand, notification.message)
                            }
                        }
                }
            } catch (e: BLEServiceNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: Exception) {
                e.message?.let { message ->
                    showErrorCommand(errorCommand, message)
                }
            }
        }
    }

    private fun updateCarDiffuser(carDiffuser: CarDiffuser?) {
        // Null emissions leave everything unchanged. A non-null diffuser also adds or removes the
        // firmware banner to match isFirmwareUpdateAvailable.
        if (carDiffuser != null) {
            setCarDiffuser(carDiffuser)
            updateBanner(carDiffuser.isFirmwareUpdateAvailable, CarDiffuserBanner.FIRMWARE_UPDATE_AVAILABLE)
        }
    }

    /**
     * Same collect-and-report pattern as subscribeLedBrightness, but launched without a task name.
     */
    fun subscribeMotionSensitivity(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            val errorCommand = BLECarDiffuserCommands.GET_MOTION_SENSITIVITY.cmd
            try {
                val info = carDiffuserManager.createGetMotionSensitivityCommand(bleDiffuserConnectivityState)
                if (info != null) {
                    val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                    carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                    carDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
                        .collect { notification ->
                            if (notification is Notification.Error) {
                                reportNotificationError(errorCommand, notification.message)
                            }
                        }
                }
            } catch (e: BLEServiceNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: Exception) {
                e.message?.let { message ->
                    showErrorCommand(errorCommand, message)
                }
            }
        }
    }

    fun clearDialogState() {
        dialogStateFlow.update { null }
    }

    fun subscribeRunningMode(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        // Runs through executeSafely under the "get_running_mode_command" key, using the same
        // error handling as the other subscriptions.
        taskManager.executeSafely("get_running_mode_command", LocalDispatchers.IO) {
            val errorCommand = BLECarDiffuserCommands.GET_RUNNING_MODE.cmd
            try {
                val info = carDiffuserManager.createGetRunningModeCommand(bleDiffuserConnectivityState)
                if (info != null) {
                    val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                    carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                    carDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
                        .collect { notification ->
                            if (notification is Notification.Error) {
                                reportNotificationError(errorCommand, notification.message)
                            }
                        }
                }
            } catch (e: BLEServiceNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: Exception) {
                e.message?.let { message ->
                    showErrorCommand(errorCommand, message)
                }
            }
        }
    }

    /**
     * Runs only when no fragrance name is known, that is, null or blank. intensityLevel is
     * truncated to an ordinal, so 2.0 selects the entry with ordinal 2, and OFF is used when no
     * entry matches.
     */
    fun restoreFanIntensity() {
        val details = diffuserDetails.value
        val fragranceName = details.fragranceName
        if (fragranceName == null || fragranceName.isBlank()) {
            fanIntensityFlow.update {
                getBLECarDiffuserFanIntensityByOrdinal(details.intensityLevel.toInt())
                    ?: BLECarDiffuserFanIntensity.OFF
            }
        }
    }

    fun setFragranceIntensity(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        fragranceIntensity: SetFragranceIntensityCommandInfo.FragranceIntensity
    ) {
        // PURA_CAR_PRO with the remote flag on uses the write-only command, which expects no
        // notification. The enum is mapped by ordinal, so the two intensity enums must list
        // matching entries in the same order; an ordinal past the end of entries throws
        // IndexOutOfBoundsException.
        if (diffuserModel == DiffuserModel.PURA_CAR_PRO && FeatureFlags.Remote.useWriteOnlyToSetCarCommands) {
            setFragranceIntensityWriteOnly(
                bleDiffuserConnectivityState,
                SetFragranceIntensityWriteCommandInfo.FragranceIntensity.entries[fragranceIntensity.ordinal]
            )
        } else {
            setFragranceIntensityWithNotify(bleDiffuserConnectivityState, fragranceIntensity)
        }
    }

    fun setShowConnectionSuccess(newValue: Boolean) {
        showConnectionSuccessFlow.update { newValue }
    }

    fun setLedBrightness(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        ledBrightness: SetLEDBrightnessCommandInfo.Modifier
    ) {
        // The backend update and both local values change before the BLE command runs, and nothing
        // rolls them back if the command fails.
        sendLedBrightnessChange(diffuserMac.toDeviceId(), ledBrightness.value)
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            val errorCommand = BLECarDiffuserCommands.SET_LED_BRIGHTNESS.cmd
            try {
                ledBrightnessValue.update { ledBrightness.value.toFloat() }
                updateDiffuserDetailsDataNew { it.copy(ledBrightness = ledBrightness.value.toFloat()) }
                val info = carDiffuserManager.createSetLEDBrightnessCommand(
                    bleDiffuserConnectivityState,
                    ledBrightness,
                    diffuserModel == DiffuserModel.PURA_CAR_PRO && FeatureFlags.Remote.useWriteOnlyToSetCarCommands
                ) ?: return@launch
                val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                val notification = carDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo).first()
                when (notification) {
                    is Notification.Success -> {}
                    is Notification.Error -> reportNotificationError(errorCommand, notification.message)
                    else -> {}
                }
            } catch (e: BLEServiceNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: Exception) {
                showErrorCommand(errorCommand, e.message.toString())
            }
        }
    }

    private fun isOtaIdle(): Boolean {
        // OTA counts as idle when it ended in error or never started.
        val state = otaStatus.value
        return state is OTAStatus.Error || state is OTAStatus.None
    }

    fun setMotionSensitivity(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        sensitivity: SetMotionSensitivityCommandInfo.Sensitivity
    ) {
        // Unlike LED brightness, the backend is updated only after a Success notification, and it
        // is sent the current auto mode. The local value still changes first.
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            val errorCommand = BLECarDiffuserCommands.SET_MOTION_SENSITIVITY.cmd
            try {
                motionSensitivityValue.update { sensitivity.value.toFloat() }
                val info = carDiffuserManager.createSetMotionSensitivityCommand(
                    bleDiffuserConnectivityState,
                    sensitivity,
                    diffuserModel == DiffuserModel.PURA_CAR_PRO && FeatureFlags.Remote.useWriteOnlyToSetCarCommands
                )
                if (info != null) {
                    val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                    carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                    val notification = carDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo).first()
                    when (notification) {
                        is Notification.Success -> sendMotionSensitivityChange(
                            diffuserMac.toDeviceId(),
                            sensitivity.value,
                            isAutoModeFlow.value
                        )

                        is Notification.Error -> reportNotificationError(errorCommand, notification.message)
                        else -> {}
                    }
                }
            } catch (e: BLEServiceNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                showErrorCommand(errorCommand, e.message)
            } catch (e: Exception) {
                showErrorCommand(errorCommand, e.message.toString())
            }
        }
    }

    fun observeCarDiffuser(diffuserId: String) {
        // Launched without a dispatcher, unlike the other tasks. Every emission, including null,
        // marks the diffuser as loaded.
        taskManager.executeSafely("com.daldevio.android.call_type.observe_car_diffuser") {
            diffuserUseCase.observeCarDiffuser(diffuserId).collect { carDiffuser ->
                hasLoadedDiffuser = true
                updateCarDiffuser(carDiffuser)
            }
        }
    }

    /**
     * The local auto mode changes before the command. A null command skips the write, and no
     * failure is caught or reported here.
     */
    fun setAutoMode(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected, isAutoModeEnabled: Boolean) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            isAutoModeFlow.update { isAutoModeEnabled }
            carDiffuserManager.createSetAutoModeCommand(bleDiffuserConnectivityState, isAutoModeEnabled)?.let {
                carDiffuserManager.executeCommand(bleDiffuserConnectivityState, it)
            }
        }
    }

    /**
     * Starts the four observers that isWorkingTasks checks. The battery observer is added only for
     * PURA_CAR_PRO.
     */
    fun startObservers() {
        observeInternetConnection()
        observeBleConnectionState()
        observeFragranceNotifications()
        observeFragranceCartridgeNotifications()
        if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
            observeBatteryDetails()
        }
    }

    /**
     * Builds and writes the command on the caller's thread. Only the wait for the reply runs in a
     * launched task. The backend update is sent first, whatever the outcome. If no notification
     * arrives within 11000 ms, the error is reported and the device is disconnected. An Error
     * notification is reported, and a Success or any other notification type is ignored.
     */
    fun setFragranceIntensityWithNotify(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        fragranceIntensity: SetFragranceIntensityCommandInfo.FragranceIntensity
    ) {
        sendFanIntensityChange(diffuserMac.toDeviceId(), fragranceIntensity.value)
        val errorCommand = BLECarDiffuserCommands.GET_FRAGRANCE_INTENSITY.cmd
        try {
            val info = carDiffuserManager.createSetFragranceIntensityCommand(
                bleDiffuserConnectivityState,
                fragranceIntensity
            )
            if (info != null) {
                val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                taskManager.launch(dispatcher = LocalDispatchers.IO) {
                    val notification = withTimeoutOrNull(11000L) {
                        carDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo).first()
                    }
                    if (notification !is Notification.Success) {
                        if (notification is Notification.Error) {
                            reportNotificationError(errorCommand, notification.message)
                        } else if (notification == null) {
                            reportNotificationError(errorCommand, "unable to receive the changed fragrance intensity")
                            disconnect()
                        }
                    }
                }
            }
        } catch (e: BLEServiceNotSupportedException) {
            showErrorCommand(errorCommand, e.message)
        } catch (e: BLECharacteristicNotSupportedException) {
            showErrorCommand(errorCommand, e.message)
        } catch (e: BLEDiffuserCommunicationException) {
            showErrorCommand(errorCommand, e.message)
        } catch (e: Exception) {
            showErrorCommand(errorCommand, e.message.toString())
        }
    }

    // Gives up on a connection attempt that stays in the same state for too long.
    fun startStuckStateTimer(state: BLEDeviceConnectivityState): Job {
        // The timer is 1 second plus 7000 ms, so 8000 ms. After that it reports a Timeout failure
        // and disconnects if still connected. It then waits 500 ms and resets the list-screen
        // flag, the button and the connection.
        return taskManager.launch(dispatcher = LocalDispatchers.IO) {
            delay(1.seconds.inWholeMilliseconds + 7000L)
            Timber.w(
                this@CarDiffuserController,
                "BLEDeviceConnectivityState stuck at " + state.toString() + " state for too long."
            )
            sendFailedToConnect(BLEDeviceConnectivityState.Disconnected.Status.Timeout.toString())
            try {
                if (isDeviceConnected()) {
                    disconnect()
                }
            } catch (e: Exception) {
                // Disconnect failures are ignored; the state is reset below.
            }
            delay(500L)
            setIsCalledFromListScreen(false)
            setConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
            disconnectAction.invoke()
        }
    }

    /**
     * Writes the command without waiting for a reply. Right after the write, the local fan
     * intensity is looked up by the command's value and the stored details take the enum's
     * ordinal. Backend and local state change even when no command is built, except that the local
     * updates run only after a successful write.
     */
    fun setFragranceIntensityWriteOnly(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        fragranceIntensity: SetFragranceIntensityWriteCommandInfo.FragranceIntensity
    ) {
        val errorCommand = BLECarDiffuserCommands.SET_INTENSITY.cmd
        sendFanIntensityChange(diffuserMac.toDeviceId(), fragranceIntensity.value)
        try {
            val info = carDiffuserManager.createSetFragranceIntensityWriteCommand(
                bleDiffuserConnectivityState,
                fragranceIntensity
            )
            if (info != null) {
                carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                getBLECarDiffuserFanIntensityByOrdinal(fragranceIntensity.value)?.let {
                    setFanIntensity(it)
                }
                updateDiffuserDetails(
                    diffuserDetails.value.copy(fanIntensity = fragranceIntensity.ordinal.toFloat())
                )
            }
        } catch (e: BLEServiceNotSupportedException) {
            showErrorCommand(errorCommand, e.message)
        } catch (e: BLECharacteristicNotSupportedException) {
            showErrorCommand(errorCommand, e.message)
        } catch (e: BLEDiffuserCommunicationException) {
            showErrorCommand(errorCommand, e.message)
        } catch (e: Exception) {
            showErrorCommand(errorCommand, e.message.toString())
        }
    }

    /**
     * Discovered also restarts the timer, so an attempt gets a fresh 8000 ms window at each of
     * Connecting and Discovered.
     */
    private fun handleDiscovered(newBleState: BLEDeviceConnectivityState.Discovered) {
        cancelStuckStateTimer()
        stuckStateJob = startStuckStateTimer(newBleState)
    }

    /**
     * Shows progress, then UnClaimPartiallyComplete when the manager reports true, or an Error
     * with an empty message when it reports false. The surrounding catch covers only the steps
     * before the task is launched.
     */
    fun forgetCarDiffuser(deviceId: String) {
        try {
            setScreenState(BLECarDiffuserScreenState.Progress)
            taskManager.launch(dispatcher = LocalDispatchers.IO) {
                if (carDiffuserManager.forgetCarDiffuser(deviceId)) {
                    setUnclaimFinished()
                } else {
                    setError("")
                }
            }
        } catch (e: Exception) {
            setError(e.message.toString())
        }
    }

    /**
     * Hands every taskManager task to disposeAllGracefully, not only the four observers that
     * isWorkingTasks checks.
     */
    fun cancelAllTasks() {
        taskManager.disposeAllGracefully()
    }

    /**
     * Called from handleConnectedState only for PURA_CAR_PRO. It adds the battery and cartridge
     * subscriptions.
     */
    fun subscribeProNotifications(newBleState: BLEDeviceConnectivityState.Connected) {
        subscribeBatteryInfo(newBleState)
        subscribeCartridgeInfo(newBleState)
    }

    fun subscribeFragranceIntensity(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        // The running-task check keeps repeated connections from starting a second intensity
        // collector. Exceptions other than the three BLE types are dropped without being shown.
        if (!taskManager.isRunning("subscribe_to_get_fragrance_intensity_command")) {
            val errorCommand = BLECarDiffuserCommands.GET_FRAGRANCE_INTENSITY.cmd
            taskManager.launch("subscribe_to_get_fragrance_intensity_command", LocalDispatchers.IO) {
                try {
                    val info = carDiffuserManager.createNotifyFragranceIntensityCommand(bleDiffuserConnectivityState)
                    if (info != null) {
                        val notificationInfo = (info.responseType as ResponseType.Notify<*>).info
                        carDiffuserManager.executeCommand(bleDiffuserConnectivityState, info)
                        carDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
                            .collect { notification ->
                                if (notification is Notification.Error) {
                                    reportNotificationError(errorCommand, notification.message)
                                }
                            }
                    }
                } catch (e: BLEServiceNotSupportedException) {
                    showErrorCommand(errorCommand, e.message)
                } catch (e: BLECharacteristicNotSupportedException) {
                    showErrorCommand(errorCommand, e.message)
                } catch (e: BLEDiffuserCommunicationException) {
                    showErrorCommand(errorCommand, e.message)
                } catch (e: Exception) {
                    // Other failures are ignored.
                }
            }
        }
    }

    /**
     * Reads the connection state at call time and does nothing unless it is Connected. After
     * waiting delay milliseconds, it requests the intensity using the captured state, even if the
     * connection changed during the wait.
     */
    private fun refreshFragranceIntensity(delay: Long) {
        val state = bleConnectivityStateFlow.value
        if (state is BLEDeviceConnectivityState.Connected) {
            taskManager.launch(dispatcher = LocalDispatchers.IO) {
                delay(delay)
                requestFragranceIntensity(state)
            }
        }
    }

    fun renameDiffuser(deviceId: String, newDiffuserName: String) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            diffuserUseCase.renameDiffuser(deviceId, newDiffuserName)
        }
    }

    /**
     * Adds only a missing item and removes only a present one, so the list never holds duplicates.
     * Each call publishes a new list. For example, [CONNECTION_TIPS] plus
     * FIRMWARE_UPDATE_AVAILABLE gives [CONNECTION_TIPS, FIRMWARE_UPDATE_AVAILABLE], and adding
     * CONNECTION_TIPS again changes nothing.
     */
    fun updateBanner(isAddBanner: Boolean, bannerItem: CarDiffuserBanner) {
        val currentBanners = bannerFlow.value.toMutableList()
        if (isAddBanner) {
            if (!banners.value.contains(bannerItem)) {
                currentBanners.add(bannerItem)
            }
        } else if (banners.value.contains(bannerItem)) {
            currentBanners.remove(bannerItem)
        }
        bannerFlow.value = currentBanners.toList()
    }

    fun setFanIntensity(newIntensity: BLECarDiffuserFanIntensity) {
        fanIntensityFlow.update { newIntensity }
    }

    fun setIsCalledFromListScreen(isCalledFromDiffuserListScreen: Boolean) {
        isCalledFromListScreenFlow.update { isCalledFromDiffuserListScreen }
    }

    /**
     * Clearing bleConnectivityState makes a later Disconnected skip the list-screen reset and
     * disconnectAction.
     */
    override fun onCleared() {
        super.onCleared()
        fanIntensityFlow.update { BLECarDiffuserFanIntensity.OFF }
        bleConnectivityState = null
        shouldRunDisconnectAction = false
    }

    fun setStartFirmwareUpdate(isStartFirmwareUpdate: Boolean) {
        startFirmwareUpdateFlow.update { isStartFirmwareUpdate }
    }

    /**
     * Only errors that follow a Connecting or Connected state are handled; all others return at
     * once. UNKNOWN_ERROR also calls tryRefreshGatt and disconnects. The error is then shown,
     * reported to analytics, and any open run is closed, but not during OTA.
     */
    private suspend fun handleConnectionError(newBleState: BLEDeviceConnectivityState.Error) {
        val previousState = bleConnectivityState
        if (previousState !is BLEDeviceConnectivityState.Connecting &&
            previousState !is BLEDeviceConnectivityState.Connected
        ) {
            return
        }
        if (newBleState.errorState == BLEConnectivityErrorState.UNKNOWN_ERROR) {
            carDiffuserManager.tryRefreshGatt()
            disconnect()
        }
        setConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
        setScreenState(BLECarDiffuserScreenState.BLEError(newBleState.errorState))
        sendFailedToConnect(newBleState.errorState.name)
        if (!otaInProgress.value && isAwaitingFragranceRun) {
            sendFragranceUpdate()
            isAwaitingFragranceRun = false
        }
        // Timeout and unknown errors also stamp the disconnect time in epoch seconds and add the
        // connection tips back.
        if (isTimeOutOrUnknownError(newBleState.errorState)) {
            updateDiffuserDetails(
                diffuserDetails.value.copy(lastDisconnectedTimestamp = System.currentTimeMillis() / 1000)
            )
            if (!otaInProgress.value && isAwaitingFragranceRun) {
                isAwaitingFragranceRun = false
                sendFragranceUpdate()
            }
            updateBanner(true, CarDiffuserBanner.CONNECTION_TIPS)
        }
        // The 550 ms pause comes before the optional disconnectAction and before tasks are
        // disposed.
        delayAfterDisconnect()
        if (shouldRunDisconnectAction) {
            disconnectAction.invoke()
        }
        if (isWorkingTasks()) {
            cancelAllTasks()
        }
    }

    /**
     * isAwaitingCartridgeDetails is raised before the subscriptions are made, so the first
     * cartridge notification can start the run.
     */
    private suspend fun handleConnectedState(newBleState: BLEDeviceConnectivityState.Connected) {
        isAwaitingCartridgeDetails = true
        setScreenState(BLECarDiffuserScreenState.Initial)
        isOnCreate(false)
        handleConnected(newBleState)
        if (banners.value.contains(CarDiffuserBanner.CONNECTION_TIPS)) {
            updateBanner(false, CarDiffuserBanner.CONNECTION_TIPS)
        }
        if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
            subscribeProNotifications(newBleState)
        }
        setConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.CONNECTED)
        // The success flag is raised only for a connection opened from the list screen. Clearing
        // the source afterwards keeps later reconnects from raising it again.
        if (isCalledFromListScreen.value) {
            showConnectionSuccessFlow.update { true }
        }
        isCalledFromListScreenFlow.update { false }
        // isRecentlyConnected is set only if the connection holds for 6000 ms. A newer state
        // cancels this handler before that point.
        delay(6000L)
        updateDiffuserDetailsDataNew { it.copy(isRecentlyConnected = true) }
    }
}
