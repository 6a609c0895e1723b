/*
 * Shared view-model base for car diffuser screens: it drives a BLE car diffuser through the
 * injected manager and exposes the results as state flows and Compose state for subclasses and
 * screens to observe. Most device operations follow one pattern. They build a command for a
 * Connected state, run it, then collect the notification flow named by the command's Notify
 * response type. Successes go into the notification or screen-state flows, and failures become
 * batch error events. Diffuser details live in one MutableStateFlow, which is mirrored into the
 * user-scoped mediator once it holds a MAC, firmware version and hardware version. Firmware,
 * logging and saving calls read the MAC address and model, and background work runs through
 * taskManager, where named tasks stop a second subscription of the same kind from starting.
 */
package unnamed

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import com.daldevio.base.analytics.CarOnboarding
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.OnboardingDone
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.BleDiffuserScopeManager
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.Response
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.base.entities.exception.BLECharacteristicNotSupportedException
import com.daldevio.bleapi.base.entities.exception.BLEDiffuserCommunicationException
import com.daldevio.bleapi.base.entities.exception.BLEServiceNotSupportedException
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.entities.BLECarDiffuserCommands
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.bleapi.car.services.GetSerialIdCommandInfo
import com.daldevio.bleapi.car.services.NotifyBatteryInfoCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.nio.channels.Channels
import kotlin.coroutines.cancellation.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout
import org.koin.core.component.inject

/**
 * Takes the diffuser scope id that selects which Koin scope supplies the BLE manager; subclasses
 * may override resetAllStates.
 */
abstract class CarBaseViewModel(
    application: Application,
    diffuserScopeId: String
): BaseViewModel(application) {

    /**
     * Charging value from the previous battery update, or null before the first one;
     * updateBatteryState compares against it so that an event is sent only when charging changes.
     */
    private var lastBatteryChargingState: Int? = null

    /**
     * Koin inject delegates resolve each dependency lazily, on first access rather than at
     * construction.
     */
    private val diffuserUseCase: GetCarDiffuserFragranceDetailsUseCase by inject()
    private val carUseCase: GetCarOnboardedDiffusersUseCase by inject()
    val errorLogUseCase: BatchEventUseCase by inject()
    /**
     * The scope lookup itself runs at construction. bleConnectivityFlow below also reads this
     * manager during construction, so the diffuser scope for diffuserScopeId must already exist
     * when the view model is created.
     */
    val carDiffuserManager: BLECarDiffuserManager by BleDiffuserScopeManager.getDiffuserScope(diffuserScopeId).inject()
    /**
     * Mediator from the current user's scope; saveCarDiffuser and saveDiffuserDetails persist
     * through it.
     */
    val userScope: CarDataMediator by UserManager.getUserScope().inject()

    /**
     * Starts as CONNECTING and is changed here only by setConnectionButtonStatus.
     */
    private var connectionButtonStatus: MutableStateFlow<BLECarDiffuserConnectionButtonCarStatusType> = MutableStateFlow(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
    private var firmwareUpToDateState = MutableStateFlow(false)
    /**
     * An empty string paired with false, used as the initial otaModeState value.
     */
    val emptyOtaModeRequest: Pair<String, Boolean> = "" to false
    private var otaModeState: MutableStateFlow<Pair<String, Boolean>> = MutableStateFlow(emptyOtaModeRequest)
    private var generalNotification: MutableStateFlow<Notification> = MutableStateFlow(Notification.None)
    private var characteristicNotification: MutableStateFlow<Notification> = MutableStateFlow(Notification.None)
    private var commandNotification: MutableStateFlow<Notification> = MutableStateFlow(Notification.None)
    /**
     * Compose-observable values with private setters; setDiffuserModelRemote and
     * setDiffuserNameAndUpdate also mirror model and name into diffuserDetailsState.
     */
    var macAddress by mutableStateOf("")
        private set
    var diffuserName by mutableStateOf("")
        private set
    var diffuserModel by mutableStateOf(DiffuserModel.PURA_CAR)
        private set
    private var batteryDetails: MutableStateFlow<DiffuserBatteryDetailsData?> = MutableStateFlow(null)
    /**
     * True until setOnCreate(false) is called; resetAllStates sets it back to true.
     */
    private var onCreateState: MutableStateFlow<Boolean> = MutableStateFlow(true)
    private var diffuserDetailsState: MutableStateFlow<DiffuserDetailsData> = MutableStateFlow(DiffuserDetailsData())
    /**
     * Cleared back to None by resetAllStates.
     */
    private var reconnectCommand: MutableStateFlow<BLECommandToExecuteAfterReConnect> = MutableStateFlow(BLECommandToExecuteAfterReConnect.None)

    override val domain: Domain = Domain.CARBASE
    override val tag: String = "CarBaseViewModel"

    private var screenState: MutableStateFlow<BLECarDiffuserScreenState> = MutableStateFlow(BLECarDiffuserScreenState.Initial)

    /**
     * Read-only views of the private flows above. otaModeFlow is typed as mutable, so callers can
     * also write it directly, not only through setOtaModeRequest.
     */
    val generalNotificationFlow: StateFlow<Notification> = generalNotification
    val connectionButtonStatusFlow: StateFlow<BLECarDiffuserConnectionButtonCarStatusType> = connectionButtonStatus
    private val firmwareUpToDateFlow: StateFlow<Boolean> = firmwareUpToDateState
    val otaModeFlow: MutableStateFlow<Pair<String, Boolean>> = otaModeState
    val characteristicNotificationFlow: StateFlow<Notification> = characteristicNotification
    private val commandNotificationFlow: StateFlow<Notification> = commandNotification
    val screenStateFlow: StateFlow<BLECarDiffuserScreenState> = screenState
    val batteryDetailsFlow: StateFlow<DiffuserBatteryDetailsData?> = batteryDetails
    val reconnectCommandFlow: StateFlow<BLECommandToExecuteAfterReConnect> = reconnectCommand
    val diffuserDetailsFlow: StateFlow<DiffuserDetailsData> = diffuserDetailsState
    val onCreateFlow: StateFlow<Boolean> = onCreateState
    /**
     * Taken straight from the manager, so these reflect its connectivity and OTA progress rather
     * than any state set in this class.
     */
    val bleConnectivityFlow = carDiffuserManager.carDiffuserConnectivityState
    val otaUpdateFlow = carDiffuserManager.carDiffuserOTAUpdateState
    val app: Application = application
    /**
     * Grace period in milliseconds that disposeAllTasks gives running tasks.
     */
    val disposeTimeout = 250L

    /**
     * Plain getters over the Compose state, read from background coroutines below.
     */
    val macAddressValue get() = macAddress
    val diffuserModelValue get() = diffuserModel
    val diffuserNameValue get() = diffuserName

    /**
     * Downloads the firmware on the IO dispatcher into app-private storage, then hands it to the
     * manager in the form the current model needs. The connected state is used only for PURA_CAR
     * and that branch is skipped when it is null.
     */
    fun updateFirmware(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected? = null, firmwareFileURL: URL) {
        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            // The name depends on the model at call time. deleteOtaFile recomputes it the same
            // way, so changing the model between download and delete makes it look for the other
            // name.
            val fileName = if (diffuserModelValue == DiffuserModel.PURA_CAR) "otaupdate.bin" else "otaupdate.zip"
            val otaFile = File(app.filesDir, fileName)
            try {
                // The nested use blocks close the URL stream, its channel and the file stream.
                // transferFrom asks for up to Long.MAX_VALUE bytes at position 0, copying the
                // download into the file, which FileOutputStream truncates first.
                FirebasePerfUrlConnection.openStream(firmwareFileURL).use { inputStream ->
                    Channels.newChannel(inputStream).use { channel ->
                        FileOutputStream(otaFile).use { outputStream ->
                            outputStream.channel.transferFrom(channel, 0L, Long.MAX_VALUE)
                        }
                    }
                }
                // PURA_CAR gets the raw bytes read back from the saved file. PURA_CAR_PRO gets a
                // file Uri and needs a MAC that BLEDeviceAddress.from accepts. For any other model
                // the file is downloaded but no update starts.
                if (diffuserModelValue == DiffuserModel.PURA_CAR) {
                    bleDiffuserConnectivityState?.let { connected ->
                        val otaBytes = app.openFileInput(otaFile.name).use { it.readBytes() }
                        carDiffuserManager.performOTA(connected, otaBytes)
                    }
                } else if (diffuserModelValue == DiffuserModel.PURA_CAR_PRO && BLEDeviceAddress.from(macAddressValue) != null) {
                    val otaUri = Uri.fromFile(otaFile)
                    carDiffuserManager.performOta("PCarProOTA", otaUri)
                }
            } catch (e: Exception) {
                // Any exception from the download, the file read or the OTA start ends in OTAError
                // on the screen state.
                Logger.e(this@CarBaseViewModel, "Car firmware update failed.", e)
                screenState.update { BLECarDiffuserScreenState.OTAError }
            }
        }
    }

    /**
     * Queries the manager with the current MAC on every read; an exception is logged and reported
     * as not connected.
     */
    val isConnectedToBle: Boolean get() = try {
        carDiffuserManager.isConnectedToBLEDevice(macAddressValue)
    } catch (e: Exception) {
        Logger.e(this, "Error at BLE connected state check", e)
        false
    }

    fun cancelOTAUpdateProcess() {
        carDiffuserManager.cancelOTAUpdateProcess()
    }

    fun closeGATT() {
        carDiffuserManager.closeGATT()
    }

    fun setReconnectCommand(bleCommandToExecuteAfterReConnectState: BLECommandToExecuteAfterReConnect) {
        reconnectCommand.update { bleCommandToExecuteAfterReConnectState }
    }

    private fun setBatteryDetails(diffuserBatteryDetailsData: DiffuserBatteryDetailsData?) {
        batteryDetails.update { diffuserBatteryDetailsData }
    }

    fun setConnectionButtonStatus(diffuserConnectionButtonCarStatusType: BLECarDiffuserConnectionButtonCarStatusType) {
        connectionButtonStatus.update { diffuserConnectionButtonCarStatusType }
    }

    /**
     * Null input is ignored. The passed object is changed in place: its isConnected is overwritten
     * from the current details before it is saved under its own deviceId.
     */
    fun saveCarDiffuser(carDiffuser: CarDiffuserInfo?) {
        carDiffuser?.let {
            carDiffuser.isConnected = diffuserDetailsFlow.value.isConnected
            userScope.save(carDiffuser.deviceId, carDiffuser)
        }
    }

    /**
     * Persists only when the encoded MAC, firmware version and hardware version are all non-blank,
     * keyed by the encoded MAC. For example, details still lacking a hardware version are silently
     * skipped. Mapping failures are logged and not rethrown.
     */
    fun saveDiffuserDetails(diffuserDetailsData: DiffuserDetailsData) {
        val diffuserId = UrlEncoder.encode(macAddressValue)
        if (diffuserId.isNotBlank() && diffuserDetailsData.firmwareVersion.isNotBlank() && diffuserDetailsData.hardwareVersion.isNotBlank()) {
            try {
                userScope.save(
                    diffuserId,
                    DiffuserMapper.toDiffuserState(diffuserDetailsData, diffuserId, diffuserModelValue)
                )
            } catch (e: Exception) {
                Logger.e(this, "Error while mapping DiffuserDetailsData to CarDiffuser entity", e)
            }
        }
    }

    /**
     * Lock-free update. The transform runs on the current value and the result is stored with
     * compareAndSet, retrying from a fresh value if another thread changed it in between. The
     * transform and the optional save both run before the compare-and-set, so they repeat on every
     * retry.
     */
    fun updateDiffuserDetailsDataNew(triggerMediator: Boolean = true, update: DiffuserDetailsData.() -> DiffuserDetailsData) {
        while (true) {
            val current = diffuserDetailsState.value
            val updated = current.update()
            if (triggerMediator) {
                saveDiffuserDetails(updated)
            }
            if (diffuserDetailsState.compareAndSet(current, updated)) {
                return
            }
        }
    }

    /**
     * Does nothing unless both checks pass: the connectivity flow reports Connected and the
     * manager confirms this MAC is connected.
     */
    fun refreshDiffuserDetails() {
        if (bleConnectivityFlow.value is BLEDeviceConnectivityState.Connected && isConnectedToBle) {
            val currentDiffuser = diffuserDetailsFlow.value

            // With a serial id, low fragrance comes from the remaining cartridge run time: 0
            // seconds gives true, 3600 gives false, and the update also saves to the mediator.
            // Without a serial id, the current details are saved unchanged.
            if (currentDiffuser.serialId.isNullOrBlank().not()) {
                val isLowFragranceValue = currentDiffuser.cartridgeRunTimeSeconds == 0L
                updateDiffuserDetailsDataNew { copy(isLowFragrance = isLowFragranceValue) }
            } else {
                saveDiffuserDetails(diffuserDetailsFlow.value)
            }
        }
    }

    /**
     * The lambda ignores its receiver and merges from diffuserDetailsFlow.value read inside it. On
     * a compareAndSet retry that read is repeated, so the merge starts again from the latest
     * details.
     */
    fun updateCarDiffuser(carDiffuser: CarDiffuserInfo) {
        updateDiffuserDetailsDataNew {
            DiffuserMapper.mergeDetails(carDiffuser, diffuserDetailsFlow.value)
        }
    }

    /**
     * Replaces the details outright and then saves them. Unlike updateDiffuserDetailsDataNew there
     * is no transform, so any change made concurrently in between is overwritten.
     */
    fun setDiffuserDetails(diffuserDetailsData: DiffuserDetailsData) {
        diffuserDetailsState.update { diffuserDetailsData }
        saveDiffuserDetails(diffuserDetailsData)
    }

    /**
     * Changes the flow only; nothing is saved to the mediator.
     */
    private fun updateLowFragrance(newIsLowFragrance: Boolean) {
        diffuserDetailsState.update { it.copy(isLowFragrance = newIsLowFragrance) }
    }

    fun setOtaModeRequest(executeSetOTAModeCarPro: Pair<String, Boolean>) {
        otaModeState.update { executeSetOTAModeCarPro }
    }

    private fun setCharacteristicNotification(notification: Notification) {
        characteristicNotification.update { notification }
    }

    fun setFirmwareUpToDate(isShowFirmwareVersionUpToDateText: Boolean) {
        firmwareUpToDateState.update { isShowFirmwareVersionUpToDateText }
    }

    fun setOnCreate(isOnCreate: Boolean) {
        onCreateState.update { isOnCreate }
    }

    internal fun setScreenState(newGenericScreenState: BLECarDiffuserScreenState) {
        screenState.update { newGenericScreenState }
    }

    /**
     * Runs the fragrance lookup on IO and maps each emission to a screen state: Progress, a
     * Response carrying the fragrance details, or an Error with the message.
     */
    internal fun setFragranceCode(fragranceCode: String) {
        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            val fragranceDetailsRequest = GetCarDiffuserFragranceDetailsUseCase.Request(fragranceCode)

            diffuserUseCase.run(fragranceDetailsRequest)
                .collect { data ->
                    when (data) {
                        is GetCarDiffuserFragranceDetailsUseCase.Response.Progress -> {
                            setScreenState(BLECarDiffuserScreenState.Progress)
                        }
                        is GetCarDiffuserFragranceDetailsUseCase.Response.Result -> {
                            setFragranceDetailsState(data.fragranceDetails)
                        }
                        is GetCarDiffuserFragranceDetailsUseCase.Response.Error -> {
                            setErrorState(data.message)
                        }
                    }
                }
        }
    }

    private fun setFragranceDetailsState(fragranceDetails: BayImage) {
        screenState.update { BLECarDiffuserScreenState.Response(fragranceDetails) }
    }

    private fun setErrorState(errorMessage: String) {
        screenState.update { BLECarDiffuserScreenState.Error(errorMessage) }
    }

    /**
     * Reads the cartridge id only from a connected PURA_CAR_PRO. For any other model or state the
     * callback gets null at once, on the caller's thread. In the connected case the callback runs
     * from the background task. On an Error notification or an exception it is not called at all,
     * and the failure is only logged as a warning.
     */
    fun getFragranceCartridgeId(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState,
        onFinishCommand: (Response?) -> Unit
    ) {
        if (bleDiffuserConnectivityState is BLEDeviceConnectivityState.Connected && diffuserModelValue == DiffuserModel.PURA_CAR_PRO) {
            val onError: (Throwable) -> Unit = { error ->
                Logger.w(this, "Get CartridgeId command failed", error, "getFragranceCartridgeId")
            }
            taskManager.executeSafely("com.daldevio.android.call_type.get_fragrance_cartridge_id", LocalDispatchers.IO) {
                try {
                    val getCartridgeIdCommand = carDiffuserManager.createGetFragranceCartridgeIdCommand(bleDiffuserConnectivityState)
                    if (getCartridgeIdCommand != null) {
                        // The command must declare a Notify response type; any other type throws
                        // ClassCastException, which the catch below turns into a warning.
                        val getCartridgeIdNotificationInfo = (getCartridgeIdCommand.responseType as ResponseType.Notify<*>).info
                        carDiffuserManager.executeCommand(bleDiffuserConnectivityState, getCartridgeIdCommand)
                        // Only the first notification is taken. A flow that completes empty gives
                        // the callback null, as does any status other than Success or Error.
                        when (val notification = carDiffuserManager
                            .acquireCharacteristicChangedNotification(getCartridgeIdNotificationInfo)
                            .firstOrNull()) {
                            is Notification.Success -> onFinishCommand(notification.response)
                            is Notification.Error -> onError(Exception(notification.message))
                            else -> onFinishCommand(null)
                        }
                    } else {
                        onFinishCommand(null)
                    }
                } catch (e: Exception) {
                    onError(e)
                }
            }
            // Returning here keeps the trailing null callback from also firing once the task has
            // started.
            return
        }
        onFinishCommand(null)
    }

    /**
     * Fetches the serial number from a connected PURA_CAR_PRO and stores it through
     * updateDiffuserDetailsDataNew, which also saves it. Other models or states do nothing. The
     * builder receives the firmware version held in the details at call time.
     */
    fun getSerialId(bleDiffuserConnectivityState: BLEDeviceConnectivityState) {
        if (bleDiffuserConnectivityState is BLEDeviceConnectivityState.Connected && diffuserModelValue == DiffuserModel.PURA_CAR_PRO) {
            val onError: (Throwable) -> Unit = { error ->
                Logger.w(this, "Get SerialID command failed", error, "getSerialId")
            }
            taskManager.executeSafely("com.daldevio.android.call_type.get_serial_id", LocalDispatchers.IO) {
                try {
                    val handled = carDiffuserManager.createGetSerialIdCommand(
                        bleDiffuserConnectivityState,
                        diffuserDetailsState.value.firmwareVersion
                    )?.let { getSerialIdCommand ->
                        val getSerialIdNotificationInfo = (getSerialIdCommand.responseType as ResponseType.Notify<*>).info
                        carDiffuserManager.executeCommand(bleDiffuserConnectivityState, getSerialIdCommand)
                        // An Error notification calls onError and yields Unit, so the null check
                        // below does not report it a second time.
                        carDiffuserManager
                            .acquireCharacteristicChangedNotification(getSerialIdNotificationInfo)
                            .firstOrNull()
                            ?.let { notification ->
                                when (notification) {
                                    is Notification.Success -> {
                                        (notification.response as? GetSerialIdCommandInfo.GetSerialIdResponse)?.let { response ->
                                            updateDiffuserDetailsDataNew { copy(serialNumber = response.sn) }
                                        }
                                    }
                                    is Notification.Error -> onError(Exception(notification.message))
                                    else -> Unit
                                }
                            }
                    }
                    // No command, no notification or an unexpected response counts as a failure
                    if (handled == null) {
                        onError(NullPointerException())
                    }
                } catch (e: Exception) {
                    onError(e)
                }
            }
        }
    }

    fun setMacAddressValue(diffuserMACAddress: String) {
        macAddress = diffuserMACAddress
    }

    /**
     * Sets the Compose value and the details flow; the details update also saves to the mediator
     * when the details are complete.
     */
    fun setDiffuserModelRemote(diffuserModel: DiffuserModel) {
        this.diffuserModel = diffuserModel
        updateDiffuserDetailsDataNew { copy(diffuserModel = diffuserModel) }
    }

    fun setDiffuserNameAndUpdate(diffuserName: String) {
        this.diffuserName = diffuserName
        updateDiffuserDetailsDataNew { copy(diffuserName = diffuserName) }
    }

    private fun setOnBoardingComplete() {
        setScreenState(BLECarDiffuserScreenState.OnBoardingComplete)
    }

    /**
     * Sends the onboarding-done analytics event. Model and versions come from the passed details,
     * while the MAC and name come from this view model's current values.
     */
    internal fun completeOnboarding(diffuserDetailsData: DiffuserDetailsData) {
        trackAnalyticsEvent(
            OnboardingDone(
                CarOnboarding.SetupCompleteScreen(),
                DiffuserData(
                    UrlEncoder.encode(macAddressValue),
                    DiffuserAnalyticsMapper.from(diffuserDetailsData.diffuserModel),
                    diffuserDetailsData.hardwareVersion,
                    diffuserDetailsData.firmwareVersion,
                    diffuserNameValue
                )
            )
        )
    }

    /**
     * Gives running tasks up to disposeTimeout, 250 ms, to finish.
     */
    internal fun disposeAllTasks() {
        taskManager.disposeAllGracefully(disposeTimeout)
    }

    /**
     * Shows progress and clears the general notification at once, while the disconnect runs in the
     * background with 5000L passed to the manager. Nothing here changes the screen state again
     * after the disconnect finishes.
     */
    fun disconnectDiffuser() {
        setScreenState(BLECarDiffuserScreenState.Progress)

        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            carDiffuserManager.disconnect(5000L)
        }

        generalNotification.update { Notification.None }
    }

    /**
     * Uses the same model-based name as updateFirmware and does nothing when the file is absent;
     * the result of delete is not checked.
     */
    fun deleteOtaFile() {
        val fileName = if (diffuserModelValue == DiffuserModel.PURA_CAR) "otaupdate.bin" else "otaupdate.zip"
        val otaFile = File(app.filesDir, fileName)
        if (otaFile.exists()) {
            otaFile.delete()
        }
    }

    /**
     * Resets the on-create flag, the characteristic and general notifications, the screen state
     * and the reconnect command. Battery, details, button status, OTA mode and firmware flags keep
     * their values.
     */
    open fun resetAllStates() {
        setOnCreate(true)
        setCharacteristicNotification(Notification.None)
        generalNotification.update { Notification.None }
        setScreenState(BLECarDiffuserScreenState.Initial)
        setReconnectCommand(BLECommandToExecuteAfterReConnect.None)
    }

    /**
     * Clears only the characteristic notification; the general notification keeps its value.
     */
    fun resetNotifications() {
        setCharacteristicNotification(Notification.None)
    }

    /**
     * A Success carrying a battery response updates batteryDetailsFlow and feeds the
     * charging-event logic; a Success with another response type is ignored. Errors are logged as
     * batch events under the battery command code, and any other status is ignored.
     */
    private fun handleBatteryInfoNotification(notification: Notification) {
        if (notification is Notification.Success) {
            (notification.response as? NotifyBatteryInfoCommandInfo.NotifyBatteryInfoResponse)?.let { response ->
                setBatteryDetails(DiffuserBatteryDetailsData(response.level, response.charging))
                updateBatteryState(response.level, response.charging)
            }
        } else if (notification is Notification.Error) {
            logErrorBatchEvent(BLECarDiffuserCommands.GET_BATTERY_LEVEL.cmd, notification.message)
        }
    }

    /**
     * Sends a charging event only when the charging value changes and both inputs are present.
     * Example: the first update has charging a, where ChargingCommand.fromValue(a) is
     * STOP_CHARGING, so no event is sent because there is no prior state. A second update with a
     * sends nothing, since the value is unchanged. A later value that maps to another command
     * sends that event. Values that fromValue does not map are never reported.
     */
    fun updateBatteryState(level: Int?, charging: Int?) {
        if (level != null && charging != null) {
            if (lastBatteryChargingState != charging) {
                val deviceId = UrlEncoder.encode(macAddressValue)
                ChargingCommand.fromValue(charging)?.let {
                    // A stop event without a known previous charging state is not reported
                    if (lastBatteryChargingState == null && it == ChargingCommand.STOP_CHARGING) {
                        null
                    } else {
                        it
                    }
                }?.let {
                    sendBatteryEvent(deviceId, level, it)
                }
            }
        }
        // Stored even when level or charging is null. A null charging value therefore clears the
        // prior state, and a later stop is again treated as having no prior state.
        lastBatteryChargingState = charging
    }

    /**
     * Reuses the error batch event type to report a charging change, with the event name and level
     * in the message. The empty collect is what runs the use case flow to completion.
     */
    private fun sendBatteryEvent(deviceId: String, batteryRemaining: Int, eventType: ChargingCommand) {
        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            val request = BatchEventUseCase.Request(
                ErrorBatchEvent(
                    macAddress = deviceId,
                    code = BLECarDiffuserCommands.GET_BATTERY_LEVEL.cmd,
                    message = "eventType: ${eventType.name}, batteryRemaining: $batteryRemaining"
                )
            )
            errorLogUseCase.run(request).collect { }
        }
    }

    /**
     * Builds and uploads an error batch event on IO. Both message forms carry model, firmware
     * version, user id, email and encoded MAC. isOnboarding is added only for the fragrance
     * details, OTA mode and device details command codes. Progress and Result responses are
     * ignored, and only upload errors are logged.
     */
    fun logErrorBatchEvent(
        errorCode: Int,
        errorMessage: String,
        isOnboarding: Boolean = false) {
        taskManager.launch(coroutineContext = LocalDispatchers.IO){
            val userId = UserManager.getUserIdOrError()
            val emailId = UserManager.getUserEmail()
            val model = diffuserModelValue.modelName
            val message =  if (errorCode == BLECarDiffuserCommands.GET_FRAGRANCE_DETAILS.cmd || errorCode == BLECarDiffuserCommands.SET_OTA_MODE.cmd || errorCode == BLECarDiffuserCommands.GET_DEVICE_DETAILS.cmd) {
                "modelName: $model, firmwareVersion: ${diffuserDetailsFlow.value.firmwareVersion}, userId: $userId, userEmail: $emailId, diffuserMACAddress: ${UrlEncoder.encode(macAddressValue)},isOnboarding: $isOnboarding, errorMessage: $errorMessage"
            } else {
                "modelName: $model, firmwareVersion: ${diffuserDetailsFlow.value.firmwareVersion}, userId: $userId, userEmail: $emailId, diffuserMACAddress: ${UrlEncoder.encode(macAddressValue)}, errorMessage: $errorMessage"
            }
            val request = BatchEventUseCase.Request(
                ErrorBatchEvent(
                    macAddress = UrlEncoder.encode(macAddressValue),
                    code = errorCode,
                    message = message
                )
            )

            errorLogUseCase.run(request)
                .collect { response ->
                    when (response) {
                        is BatchEventUseCase.Response.Progress -> {}

                        is BatchEventUseCase.Response.Result -> {}

                        is BatchEventUseCase.Response.Error -> {
                            Logger.e(
                                this@CarBaseViewModel,
                                "Error batch event sync failed for code: $errorCode",
                                Exception(response.message)
                            )
                        }
                    }
                }
        }
    }

    /**
     * Called from within the onboarded-flag task. Tasks are disposed before the log event is
     * launched, so the logging task starts after the disposal.
     */
    fun onSetOnboardedFlagError(errorMessage: String) {
        disposeAllTasks()
        setScreenState(BLECarDiffuserScreenState.Error(errorMessage))
        logErrorBatchEvent(BLECarDiffuserCommands.SET_ONBOARDED_FLAG.cmd, errorMessage)
    }

    /**
     * Only logs the failure; unlike the device-details and fragrance handlers, it changes no state
     * flow.
     */
    fun onGenericBLECommunicationFailure(
        errorCode: Int,
        errorMessage: String,
        isOnboarding: Boolean = false) = logErrorBatchEvent(errorCode, errorMessage, isOnboarding)

    /**
     * Publishes the error on the characteristic notification flow before logging it under the
     * device details code.
     */
    private fun onDeviceDetailsError(
        isOnboarding: Boolean,
        errorMessage: String) {
        setCharacteristicNotification(Notification.Error(errorMessage))
        logErrorBatchEvent(BLECarDiffuserCommands.GET_DEVICE_DETAILS.cmd, errorMessage, isOnboarding)
    }

    private fun handleCharacteristicChanged(characteristicChangedNotification: Notification) {
        setCharacteristicNotification(characteristicChangedNotification)
    }

    /**
     * Publishes on the general notification flow, the same flow where fragrance detail successes
     * arrive.
     */
    private fun onFragranceDetailsError(
        isOnboarding: Boolean,
        errorMessage: String) {
        generalNotification.update { Notification.Error(errorMessage) }
        logErrorBatchEvent(
            BLECarDiffuserCommands.GET_FRAGRANCE_DETAILS.cmd,
            errorMessage,
            isOnboarding
        )
    }

    private fun setGeneralNotification(characteristicChangedNotification: Notification) {
        generalNotification.update { characteristicChangedNotification }
    }

    /**
     * Sends the OTA mode command and keeps collecting its notifications until the task ends.
     * Success and other statuses go to the characteristic notification flow, while Error
     * notifications are only logged under the SET_OTA_MODE code. A null command from the manager
     * means nothing is sent.
     */
    fun setOtaMode(isOnboarding: Boolean, bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            val cmd = BLECarDiffuserCommands.SET_OTA_MODE.cmd
            try {
                val setOTAModeCommand = carDiffuserManager.createSetOTAModeCommand(bleDiffuserConnectivityState)
                setOTAModeCommand?.let { command ->
                    val setOTAModeNotificationInfo = (command.responseType as ResponseType.Notify<*>).info
                    carDiffuserManager.executeCommand(bleDiffuserConnectivityState, command)
                    carDiffuserManager.acquireCharacteristicChangedNotification(setOTAModeNotificationInfo)
                        .collect { notification ->
                            when (notification) {
                                is Notification.Success -> {
                                    handleCharacteristicChanged(notification)
                                }
                                is Notification.Error -> {
                                    onGenericBLECommunicationFailure(cmd, notification.message, isOnboarding)
                                }
                                else -> {
                                    handleCharacteristicChanged(notification)
                                }
                            }
                        }
                }
            } catch (e: BLEServiceNotSupportedException) {
                onGenericBLECommunicationFailure(cmd, e.message, isOnboarding)
            } catch (e: BLECharacteristicNotSupportedException) {
                onGenericBLECommunicationFailure(cmd, e.message, isOnboarding)
            } catch (e: BLEDiffuserCommunicationException) {
                onGenericBLECommunicationFailure(cmd, e.message, isOnboarding)
            } catch (e: Exception) {
                // toString on a null exception message logs the text null.
                onGenericBLECommunicationFailure(cmd, e.message.toString(), isOnboarding)
            }
        }
    }

    /**
     * The MAC is stored only when none is set yet. A later call with another address therefore
     * connects to that address while events and the task name keep the first MAC. A connect
     * running past 7000 ms is shown as a time-out error; other exceptions are logged and shown as
     * an unknown error.
     */
    fun connectToDiffuser(address: String) {
        if (macAddress.isBlank()) {
            setMacAddressValue(address)
        }
        val diffuserMac = UrlEncoder.encode(macAddress)
        setScreenState(BLECarDiffuserScreenState.Progress)
        // The task name includes the encoded MAC, so connections to different diffusers run under
        // separate names.
        taskManager.executeSafely("com.daldevio.android.call_type.ble_connect_to_diffuser$diffuserMac", LocalDispatchers.IO) {
            try {
                withTimeout(7000L) {
                    carDiffuserManager.connect(address)
                }
            } catch (e: TimeoutCancellationException) {
                setScreenState(
                    BLECarDiffuserScreenState.BLEError(
                        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                    )
                )
            } catch (e: CancellationException) {
                // TimeoutCancellationException is a CancellationException, so its catch must stay
                // first. This branch takes any other cancellation, such as the task being
                // cancelled, and also shows it as a time-out.
                setScreenState(
                    BLECarDiffuserScreenState.BLEError(
                        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                    )
                )
            } catch (e: Exception) {
                Logger.e(this@CarBaseViewModel, "Failed to connect to diffuser via BLE", e)
                setScreenState(
                    BLECarDiffuserScreenState.BLEError(
                        BLEConnectivityErrorState.UNKNOWN_ERROR
                    )
                )
            }
        }
    }

    /**
     * Allows 20000 ms instead of the 7000 ms in connectToDiffuser, uses no task name and leaves
     * the MAC untouched. Only a time-out changes the screen state afterwards.
     */
    fun reconnectToDiffuser(address: String) {
        setScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            try {
                withTimeout(20000L) {
                    carDiffuserManager.connect(address)
                }
            } catch (e: TimeoutCancellationException) {
                setScreenState(
                    BLECarDiffuserScreenState.BLEError(
                        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                    )
                )
            } catch (e: Exception) {
                // Other connection failures are ignored
            }
        }
    }

    /**
     * Each Result from the onboarded-diffusers lookup calls fetchCarDiffuserDetails, which
     * launches its own task. Several Results therefore start several detail fetches, and
     * collectLatest does not cancel them because they run outside its block.
     */
    fun fetchDiffuserInfo(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected, isOnboarding: Boolean) {
        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            val modelNameRequest = GetCarOnboardedDiffusersUseCase.Request(diffuserModelValue.toRequestModel())
            carUseCase.run(modelNameRequest)
                .collectLatest { response ->
                    if (response is GetCarOnboardedDiffusersUseCase.Response.Result) {
                        fetchCarDiffuserDetails(isOnboarding, bleDiffuserConnectivityState)
                    }
                }
        }
    }

    /**
     * Device-detail successes go to the characteristic notification flow and errors go through
     * onDeviceDetailsError; collection continues after the first notification. A null command
     * leaves the screen in Progress.
     */
    fun fetchCarDiffuserDetails(isOnboarding: Boolean, bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        setScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            try {
                val getCarDiffuserDetailsCommand = carDiffuserManager.createGetCarDiffuserDetailsCommand(bleDiffuserConnectivityState)
                if (getCarDiffuserDetailsCommand != null) {
                    val getCarDiffuserDetailsNotificationInfo = (getCarDiffuserDetailsCommand.responseType as ResponseType.Notify<*>).info
                    carDiffuserManager.executeCommand(bleDiffuserConnectivityState, getCarDiffuserDetailsCommand)
                    carDiffuserManager
                        .acquireCharacteristicChangedNotification(getCarDiffuserDetailsNotificationInfo)
                        .collect { notification ->
                            when (notification) {
                                is Notification.Success -> handleCharacteristicChanged(notification)
                                is Notification.Error -> onDeviceDetailsError(isOnboarding, notification.message)
                                else -> {}
                            }
                        }
                }
            } catch (e: BLEServiceNotSupportedException) {
                onDeviceDetailsError(isOnboarding, e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                onDeviceDetailsError(isOnboarding, e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                onDeviceDetailsError(isOnboarding, e.message)
            } catch (e: CancellationException) {
                // Rethrown so that cancelling the task is not reported as a device-details
                // failure; this catch must stay before the catch-all Exception.
                throw e
            } catch (e: Exception) {
                onDeviceDetailsError(isOnboarding, e.message.toString())
            }
        }
    }

    /**
     * Guarded by task name, so a second call while the subscription is active neither resets the
     * screen to Progress nor subscribes again. Successes go to the general notification flow.
     */
    fun fetchFragranceDetails(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected, isOnboarding: Boolean) {
        if (!taskManager.isRunning("subscribe_to_get_fragrance_cartridge_details")) {
            setScreenState(BLECarDiffuserScreenState.Progress)
            taskManager.launch("subscribe_to_get_fragrance_cartridge_details") {
                try {
                    val getCarDiffuserFragranceDetailsCommand = carDiffuserManager.createGetCarDiffuserFragranceDetailsCommand(bleDiffuserConnectivityState)
                    if (getCarDiffuserFragranceDetailsCommand != null) {

                        val getCarDiffuserFragranceDetailsNotificationInfo = (getCarDiffuserFragranceDetailsCommand.responseType as ResponseType.Notify<*>).info

                        carDiffuserManager.executeCommand(bleDiffuserConnectivityState, getCarDiffuserFragranceDetailsCommand)
                        carDiffuserManager
                            .acquireCharacteristicChangedNotification(getCarDiffuserFragranceDetailsNotificationInfo)
                            .collect { notification ->
                                when (notification) {
                                    is Notification.Success -> {
                                        setGeneralNotification(notification)
                                    }
                                    is Notification.Error -> {
                                        onFragranceDetailsError(isOnboarding, notification.message)
                                    }
                                    else -> {}
                                }
                            }
                    }
                } catch (e: BLEServiceNotSupportedException) {
                    onFragranceDetailsError(isOnboarding, e.message)
                } catch (e: BLECharacteristicNotSupportedException) {
                    onFragranceDetailsError(isOnboarding, e.message)
                } catch (e: BLEDiffuserCommunicationException) {
                    onFragranceDetailsError(isOnboarding, e.message)
                } catch (e: Exception) {
                    // Other failures are ignored
                }
            }
        }
    }

    /**
     * Guarded by task name like fetchFragranceDetails. The 8000 ms limit covers building and
     * sending the command. The local name and details change only after executeCommand returns, so
     * a failed or timed-out write leaves them as they were.
     */
    fun setDiffuserNameOnDevice(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected, diffuserName: String) {
        if (!taskManager.isRunning("set_diffuser_name")) {
            setScreenState(BLECarDiffuserScreenState.Progress)
            taskManager.launch("set_diffuser_name", LocalDispatchers.IO) {
                try {
                    withTimeout(8000L) {
                        val setDiffuserNameCommand = carDiffuserManager.createSetCarDiffuserNameCommand(bleDiffuserConnectivityState, diffuserName)
                        if (setDiffuserNameCommand != null) {
                            carDiffuserManager.executeCommand(bleDiffuserConnectivityState, setDiffuserNameCommand)
                            setDiffuserNameAndUpdate(diffuserName)
                        }
                    }
                } catch (e: Exception) {
                    // Failures and timeouts are ignored
                }
            }
        }
    }

    /**
     * Not guarded by a task name. Success shows OnBoardingComplete; any failure goes through
     * onSetOnboardedFlagError, which disposes all tasks, shows the error and logs it.
     */
    fun setOnboardedFlag(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        setScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(coroutineContext = LocalDispatchers.IO) {
            try {
                val setOnboardedFlagCommand = carDiffuserManager.createSetOnboardedFlagCommand(bleDiffuserConnectivityState)
                if (setOnboardedFlagCommand != null) {
                    val setOnboardedFlagNotificationInfo = (setOnboardedFlagCommand.responseType as ResponseType.Notify<*>).info
                    carDiffuserManager.executeCommand(bleDiffuserConnectivityState, setOnboardedFlagCommand)
                    carDiffuserManager
                        .acquireCharacteristicChangedNotification(setOnboardedFlagNotificationInfo)
                        .collect { notification ->
                            when (notification) {
                                is Notification.Success -> setOnBoardingComplete()
                                is Notification.Error -> onSetOnboardedFlagError(notification.message)
                                else -> {}
                            }
                        }
                }
            } catch (e: BLEServiceNotSupportedException) {
                onSetOnboardedFlagError(e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                onSetOnboardedFlagError(e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                onSetOnboardedFlagError(e.message)
            } catch (e: Exception) {
                onSetOnboardedFlagError(e.message.toString())
            }
        }
    }

    /**
     * Guarded by task name. Battery percentage uses its own acquire method and reports every
     * failure with code 0 instead of a command code.
     */
    fun subscribeToBatteryPercentage(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        if (!taskManager.isRunning("subscribe_to_diffuser_battery_percentage")) {
            taskManager.launch("subscribe_to_diffuser_battery_percentage") {
                try {
                    val notifyCarDiffuserBatteryChargeCommandInfo = carDiffuserManager.createNotifyCarDiffuserBatteryInfo(bleDiffuserConnectivityState)
                    notifyCarDiffuserBatteryChargeCommandInfo?.let { carDiffuserBatteryChargeCommandInfo ->
                        val notifyBatteryPercentageNotificationInfo = (carDiffuserBatteryChargeCommandInfo.responseType as ResponseType.Notify<*>).info
                        carDiffuserManager.executeCommand(bleDiffuserConnectivityState, carDiffuserBatteryChargeCommandInfo)
                        carDiffuserManager
                            .acquireBatteryPercentChangeNotification(notifyBatteryPercentageNotificationInfo)
                            .collect { notification ->
                                when (notification) {
                                    is Notification.Success -> {
                                        handleBatteryInfoNotification(notification)
                                    }
                                    is Notification.Error -> {
                                        onGenericBLECommunicationFailure(0, notification.message)
                                    }
                                    else -> {}
                                }
                            }
                    }
                } catch (e: BLEServiceNotSupportedException) {
                    onGenericBLECommunicationFailure(0, e.message)
                } catch (e: BLECharacteristicNotSupportedException) {
                    onGenericBLECommunicationFailure(0, e.message)
                } catch (e: BLEDiffuserCommunicationException) {
                    onGenericBLECommunicationFailure(0, e.message)
                } catch (e: Exception) {
                    onGenericBLECommunicationFailure(0, e.message.toString())
                }
            }
        }
    }

    /**
     * Every notification goes to handleBatteryInfoNotification, which filters Success and Error
     * itself. Exceptions outside the three BLE types are dropped without logging.
     */
    fun subscribeToBatteryInfoCommand(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        if (!taskManager.isRunning("subscribe_to_notify_battery_info_command")) {
            val cmd = BLECarDiffuserCommands.GET_BATTERY_LEVEL.cmd
            taskManager.launch("subscribe_to_notify_battery_info_command", LocalDispatchers.IO) {
                try {
                    val notifyCarDiffuserBatteryInfoCommandInfo = carDiffuserManager.createNotifyBatteryInfoCommand(bleDiffuserConnectivityState)
                    if (notifyCarDiffuserBatteryInfoCommandInfo != null) {
                        val notifyCarDiffuserBatteryInfoNotificationInfo = (notifyCarDiffuserBatteryInfoCommandInfo.responseType as ResponseType.Notify<*>).info
                        carDiffuserManager.executeCommand(bleDiffuserConnectivityState, notifyCarDiffuserBatteryInfoCommandInfo)
                        carDiffuserManager
                            .acquireCharacteristicChangedNotification(notifyCarDiffuserBatteryInfoNotificationInfo)
                            .collect { notification ->
                                handleBatteryInfoNotification(notification)
                            }
                    }
                } catch (e: BLEServiceNotSupportedException) {
                    onGenericBLECommunicationFailure(cmd, e.message)
                } catch (e: BLECharacteristicNotSupportedException) {
                    onGenericBLECommunicationFailure(cmd, e.message)
                } catch (e: BLEDiffuserCommunicationException) {
                    onGenericBLECommunicationFailure(cmd, e.message)
                } catch (e: Exception) {
                    // Other failures are ignored
                }
            }
        }
    }

}
