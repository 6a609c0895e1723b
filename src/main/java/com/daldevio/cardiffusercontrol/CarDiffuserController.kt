/*
 * Keeps one car diffuser's screen state in MutableStateFlows, each exposed read-only, and updates
 * it from BLE events, stored diffuser data and user actions. startAllObservations launches one
 * task per source, and the handle*State methods turn connectivity states into button status,
 * banners and detail reads. A new connection reads details, battery and intensity, plus LED,
 * motion and running mode on models other than PURA_CAR; a lost connection undoes this and closes
 * the GATT link unless an OTA update has started. runCommand sends one command and waits a bounded
 * time for its answer. shouldLogConnectEvent orders connect and disconnect entries in the batched
 * event log.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.logging.w
import android.app.Application
import android.os.Build
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.CarFragranceChanged
import com.daldevio.base.analytics.CarFragranceChangedStatus
import com.daldevio.base.analytics.CarFragranceCharging
import com.daldevio.base.analytics.CarFragranceIntensity
import com.daldevio.base.analytics.CarFragranceStatus
import com.daldevio.base.analytics.CarFragranceUpdate
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.bleapi.car.services.DiffuserDetailsCommandInfo
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import com.daldevio.bleapi.car.services.SetLEDBrightnessCommandInfo
import com.daldevio.bleapi.car.services.SetMotionSensitivityCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.bleapi.car.utility.getBLECarDiffuserFanIntensityByOrdinal
import com.daldevio.carbase.viewmodel.CarBaseViewModel
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.usecase.ObserveCarDiffuserUseCase
import com.daldevio.datasources.usecase.ObserveNetworkStateUseCase
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.annotation.Factory
import org.koin.core.annotation.InjectedParam
import timber.log.Timber
import unnamed.DiffuserAnalyticsMapper
import com.daldevio.cardiffusercontrol.logCarDiffuserDisconnectEvent as logDisconnectBatchEvent
import com.daldevio.cardiffusercontrol.logCarDiffuserConnectEvent as logConnectBatchEvent

/**
 * Drives the control screens of one car diffuser: it reacts to BLE connectivity changes, keeps
 * the intensity, LED, motion and banner states the screens collect, sends the car commands and
 * reports usage to the batched event log. The pieces of its work live in the files beside it.
 */
@Factory(binds = [CarBaseViewModel::class, Loggable::class])
class CarDiffuserController(
    application: Application,
    @InjectedParam diffuserId: String,
) : CarBaseViewModel(application, diffuserId), Loggable {

    /**
     * The controller's Loggable identity; the Timber.w calls in this class pass the controller
     * itself as their Loggable argument.
     */
    override val domain: Domain
        get() = Domain.CARDIFFUSERCONTROL
    override val fileName: String
        get() = "CarDiffuserController"

    /**
     * Resolved on first use through ObserveCarDiffuserUseCaseGetter, which receives this
     * controller; internal, so other code in the module can read it.
     */
    internal val observeCarDiffuserUseCase: ObserveCarDiffuserUseCase by lazy(ObserveCarDiffuserUseCaseGetter(this))
    /**
     * Read only by observeNetworkConnectionState, so it is not resolved until network observation
     * starts.
     */
    private val observeNetworkStateUseCase: ObserveNetworkStateUseCase by lazy(ObserveNetworkStateUseCaseGetter(this))

    /**
     * Starts at OFF until the device reports a level; updateFragranceIntensity and a successful
     * set-intensity answer overwrite it, and carFragranceIntensity and the connect event read it.
     */
    internal val _diffuserFragranceIntensity = MutableStateFlow(BLECarDiffuserFanIntensity.OFF)
    val diffuserFragranceIntensity: StateFlow<BLECarDiffuserFanIntensity> = _diffuserFragranceIntensity
    /**
     * Set from the stored diffuser in onNewObservedDiffuserData and set at once in
     * executeSetLEDBrightnessCommand, before the device has answered.
     */
    internal val _diffuserLEDBrightness = MutableStateFlow(0f)
    val diffuserLEDBrightness: StateFlow<Float> = _diffuserLEDBrightness
    /**
     * Set at once in executeSetMotionSensitivityCommand with the requested sensitivity, before the
     * device has answered.
     */
    internal val _diffuserMotionSensitivity = MutableStateFlow(0f)
    val diffuserMotionSensitivity: StateFlow<Float> = _diffuserMotionSensitivity
    internal val _diffuserRunningModeMode = MutableStateFlow(false)
    val diffuserRunningModeMode: StateFlow<Boolean> = _diffuserRunningModeMode
    /**
     * Null means no action notification is pending; resetCarFragranceControlActionNotification
     * returns it to null.
     */
    internal val _carFragranceControlActionNotification = MutableStateFlow<CarFragranceControlActionNotification?>(null)
    val carFragranceControlActionNotification: StateFlow<CarFragranceControlActionNotification?> =
        _carFragranceControlActionNotification
    /**
     * Starts with only CONNECTION_TIPS because the controller begins without a link;
     * handleConnectedState removes that banner and onConnectionLost adds it back. Order is the
     * order banners were last enabled.
     */
    private val _diffuserControlBannersPriorityList =
        MutableStateFlow(listOf(DiffuserControlCarStatusBannersType.CONNECTION_TIPS))
    val diffuserControlBannersPriorityList: StateFlow<List<DiffuserControlCarStatusBannersType>> =
        _diffuserControlBannersPriorityList
    /**
     * Starts as true, so the network counts as reachable until handleNetworkConnectionEvent
     * receives the first network state.
     */
    internal val _isConnectedToNetwork = MutableStateFlow(true)
    /**
     * Starts as true: the screen counts as opened from the diffuser list until
     * updateIsCalledFromDiffuserListScreenState says otherwise.
     */
    private val _isCalledFromDiffuserListScreen = MutableStateFlow(true)
    val isCalledFromDiffuserListScreen: StateFlow<Boolean> = _isCalledFromDiffuserListScreen
    private val _isCallActionOnInitialRedirectReady = MutableStateFlow(false)
    val isCallActionOnInitialRedirectReady: StateFlow<Boolean> = _isCallActionOnInitialRedirectReady
    private val _isStartFirmwareUpdate = MutableStateFlow(false)
    val isStartFirmwareUpdate: StateFlow<Boolean> = _isStartFirmwareUpdate

    var lastBleConnectivityState: BLEDeviceConnectivityState? = null
    /**
     * The fallback fragrance code used by setInitialFragranceDataIfFruckIsEmpty when the details
     * hold no code.
     */
    var lastFragranceCodeReceivedFromBleNotification: String? = null
    /**
     * Reset to false on every new connection in handleConnectedState.
     */
    var didFragranceNotificationFailed = false

    /**
     * True from a new connection until its connect event has been logged once.
     */
    var shouldLogConnectEvent = false
    /**
     * At most one pending discovery timeout; startDiscoveryTimeout cancels the previous job before
     * storing a new one.
     */
    private var discoveryTimeoutJob: Job? = null

    /**
     * The MAC address with removeColons applied; this string is the device id in the log events
     * and in onCarDiffuserUnClaimSuccess.
     */
    fun getDiffuserId(): String = diffuserMACAddress.removeColons()

    fun logAnalyticsEvent(event: AnalyticsEvent) = logEvent(event)

    fun updateFragranceIntensity(fanIntensity: BLECarDiffuserFanIntensity) {
        _diffuserFragranceIntensity.value = fanIntensity
    }

    fun resetCarFragranceControlActionNotification() {
        _carFragranceControlActionNotification.value = null
    }

    /**
     * Adds (isEnabled) or removes one banner; a banner is never listed twice.
     */
    fun updateDiffuserControlBannersPriorityList(isEnabled: Boolean, statusBanner: DiffuserControlCarStatusBannersType) {
        // update retries the lambda if another thread changed the list meanwhile, so it stays free
        // of side effects. Removing before appending keeps each banner once and moves a re-enabled
        // one to the end: enabling FIRMWARE_UPDATE_AVAILABLE on [CONNECTION_TIPS] gives
        // [CONNECTION_TIPS, FIRMWARE_UPDATE_AVAILABLE]; enabling CONNECTION_TIPS again gives
        // [FIRMWARE_UPDATE_AVAILABLE, CONNECTION_TIPS].
        _diffuserControlBannersPriorityList.update { banners ->
            if (isEnabled) (banners - statusBanner) + statusBanner else banners - statusBanner
        }
    }

    fun updateIsCalledFromDiffuserListScreenState(isCalledFromDiffuserListScreen: Boolean) {
        _isCalledFromDiffuserListScreen.value = isCalledFromDiffuserListScreen
    }

    fun setIsCallActionOnInitialRedirectReady(isReady: Boolean) {
        _isCallActionOnInitialRedirectReady.value = isReady
    }

    fun updateStartFirmwareUpdateState(isStartFirmwareUpdate: Boolean) {
        _isStartFirmwareUpdate.value = isStartFirmwareUpdate
    }

    /**
     * Forwards to the base view model's updateDiffuserConnectionButtonCarStatusType; every button
     * change in this class goes through here.
     */
    fun updateConnectionButtonStatus(status: BLECarDiffuserConnectionButtonCarStatusType) =
        updateDiffuserConnectionButtonCarStatusType(status)

    /**
     * States are acted on once the controller knows the address of its diffuser.
     */
    fun shouldHandleBleStateChange(): Boolean = diffuserMACAddress.isNotEmpty()

    /**
     * Only a manual connect shows CONNECTING before anything happens; an automatic one leaves the
     * button to the connecting state handler.
     */
    fun connectToDiffuser(address: String, isManualConnect: Boolean) {
        if (isManualConnect) updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
        // An existing link is not reopened: the button is set to CONNECTED and no connect request
        // is made.
        if (!isConnectedToBLEDevice()) connect(address) else updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.CONNECTED)
    }

    /**
     * The button shows DISCONNECTING before the disconnect request, so the screen reflects it even
     * if the request returns late.
     */
    fun disconnectFromDiffuser() {
        updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTING)
        disconnect()
    }

    /**
     * Disconnects and blocks the caller until the link is down (at most timeoutMillis), then runs
     * onDisconnected; a link that was not up does not wait.
     */
    fun disconnectFromDiffuserBlocking(
        timeoutMillis: Long = DISCONNECT_TIMEOUT,
        wasConnectedBeforeDisconnecting: Boolean = isConnectedToBLEDevice(),
        onDisconnected: () -> Unit = {},
    ) {
        // The disconnect request goes out before the wait starts. The default for
        // wasConnectedBeforeDisconnecting is evaluated when the call is made, so it captures the
        // link state from before this disconnect.
        disconnectFromDiffuser()
        // runBlocking holds the calling thread until the action returns, up to timeoutMillis (5000
        // ms by default) when the link was up.
        runBlocking {
            DisconnectFromDiffuserBlockingAction(
                wasConnectedBeforeDisconnecting, timeoutMillis, onDisconnected, this@CarDiffuserController
            ).run()
        }
    }

    /**
     * Runs the action after the tasks of the closed connection have had time to end.
     */
    fun executeAfterCleaningTasks(action: () -> Unit) {
        // The action runs inside the IO coroutine after defaultCleaningTasksTimeOut, not on the
        // caller's thread, so screen work in it must switch threads itself.
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            delay(defaultCleaningTasksTimeOut)
            action()
        }
    }

    /**
     * Each source gets its own task with its own call type, so a failure in one collector does not
     * end the others. Every call launches a new set of collectors; the two handlers are created
     * once per call and serve every emission of their flow.
     */
    fun startAllObservations() {
        val connectionHandler = BleConnectionStateHandler(this)
        taskManager.executeSafely("com.daldevio.android.call_type.observe_ble_connection_state", LocalDispatchers.IO) {
            diffuserConnectionState.collect { connectionHandler(it) }
        }
        val batteryHandler = BatteryInfoHandler(this)
        taskManager.executeSafely("com.daldevio.android.call_type.observe_diffuser_battery_info", LocalDispatchers.IO) {
            diffuserBatteryDetailsData.collect { batteryHandler(it) }
        }
        taskManager.executeSafely("com.daldevio.android.call_type.observe_diffuser_details", LocalDispatchers.IO) {
            diffuserDetails.collect { onDiffuserDetailsNotification(it) }
        }
        taskManager.executeSafely("com.daldevio.android.call_type.subscribe_to_fragrance_cartridge_notifications", LocalDispatchers.IO) {
            diffuserCartridgeFragranceDetails.collect { handleFragranceCartridgeNotification(it) }
        }
        taskManager.executeSafely("com.daldevio.android.call_type.observe_car_diffuser_screen_state", LocalDispatchers.IO) {
            carDiffuserScreenState.collect { observeDataFragranceResponse(it) }
        }
        observeNetworkConnectionState()
    }

    fun observeNetworkConnectionState() {
        // collectLatest cancels the handling of an older network event when a newer one arrives.
        taskManager.executeSafely("com.daldevio.android.call_type.observe_internet_connection_state", LocalDispatchers.IO) {
            observeNetworkStateUseCase.run(ObserveNetworkStateUseCase.NetworkStateRequest())
                .collectLatest { handleNetworkConnectionEvent(it) }
        }
    }

    /**
     * A null diffuser changes nothing. needsFwUpdate decides whether FIRMWARE_UPDATE_AVAILABLE is
     * added to or removed from the banner list.
     */
    fun onNewObservedDiffuserData(carDiffuser: CarDiffuser?) {
        carDiffuser ?: return
        updateDiffuserDetails(carDiffuser)
        _diffuserLEDBrightness.value = carDiffuser.ledBrightness
        updateDiffuserControlBannersPriorityList(
            carDiffuser.needsFwUpdate, DiffuserControlCarStatusBannersType.FIRMWARE_UPDATE_AVAILABLE
        )
    }

    /**
     * The stored diffuser the batch log answered with is shown at once and passed to the mediator.
     */
    fun processBatchResponseCarDiffuserData(carDiffuser: CarDiffuser?) {
        // The screen state is updated before the mediator is notified, so both see the same stored
        // diffuser.
        carDiffuser ?: return
        onNewObservedDiffuserData(carDiffuser)
        triggerMediatorNotification(carDiffuser)
    }

    /**
     * The stored diffuser drives the screens directly; the details flow is all they read.
     */
    fun updateCarDiffuserImmersiveUiState() {
        tryTriggerMediatorNotificationIfConnected()
    }

    /**
     * With no fragrance code yet (nothing heard from the cartridge), the last code the device
     * reported is shown.
     */
    fun setInitialFragranceDataIfFruckIsEmpty() {
        // Only a null code in the details is filled; an empty stored code counts as set, and a
        // null or empty last BLE code is never written.
        val code = lastFragranceCodeReceivedFromBleNotification
        if (diffuserDetailsData.value.fragranceCode == null && !code.isNullOrEmpty()) {
            updateDiffuserDetailsDataNew { it.copy(fragranceCode = code) }
        }
    }

    /**
     * Build.MANUFACTURER is compared ignoring case; on such devices the coroutine suspends 600 ms,
     * on all others it returns at once.
     */
    suspend fun delayIfSamsungBLEDevice() {
        if (Build.MANUFACTURER.equals("samsung", ignoreCase = true)) delay(SAMSUNG_CONNECT_DELAY)
    }

    /**
     * Clearing the field makes a later cancel a no-op.
     */
    fun cancelDiscoveryTimeoutJob() {
        discoveryTimeoutJob?.cancel()
        discoveryTimeoutJob = null
    }

    /**
     * A device that was found but does not connect in time is given up on.
     */
    fun startDiscoveryTimeout(state: BLEDeviceConnectivityState.Discovered) {
        // Cancelling first leaves only the newest discovery's timeout running.
        cancelDiscoveryTimeoutJob()
        discoveryTimeoutJob = taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            delay(DISCOVERY_TIMEOUT)
            // The state is read after the 15 s wait, so a device that connected meanwhile is left
            // alone; cancelDiscoveryTimeoutJob can also stop the job before it fires.
            if (diffuserConnectionState.value !is BLEDeviceConnectivityState.Connected) {
                Timber.w(this@CarDiffuserController, "Diffuser discovered but not connected: $state")
                updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
                closeGATT()
            }
        }
    }

    fun handleConnectingState(state: BLEDeviceConnectivityState.Connecting) {
        updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
    }

    /**
     * A connection that is ready: read the details, battery, fragrance and settings.
     */
    fun handleConnectedState(state: BLEDeviceConnectivityState.Connected) {
        // The reads below set the screen state to Progress; the info screen's OTAUpdateSuccessful, set on the same
        // reconnection after an update, is kept for its next frame to show the update-complete sheet.
        val screenState = carDiffuserScreenState.value
        // While true, logDisconnectIfConnected logs nothing;
        // logEventOnSuccessfullyEstablishedConnection clears it. A link that drops before its
        // connect event was logged therefore logs no disconnect.
        shouldLogConnectEvent = true
        didFragranceNotificationFailed = false
        updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.CONNECTED)
        updateDiffuserControlBannersPriorityList(false, DiffuserControlCarStatusBannersType.CONNECTION_TIPS)
        updateDiffuserDetailsDataNew { it.copy(isConnected = true) }
        // The details, battery, intensity and cartridge reads are sent to every model; PURA_CAR
        // gets no battery-info subscription, LED, motion or running-mode reads.
        executeGetDiffuserDetailsCommand(isOnboarding = false, bleDiffuserConnectivityState = state)
        subscribeToDiffuserBatteryPercent(state)
        executeGetFragranceIntensity(state)
        if (diffuserModel != DiffuserModel.PURA_CAR) {
            subscribeToNotifyBatteryInfoCommand(state)
            executeGetLEDBrightnessCommand(state)
            executeGetMotionSensitivityCommand(state)
        }
        executeGetFragranceCartridgeDetailsCommand(bleDiffuserConnectivityState = state, isOnboarding = false)
        if (screenState == BLECarDiffuserScreenState.OTAUpdateSuccessful) updateGenericScreenState(screenState)
    }

    /**
     * The disconnect is logged before onConnectionLost, which clears isConnected and
     * shouldLogConnectEvent; in the other order the check in logDisconnectIfConnected would never
     * pass.
     */
    suspend fun handleDisconnectedState(state: BLEDeviceConnectivityState.Disconnected) {
        logDisconnectIfConnected()
        onConnectionLost()
    }

    /**
     * An error state is treated like a disconnect, after one warning log with the state.
     */
    suspend fun handleErrorState(state: BLEDeviceConnectivityState.Error) {
        Timber.w(this, "Car diffuser connection error: $state")
        logDisconnectIfConnected()
        onConnectionLost()
    }

    fun handleDisconnectingState() {
        updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTING)
    }

    /**
     * Logs only when the details still mark the link as up and its connect event was already
     * logged. Missing battery data is sent as an empty DiffuserBatteryDetailsData, missing
     * cartridge or serial ids as empty strings.
     */
    private suspend fun logDisconnectIfConnected() {
        val details = diffuserDetailsData.value
        if (!details.isConnected || shouldLogConnectEvent) return
        // The alias names the imported top-level function; the unaliased name would resolve to
        // this class's own logCarDiffuserDisconnectEvent member, which accepts the same arguments.
        logDisconnectBatchEvent(
            deviceId = getDiffuserId(),
            fragranceWearTime = details.cartridgeRunTimeSeconds,
            fragranceCartridgeId = details.fragranceCartridgeId.orEmpty(),
            batteryBeforeDisconnecting = diffuserBatteryDetailsData.value ?: DiffuserBatteryDetailsData(),
            serialId = details.serialId.orEmpty(),
        )
    }

    /**
     * The disconnect event as the screens log it from their callbacks: sent off the caller's
     * thread, with missing battery data, cartridge or serial sent empty.
     */
    fun logCarDiffuserDisconnectEvent(
        deviceId: String,
        fragranceWearTime: Long,
        batteryBeforeDisconnecting: DiffuserBatteryDetailsData?,
        fragranceCartridgeId: String?,
        serialId: String?,
    ) {
        // The function returns once the job is launched; the log entry is written later and any
        // failure stays inside the job.
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            logDisconnectBatchEvent(
                deviceId = deviceId,
                fragranceWearTime = fragranceWearTime,
                fragranceCartridgeId = fragranceCartridgeId.orEmpty(),
                batteryBeforeDisconnecting = batteryBeforeDisconnecting ?: DiffuserBatteryDetailsData(),
                serialId = serialId.orEmpty(),
            )
        }
    }

    /**
     * The connect event as the screens log it from their callbacks, off the caller's thread.
     */
    fun logCarDiffuserConnectEvent(
        deviceId: String,
        firmwareVersion: String,
        fanIntensity: Float,
        fragranceWearTime: Long,
        fragranceCartridgeId: String?,
        serialId: String?,
    ) {
        // As with the disconnect event, the alias calls the imported top-level function rather
        // than this member, and the function returns before the entry is written.
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            logConnectBatchEvent(
                deviceId = deviceId,
                fanIntensity = fanIntensity,
                firmwareVersion = firmwareVersion,
                fragranceWearTime = fragranceWearTime,
                fragranceCartridgeId = fragranceCartridgeId.orEmpty(),
                serialId = serialId.orEmpty(),
            )
        }
    }

    private fun onConnectionLost() {
        // Cleared so that the next connection starts with no pending connect event until
        // handleConnectedState sets the flag again.
        shouldLogConnectEvent = false
        resetFragranceDetailSchedule()
        updateConnectionButtonStatus(BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED)
        updateDiffuserDetailsDataNew { it.copy(isConnected = false) }
        // CONNECTION_TIPS is appended, so it moves to the end of the banner list after any banners
        // already shown.
        updateDiffuserControlBannersPriorityList(true, DiffuserControlCarStatusBannersType.CONNECTION_TIPS)
        // A Car Pro put in OTA mode drops the link to restart into its bootloader: the info screen goes on with the update
        // (closing the link here would end its OTA state before the screen sees the drop).
        if (diffuserOTAUpdateState.value != OTAStatus.Started) closeGATT()
    }

    /**
     * The firmware and hardware versions come with the details response.
     */
    private fun onDiffuserDetailsNotification(notification: Notification) {
        // Errors and responses of any other type are dropped without a log.
        if (notification !is Notification.Success<*>) return
        val response = notification.response as? DiffuserDetailsCommandInfo.DiffuserDetailsResponse ?: return
        updateDiffuserDetailsDataNew { it.copy(fw = response.fw, hw = response.hw) }
    }

    /**
     * The connect event is logged once per connection, with the first complete fragrance report.
     */
    suspend fun logEventOnSuccessfullyEstablishedConnection() {
        // Cleared before the suspending log call, so a disconnect arriving during the call already
        // counts the connect event as logged and a second call in between does not log again.
        shouldLogConnectEvent = false
        val details = diffuserDetailsData.value
        logConnectBatchEvent(
            deviceId = getDiffuserId(),
            fanIntensity = diffuserFragranceIntensity.value.ordinal.toFloat(),
            firmwareVersion = details.fw,
            fragranceWearTime = details.cartridgeRunTimeSeconds,
            fragranceCartridgeId = details.fragranceCartridgeId.orEmpty(),
            serialId = details.serialId.orEmpty(),
        )
    }

    /**
     * Returns a suspend callback that captures the cartridge and serial ids now and forwards each
     * later use-case event with them to logCarDiffuserConnectEventResult.
     */
    internal fun logCarDiffuserConnectResult(
        fragranceCartridgeId: String,
        serialId: String,
    ): suspend (UseCaseEvent<LogCarDiffuserBatchEventUseCase.Response>) -> Unit = {
        logCarDiffuserConnectEventResult(it, fragranceCartridgeId, serialId)
    }

    suspend fun logRemoveOrChangeCarDiffuserFruckEvent(
        deviceId: String,
        fragranceCode: String?,
        fragranceRunTimeSeconds: Long,
        fragranceCartridgeId: String?,
        carFragranceChangedStatus: CarFragranceChangedStatus?,
    ) {
        // The batched change event is always logged, before the analytics event that depends on
        // the status.
        RemoveOrChangeFruckLogger(deviceId, fragranceCode, fragranceRunTimeSeconds, fragranceCartridgeId, this)()
        // Only the first report of a connection is an insertion or removal the user made.
        carFragranceChangedStatus ?: return
        val details = diffuserDetailsData.value
        // Run time goes in whole hours by integer division: 7199 seconds gives 1, 3599 gives 0.
        logEvent(
            CarFragranceChanged(
                carAnalyticsData(details.fw, details.hw),
                (fragranceRunTimeSeconds / SECONDS_PER_HOUR).toInt(),
                fragranceCode.orEmpty(),
                fragranceCartridgeId.orEmpty(),
                carFragranceChangedStatus,
            )
        )
    }

    fun logCarFragranceUpdateEvent(
        carDiffuser: CarDiffuser,
        action: CarFragranceStatus,
        batteryBeforeDisconnecting: DiffuserBatteryDetailsData?,
        fragranceCartridgeId: String,
        serialId: String,
    ) {
        // Battery comes from the reading before disconnecting, else the stored batteryRemaining,
        // else 0. activatedAt counts as 0 when null and is divided by 3600 with the fraction
        // dropped.
        logEvent(
            CarFragranceUpdate(
                carAnalyticsData(carDiffuser.info.fwVersion.toString(), carDiffuser.info.hwVersion.toString()),
                batteryBeforeDisconnecting?.level ?: carDiffuser.batteryRemaining ?: 0,
                ((carDiffuser.bay.activatedAt ?: 0L) / SECONDS_PER_HOUR).toInt(),
                carDiffuser.bay.code.orEmpty(),
                action,
                carFragranceIntensity(),
                carFragranceCharging(batteryBeforeDisconnecting),
                fragranceCartridgeId,
                serialId,
            )
        )
    }

    /**
     * Model is mapped with DiffuserAnalyticsMapper; the name comes from the base view model's
     * diffuserName.
     */
    private fun carAnalyticsData(fw: String, hw: String) = DiffuserData(
        getDiffuserId(),
        DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(diffuserModel),
        hw,
        fw,
        diffuserName
    )

    /**
     * The when covers every fan intensity without else, so a new intensity value must be mapped
     * here before the code compiles. SUBTLE maps to LOW and STRONG to HIGH.
     */
    private fun carFragranceIntensity() = when (diffuserFragranceIntensity.value) {
        BLECarDiffuserFanIntensity.OFF -> CarFragranceIntensity.OFF
        BLECarDiffuserFanIntensity.SUBTLE -> CarFragranceIntensity.LOW
        BLECarDiffuserFanIntensity.MEDIUM -> CarFragranceIntensity.MEDIUM
        BLECarDiffuserFanIntensity.STRONG -> CarFragranceIntensity.HIGH
    }

    // 1 means charging, any other value not charging, null unknown.
    private fun carFragranceCharging(battery: DiffuserBatteryDetailsData?) = when (battery?.charging) {
        null -> CarFragranceCharging.UNKNOWN
        1 -> CarFragranceCharging.CHARGING
        else -> CarFragranceCharging.NOT_CHARGING
    }

    /**
     * Both loggers receive this controller and are invoked at once; the call suspends until they
     * return.
     */
    suspend fun logCarDiffuserFanIntensityChangedEvent(deviceId: String, fanIntensity: Int) =
        FanIntensityChangedLogger(deviceId, fanIntensity, this)()

    suspend fun logCarDiffuserLedBrightnessChangedEvent(deviceId: String, ledBrightness: Int) =
        LedBrightnessChangedLogger(deviceId, ledBrightness, this)()

    /**
     * A successful rename returns the screen to its Initial state.
     */
    fun onUpdateDiffuserNameSuccessResponse() {
        updateGenericScreenState(BLECarDiffuserScreenState.Initial)
    }

    fun onUpdateDiffuserNameFailureResponse() {
        updateGenericScreenState(BLECarDiffuserScreenState.Error(getString(R.string.car_diffuser_error_description)))
    }

    /**
     * Unclaiming from the account forgets this controller's own diffuser, by its colon-free MAC
     * address.
     */
    fun onCarDiffuserUnClaimSuccess() {
        forgetOnBoardedCarDiffuser(getDiffuserId())
    }

    /**
     * Removes the diffuser from the account; the screen is told through the generic state.
     */
    fun forgetOnBoardedCarDiffuser(deviceId: String) {
        // Progress is shown before the job starts. runCatching turns an exception into false, so a
        // thrown error and a false answer both end in the same Error state.
        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            val forgotten = runCatching { bleCarDiffuserManager.forgetCarDiffuser(deviceId) }.getOrDefault(false)
            if (forgotten) {
                updateGenericScreenState(BLECarDiffuserScreenState.UnClaimComplete)
            } else {
                updateGenericScreenState(BLECarDiffuserScreenState.Error(getString(R.string.car_diffuser_error_description)))
            }
        }
    }

    /**
     * Sends a command, then waits for its one answer (write-notify commands) and hands it on.
     */
    private fun runCommand(
        callType: String,
        command: BLECarDiffuserCommands,
        state: BLEDeviceConnectivityState.Connected,
        create: () -> com.daldevio.bleapi.base.entities.BLEDeviceCommunicationInfo?,
        onNotification: suspend (Notification) -> Unit = {},
    ) {
        // Every exception thrown by create, the send or onNotification lands in the catch below,
        // reported under this command's code.
        taskManager.executeSafely(callType, LocalDispatchers.IO) {
            try {
                // A null info sends nothing and reports no error.
                val info = create() ?: return@executeSafely
                val responseType = info.responseType
                bleCarDiffuserManager.executeCommand(state, info)
                // Commands without a Notify response end after the send and never call
                // onNotification.
                if (responseType is ResponseType.Notify<*>) {
                    // Only the first matching notification within 11 s is taken; on timeout
                    // onNotification receives an Error naming the command, such as No response to
                    // SET_INTENSITY.
                    val answer = withTimeoutOrNull(COMMAND_TIMEOUT) {
                        bleCarDiffuserManager.acquireCharacteristicChangedNotification(responseType.info).first()
                    }
                    onNotification(answer ?: Notification.Error("No response to ${command.name}"))
                }
            } catch (ex: Exception) {
                // A null exception message is passed on as the text null.
                onGenericBLECommunicationFailure(command.cmd, ex.message.toString())
            }
        }
    }

    /**
     * Subscribes to the intensity the device reports, now and after every change on the device.
     */
    fun executeGetFragranceIntensity(state: BLEDeviceConnectivityState.Connected) {
        val command = BLECarDiffuserCommands.GET_FRAGRANCE_INTENSITY
        // Unlike runCommand, this collects every intensity notification with no timeout until the
        // task is cancelled.
        taskManager.executeSafely("com.daldevio.android.call_type.notify_fragrance_intensity", LocalDispatchers.IO) {
            try {
                val info = bleCarDiffuserManager.createNotifyFragranceIntensityCommand(state)
                // The cast throws when the command's response is not Notify; the catch below
                // reports that as a communication failure.
                val responseInfo = (info.responseType as ResponseType.Notify<*>).info
                bleCarDiffuserManager.executeCommand(state, info)
                bleCarDiffuserManager.acquireCharacteristicChangedNotification(responseInfo)
                    .collect(FragranceIntensityCollector(this, command.cmd))
            } catch (ex: Exception) {
                onGenericBLECommunicationFailure(command.cmd, ex.message.toString())
            }
        }
    }

    /**
     * Sets the fan intensity; the device's answer carries the level it now runs at.
     */
    fun executeSetFragranceIntensityCommand(
        state: BLEDeviceConnectivityState.Connected,
        fragranceIntensity: SetFragranceIntensityCommandInfo.FragranceIntensity,
    ) = runCommand(
        "com.daldevio.android.call_type.set_fragrance_intensity", BLECarDiffuserCommands.SET_INTENSITY, state,
        { bleCarDiffuserManager.createSetFragranceIntensityCommand(state, fragranceIntensity) },
    ) { notification ->
        when (notification) {
            is Notification.Success<*> -> {
                // An answer of another response type ends the callback with nothing updated or
                // logged.
                val response = notification.response as? SetFragranceIntensityCommandInfo.SetFragranceIntensityResponse
                    ?: return@runCommand
                // An intensity with no matching fan level leaves the shown intensity as it was,
                // but the change is still logged with the raw value.
                response.intensity.getBLECarDiffuserFanIntensityByOrdinal()?.let { updateFragranceIntensity(it) }
                logCarDiffuserFanIntensityChangedEvent(getDiffuserId(), response.intensity)
            }
            is Notification.Error ->
                logErrorBatchEvent(BLECarDiffuserCommands.SET_INTENSITY.cmd, notification.message)
            else -> Unit
        }
    }

    /**
     * A new LEDBrightnessCollector is made per call; its emit receives the single answer or the
     * timeout error.
     */
    fun executeGetLEDBrightnessCommand(state: BLEDeviceConnectivityState.Connected) = runCommand(
        "com.daldevio.android.call_type.get_led_brightness", BLECarDiffuserCommands.GET_LED_BRIGHTNESS, state,
        { bleCarDiffuserManager.createGetLEDBrightnessCommand(state) },
        LEDBrightnessCollector(this, BLECarDiffuserCommands.GET_LED_BRIGHTNESS.cmd)::emit
    )

    fun executeSetLEDBrightnessCommand(state: BLEDeviceConnectivityState.Connected, modifier: SetLEDBrightnessCommandInfo.Modifier) {
        // The requested brightness is shown before the device answers. The Pro model flag selects
        // how the command is built.
        _diffuserLEDBrightness.value = modifier.value.toFloat()
        runCommand(
            "com.daldevio.android.call_type.set_led_brightness", BLECarDiffuserCommands.SET_LED_BRIGHTNESS, state,
            { bleCarDiffuserManager.createSetLEDBrightnessCommand(state, modifier, diffuserModel == DiffuserModel.PURA_CAR_PRO) },
            LEDBrightnessCollector(this, BLECarDiffuserCommands.SET_LED_BRIGHTNESS.cmd)::emit
        )
    }

    fun executeGetMotionSensitivityCommand(state: BLEDeviceConnectivityState.Connected) {
        // The motion-sensitivity and running-mode reads run as two separate tasks, so their
        // answers may arrive in either order.
        runCommand(
            "com.daldevio.android.call_type.get_motion_sensitivity", BLECarDiffuserCommands.GET_MOTION_SENSITIVITY, state,
            { bleCarDiffuserManager.createGetMotionSensitivityCommand(state) },
            MotionSensitivityCollector(this, BLECarDiffuserCommands.GET_MOTION_SENSITIVITY.cmd)::emit
        )
        runCommand(
            "com.daldevio.android.call_type.get_running_mode", BLECarDiffuserCommands.GET_RUNNING_MODE, state,
            { bleCarDiffuserManager.createGetRunningModeCommand(state) },
            RunningModeCollector(this, BLECarDiffuserCommands.GET_RUNNING_MODE.cmd)::emit
        )
    }

    fun executeSetMotionSensitivityCommand(
        state: BLEDeviceConnectivityState.Connected,
        sensitivity: SetMotionSensitivityCommandInfo.Sensitivity,
    ) {
        // The requested sensitivity is shown before the device answers.
        _diffuserMotionSensitivity.value = sensitivity.value.toFloat()
        runCommand(
            "com.daldevio.android.call_type.set_motion_sensitivity", BLECarDiffuserCommands.SET_MOTION_SENSITIVITY, state,
            { bleCarDiffuserManager.createSetMotionSensitivityCommand(state, sensitivity, diffuserModel == DiffuserModel.PURA_CAR_PRO) },
            SetMotionSensitivityCollector(this, sensitivity, BLECarDiffuserCommands.SET_MOTION_SENSITIVITY.cmd)::emit
        )
    }

    fun executeSetRunningModeCommand(state: BLEDeviceConnectivityState.Connected, isAutoModeEnabled: Boolean) {
        // The running-mode change runs in setRunningModeCommandExecution inside its own task, not
        // through runCommand.
        taskManager.executeSafely("com.daldevio.android.call_type.set_running_mode", LocalDispatchers.IO) {
            setRunningModeCommandExecution(isAutoModeEnabled, state)
        }
    }

    /**
     * The answer, or the timeout error, goes to a new ClearOnboardedFlagCollector made for this
     * call.
     */
    fun executeClearOnboardedFlagCommand(state: BLEDeviceConnectivityState.Connected) = runCommand(
        "com.daldevio.android.call_type.clear_onboarded_flag", BLECarDiffuserCommands.CLEAR__ONBOARDED_FLAG, state,
        { bleCarDiffuserManager.createClearOnboardedFlagCommand(state) },
        ClearOnboardedFlagCollector(this)::emit
    )

    /**
     * A settings row changed: the new value goes to the device when connected, else it waits
     * for the next connection.
     */
    fun onSettingChanged(modifier: SetLEDBrightnessCommandInfo.Modifier) {
        // The connection state is read once; a link that drops right after this check still gets
        // the command sent.
        val state = diffuserConnectionState.value
        if (state is BLEDeviceConnectivityState.Connected) {
            executeSetLEDBrightnessCommand(state, modifier)
        } else {
            // Without a link, the change is stored through the base view model's
            // updateBLECommandToExecuteAfterReConnectState, and nothing is sent now.
            updateBLECommandToExecuteAfterReConnectState(
                com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect.BLESetLEDBrightness(modifier)
            )
        }
    }

    /**
     * Times are milliseconds: 600 ms Samsung connect delay, 5 s disconnect wait, 15 s discovery
     * timeout and 11 s command answer wait; SECONDS_PER_HOUR turns second counts into whole hours.
     */
    private companion object {
        const val SAMSUNG_CONNECT_DELAY = 600L
        const val DISCONNECT_TIMEOUT = 5000L
        const val DISCOVERY_TIMEOUT = 15000L
        const val COMMAND_TIMEOUT = 11000L
        const val SECONDS_PER_HOUR = 3600L
    }
}
