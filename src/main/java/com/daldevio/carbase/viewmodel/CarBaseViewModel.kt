/*
 * Drives one car diffuser over BLE for the UI: it connects and disconnects, sends commands for
 * details, onboarded flag, fragrance cartridge, name, OTA mode and battery info, and publishes
 * each answer as a StateFlow. Work runs as taskManager coroutines, and several subscriptions are
 * started under a call-type name and skipped while a task of that name is running. A command's
 * notification flow from bleCarDiffuserManager feeds the success and failure handlers at the
 * bottom, which write the private MutableStateFlows and report failures through
 * logErrorBatchEvent. Diffuser details are kept in _diffuserDetailsData; once the MAC, firmware
 * and hardware values are known, a CarDiffuser entity built from them is pushed to
 * carDataMediator. Connection and OTA progress are read straight from the BLE manager, which is
 * resolved from the Koin scope named by diffuserScopeId.
 */
package com.daldevio.carbase.viewmodel

import android.app.Application
import android.net.Uri
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldevio.base.analytics.CarDontSeeDiffuserTapped
import com.daldevio.base.analytics.CarNeedHelpTapped
import com.daldevio.base.analytics.CarOnboardingHelpPlace
import com.daldevio.base.analytics.CarRescanTapped
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.OnboardingDone
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.e
import com.daldevio.base.logging.w
import com.daldevio.base.utility.BleDiffuserScopeManager
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.getCarDeviceVersion
import com.daldevio.baseui.utility.removeColons
import com.daldevio.baseui.viewmodel.BaseViewModel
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
import com.daldevio.bleapi.car.services.NotifyBatteryInfoCommandInfo
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.carbase.LogCarDiffuserBatchEventUseCase
import com.daldevio.carbase.entities.BatteryEventType
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.carbase.entities.ErrorBatchEvent
import com.daldevio.carbase.entities.RegisterSerialIdBatchEvent
import com.daldevio.carbase.entities.asCarDiffuserEntity
import com.daldevio.carbase.entities.toDiffuserDetailsData
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.CarDiffuser
import com.daldevio.datasources.usecase.GetCarDiffuserFragranceDetailsUseCase
import com.daldevio.datasources.usecase.GetCarDiffuserOTAConfigUseCase
import com.daldevio.rest.services.cardiffusersetup.FragranceDetail
import com.daldevio.usersession.UserSessionManager
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.time.Duration.Companion.seconds
import org.koin.core.component.inject
import timber.log.Timber
import unnamed.CarDataMediator
import unnamed.DiffuserAnalyticsMapper
import java.io.File
import java.io.FileOutputStream
import java.net.URL
import java.nio.channels.Channels
import java.util.concurrent.CancellationException

/**
 * diffuserScopeId selects the Koin scope that bleCarDiffuserManager is resolved from, so view
 * models given the same id share one BLE manager and its connection state. resetStates is open so
 * subclasses can clear their own state along with this one.
 */
abstract class CarBaseViewModel(application: Application, diffuserScopeId: String) : BaseViewModel(application) {
    /**
     * Starts as CONNECTING, and connect sets CONNECTING again inside its task. Other values are
     * written only through updateDiffuserConnectionButtonCarStatusType.
     */
    private val _diffuserConnectionButtonCarStatusType: MutableStateFlow<BLECarDiffuserConnectionButtonCarStatusType> =
        MutableStateFlow(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
    private val _isShowFirmwareVersionUpToDateText = MutableStateFlow(false)
    /**
     * This pair is the reset value: updateExecuteSetOTAModeCarPro writes it back when it is called
     * without an argument.
     */
    val initialExecuteSetOTAModeCarPro = Pair("", false)
    private val _executeSetOTAModeCarPro = MutableStateFlow(initialExecuteSetOTAModeCarPro)
    /**
     * Notification.None means that no cartridge answer has arrived. disconnect and resetStates put
     * None back, so the UI can tell stale data from no data.
     */
    private val _diffuserCartridgeFragranceDetails = MutableStateFlow<Notification>(Notification.None)
    private val _diffuserDetails = MutableStateFlow<Notification>(Notification.None)
    private val _diffuserOnboardedFlagState = MutableStateFlow<Notification>(Notification.None)
    /**
     * These three are Compose snapshot state, so composables that read them through the public
     * properties recompose when they change.
     */
    private var _diffuserMACAddress by mutableStateOf("")
    private var _diffuserName by mutableStateOf("")
    private var _diffuserModel by mutableStateOf(DiffuserModel.PURA_CAR)
    /**
     * Null until the first battery-info notification has been handled.
     */
    private val _diffuserBatteryDetailsData = MutableStateFlow<DiffuserBatteryDetailsData?>(null)
    private val _isOnCreate = MutableStateFlow(true)
    /**
     * Internal so that helpers in this module can write it directly. Within this class, changes go
     * through updateDiffuserDetailsDataNew, updateDiffuserDetailsData or
     * updateDiffuserDetailsDataLowFragrance.
     */
    internal val _diffuserDetailsData = MutableStateFlow(DiffuserDetailsData())
    private val _bleCommandToExecuteAfterReConnectState = MutableStateFlow<BLECommandToExecuteAfterReConnect>(BLECommandToExecuteAfterReConnect.None)
    /**
     * The charging value from the previous battery notification. processBatteryLevelChange
     * compares against it to log only charging transitions, and null means no previous value.
     */
    private var lastIsBatteryChargingValue: Int? = null

    internal val _carDiffuserScreenState = MutableStateFlow<BLECarDiffuserScreenState>(BLECarDiffuserScreenState.Initial)
    val diffuserCartridgeFragranceDetails: StateFlow<Notification> = _diffuserCartridgeFragranceDetails
    val diffuserConnectionButtonCarStatusType: StateFlow<BLECarDiffuserConnectionButtonCarStatusType> =
        _diffuserConnectionButtonCarStatusType
    val isShowFirmwareVersionUpToDateText: StateFlow<Boolean> = _isShowFirmwareVersionUpToDateText
    /**
     * Unlike the other flows, this one is exposed with its mutable type, so holders of the view
     * model can also assign it directly.
     */
    val executeSetOTAModeCarPro = _executeSetOTAModeCarPro
    val diffuserDetails: StateFlow<Notification> = _diffuserDetails
    val diffuserOnboardedFlagState: StateFlow<Notification> = _diffuserOnboardedFlagState
    val carDiffuserScreenState: StateFlow<BLECarDiffuserScreenState> = _carDiffuserScreenState
    val diffuserBatteryDetailsData: StateFlow<DiffuserBatteryDetailsData?> = _diffuserBatteryDetailsData
    val bleCommandToExecuteAfterReConnectState: StateFlow<BLECommandToExecuteAfterReConnect> =
        _bleCommandToExecuteAfterReConnectState
    val diffuserDetailsData: StateFlow<DiffuserDetailsData> = _diffuserDetailsData
    val isOnCreate: StateFlow<Boolean> = _isOnCreate
    /**
     * The setter only stores the address. It does not touch _diffuserDetailsData, unlike the name
     * and model setters below.
     */
    var diffuserMACAddress: String
        get() = _diffuserMACAddress
        set(value) {
            _diffuserMACAddress = value
        }
    var diffuserName: String
        get() = _diffuserName
        set(value) {
            // The name is stored twice, in Compose state and in the details data. triggerMediator
            // = false means a rename alone never reaches carDataMediator.
            _diffuserName = value
            updateDiffuserDetailsDataNew(triggerMediator = false) {
                it.copy(diffuserName = value)
            }
        }
    var diffuserModel: DiffuserModel
        get() = _diffuserModel
        set(value) {
            // As with the name, the model is mirrored into the details data without notifying the
            // mediator. Other code reads the stored model to choose firmware file names, analytics
            // types and which commands are allowed.
            _diffuserModel = value
            updateDiffuserDetailsDataNew(triggerMediator = false) {
                it.copy(diffuserModel = value)
            }
        }
    override val domain: Domain
        get() = Domain.CARBASE

    override val fileName: String
        get() = "CarBaseViewModel"

    fun cancelOTAUpdateProcess() {
        bleCarDiffuserManager.cancelOTAUpdateProcess()
    }

    /**
     * Fire and forget: the empty collectLatest only runs the use-case flow, and its results are
     * dropped. The device id is the stored MAC passed through removeColons.
     */
    internal fun callRegisterSerialIdBatchEvent(serialId: String) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            logCarDiffuserBatchEventUseCase.run(
                LogCarDiffuserBatchEventUseCase.Request(
                    RegisterSerialIdBatchEvent(
                        deviceId = diffuserMACAddress.removeColons(),
                        serialId = serialId
                    )
                )
            ).collectLatest { }
        }
    }

    /**
     * Requests the OTA config for the model's car device version and this device's id. Each
     * emitted result gets a new CheckForFirmwareUpdateHandler that is invoked with it. Because of
     * collectLatest, a new emission cancels a handler run that is still suspended.
     */
    fun checkForFirmwareUpdate(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        isOnboarding: Boolean
    ) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            getCarDiffuserOTAConfigUseCase.run(
                GetCarDiffuserOTAConfigUseCase.OtaConfigRequest(
                    diffuserModel.getCarDeviceVersion(),
                    diffuserMACAddress.removeColons()
                )
            ).collectLatest { CheckForFirmwareUpdateHandler(this@CarBaseViewModel, isOnboarding, bleDiffuserConnectivityState)(it) }
        }
    }

    /**
     * Stops every taskManager task, waiting up to defaultCleaningTasksTimeOut (250 ms). It then
     * cancels the scheduled fragrance refresh and drops its Job reference.
     */
    fun clean() {
        taskManager.disposeAllGracefully(defaultCleaningTasksTimeOut)
        resetFragranceDetailSchedule()
    }

    fun closeGATT() {
        bleCarDiffuserManager.closeGATT()
    }

    fun connect(address: String) {
        // Only the first address is kept. If a later call passes a different address, that address
        // is connected, but diffuserMACAddress and the call-type key below still use the first
        // one.
        if (diffuserMACAddress.isBlank()) {
            diffuserMACAddress = address
        }

        // Set before the task starts, so the UI shows progress even if executeSafely skips a task
        // already running under the same key.
        _carDiffuserScreenState.value = BLECarDiffuserScreenState.Progress
        // The key is a fixed prefix plus the MAC with colons removed, the same key
        // reConnectAfterOTA uses. That keeps a connect and an OTA reconnect for one diffuser from
        // running at once.
        taskManager.executeSafely(
            "com.daldevio.android.call_type.ble_connect_to_diffuser" + diffuserMACAddress.removeColons(),
            LocalDispatchers.IO
        ) {
            updateDiffuserConnectionButtonCarStatusType(BLECarDiffuserConnectionButtonCarStatusType.CONNECTING)
            try {
                // If the address cannot be parsed, the task ends without setting a result, and the
                // screen state stays at Progress.
                val deviceAddress = BLEDeviceAddress.from(address) ?: return@executeSafely
                // 14000 ms connection timeout. A false result is reported as a timeout error.
                val result = bleCarDiffuserManager.connect(deviceAddress, 14000L)
                if (!result) {
                    _carDiffuserScreenState.value =
                        BLECarDiffuserScreenState.BLEError(
                            BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                        )
                }
            } catch (t: CancellationException) {
                // The CancellationException imported here is java.util.concurrent's, which
                // kotlinx.coroutines aliases on the JVM. So cancelling this task also ends in the
                // timeout error state, and the exception is not rethrown.
                _carDiffuserScreenState.value =
                    BLECarDiffuserScreenState.BLEError(
                        BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR
                    )
            } catch (ex: Exception) {
                Timber.e(this@CarBaseViewModel, "Failed to connect to diffuser via BLE", ex)
                // Any other failure is logged and mapped to UNKNOWN_ERROR, so the UI can tell it
                // apart from a timeout.
                _carDiffuserScreenState.value =
                    BLECarDiffuserScreenState.BLEError(
                        BLEConnectivityErrorState.UNKNOWN_ERROR
                    )
            }
        }
    }

    fun deleteFirmwareBinaryFile() {
        // Must pick the same name as updateFirmware: otaupdate.bin for PURA_CAR and otaupdate.zip
        // for every other model. The model must therefore still be the one used when the file was
        // downloaded.
        val fileName = if (diffuserModel == DiffuserModel.PURA_CAR)
            "otaupdate.bin"
        else
            "otaupdate.zip"

        val file = File(context.filesDir, fileName)
        if (file.exists()) {
            file.delete()
        }
    }

    fun disconnect() {
        // Progress is set, and the cartridge details are cleared right away on the caller's
        // thread. The disconnect itself, with a 5000 ms timeout, runs later on IO and its result
        // is not checked.
        _carDiffuserScreenState.value = BLECarDiffuserScreenState.Progress

        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            bleCarDiffuserManager.disconnect(5000L)
        }
        _diffuserCartridgeFragranceDetails.value = Notification.None
    }

    fun executeGetDiffuserDetailsCommand(
        isOnboarding: Boolean,
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected
    ) {
        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            try {
                // A null command makes the task return with no result, and the Progress state set
                // above stays in place.
                val command =
                    bleCarDiffuserManager.createGetCarDiffuserDetailsCommand(bleDiffuserConnectivityState)

                if (command == null) {
                    // ignore
                    return@launch
                }

                // The command must have a Notify response type. Any other type makes this cast
                // throw, which the last catch reports as a details failure.
                val notificationInfo = (command.responseType as ResponseType.Notify<*>).info
                bleCarDiffuserManager.executeCommand(
                    bleDiffuserConnectivityState,
                    command
                )

                // The command is sent first, then the task waits up to 11000 ms for the first
                // notification. null here means nothing arrived within that time.
                val ackResponse = withTimeoutOrNull(11000L) {
                    bleCarDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo).first()
                }
                when (ackResponse) {
                    is Notification.Success<*> -> onGetDiffuserDetailsSuccessResponse(ackResponse)
                    is Notification.Error -> onGetDiffuserDetailsFailureResponse(
                        isOnboarding = isOnboarding,
                        errorMessage = ackResponse.message
                    )

                    // On timeout, the failure is recorded and logged, then the link is dropped.
                    // disconnect also moves the screen to Progress and clears the cartridge
                    // details.
                    null -> {
                        onGetDiffuserDetailsFailureResponse(
                            isOnboarding = isOnboarding,
                            errorMessage = "Unable to receive response for diffuser details command"
                        )
                        disconnect()
                    }

                    else -> {
                        // ignore
                    }
                }
            } catch (ex: BLEServiceNotSupportedException) {
                onGetDiffuserDetailsFailureResponse(
                    isOnboarding = isOnboarding,
                    errorMessage = ex.message
                )
            } catch (ex: BLECharacteristicNotSupportedException) {
                onGetDiffuserDetailsFailureResponse(
                    isOnboarding = isOnboarding,
                    errorMessage = ex.message
                )
            } catch (ex: BLEDiffuserCommunicationException) {
                onGetDiffuserDetailsFailureResponse(
                    isOnboarding = isOnboarding,
                    errorMessage = ex.message
                )
            } catch (ex: Exception) {
                // This catch-all also receives coroutine cancellation, since CancellationException
                // is an Exception. A cancelled request is therefore recorded and logged as a
                // details failure. ex.message.toString() gives "null" when there is no message.
                onGetDiffuserDetailsFailureResponse(
                    isOnboarding = isOnboarding,
                    errorMessage = ex.message.toString()
                )
            }
        }
    }

    fun executeGetDiffuserOnboardedFlagCommand(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            try {
                val command =
                    bleCarDiffuserManager.createGetOnBoardedFlagCommand(bleDiffuserConnectivityState)
                        ?: return@launch
                val notificationInfo = (command.responseType as ResponseType.Notify<*>).info
                bleCarDiffuserManager.executeCommand(
                    bleDiffuserConnectivityState,
                    command
                )
                // No take or timeout here: the task keeps collecting, and every success or error
                // notification overwrites _diffuserOnboardedFlagState until the task is cancelled.
                bleCarDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
                    .collect { notification ->

                        when (notification) {
                            is Notification.Success<*> -> {
                                onGetDiffuserOnboardedFlagSuccessResponse(notification)
                            }

                            is Notification.Error -> {
                                onGetDiffuserOnboardedFlagFailureResponse(notification.message)
                            }

                            else -> {
                                // ignore
                            }
                        }
                    }
            } catch (ex: Exception) {
                onGetDiffuserOnboardedFlagFailureResponse(ex.message.toString())
            }
        }
    }

    fun executeGetFragranceCartridgeDetailsCommand(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        isOnboarding: Boolean,
        shouldUpdateFragranceData: Boolean = false
    ) {
        // A running subscription is reused, unless shouldUpdateFragranceData is true. In that case
        // the check is skipped and launch is called again under the same call type, which is how
        // the scheduled refresh re-sends the command.
        if (taskManager.isRunning("subscribe_to_get_fragrance_cartridge_details")
            && !shouldUpdateFragranceData
        ) {
            return
        }

        _carDiffuserScreenState.value = BLECarDiffuserScreenState.Progress
        taskManager.launch(
            callType = "subscribe_to_get_fragrance_cartridge_details"
        ) {
            try {
                val command =
                    bleCarDiffuserManager.createGetCarDiffuserFragranceDetailsCommand(
                        bleDiffuserConnectivityState
                    ) ?: return@launch
                val notificationInfo = (command.responseType as ResponseType.Notify<*>).info
                bleCarDiffuserManager.executeCommand(
                    bleDiffuserConnectivityState,
                    command
                )
                // The collection lasts as long as the task. Each success replaces the cartridge
                // details, and each error replaces them with an error and logs it.
                bleCarDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
                    .collect { notification ->
                        when (notification) {
                            is Notification.Success<*> -> {
                                onGetFragranceCartridgeDetailsSuccessResponse(notification)
                            }

                            is Notification.Error -> {
                                onGetFragranceCartridgeDetailsFailureResponse(
                                    isOnboarding,
                                    notification.message
                                )
                            }

                            else -> {
                                // ignore
                            }
                        }
                    }
            } catch (ex: BLEServiceNotSupportedException) {
                onGetFragranceCartridgeDetailsFailureResponse(
                    isOnboarding = isOnboarding,
                    errorMessage = ex.message
                )
            } catch (ex: BLECharacteristicNotSupportedException) {
                onGetFragranceCartridgeDetailsFailureResponse(
                    isOnboarding = isOnboarding,
                    errorMessage = ex.message
                )
            } catch (ex: BLEDiffuserCommunicationException) {
                onGetFragranceCartridgeDetailsFailureResponse(
                    isOnboarding = isOnboarding,
                    errorMessage = ex.message
                )
            } catch (ex: CancellationException) {
                // Rethrown so that cancelling the subscription, for example through clean, ends
                // the task quietly instead of being reported as a cartridge failure by the
                // catch-all below.
                throw ex
            } catch (ex: Exception) {
                onGetFragranceCartridgeDetailsFailureResponse(
                    isOnboarding = isOnboarding,
                    errorMessage = ex.message.toString()
                )
            }
        }
    }


    fun executeSetDiffuserNameCommand(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        diffuserName: String
    ) {
        // Only one rename runs at a time. A second call made while one runs returns without
        // changing the screen state.
        if (taskManager.isRunning("set_diffuser_name")) {
            return
        }

        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch("set_diffuser_name", LocalDispatchers.IO) {
            try {
                // The whole rename, as run by setDiffuserNameCommand, must finish within 8000 ms.
                withTimeout(8000L) {
                    setDiffuserNameOnDiffuser(
                        bleDiffuserConnectivityState,
                        diffuserName
                    )
                }
            } catch (ex: Exception) {
                // TimeoutCancellationException is a CancellationException, so this check separates
                // the two. A real cancellation is rethrown, while an 8 s timeout falls through and
                // becomes an Error screen state. For example, a diffuser that does not answer for
                // 8 s gives an Error carrying the timeout message.
                if (ex is CancellationException && ex !is TimeoutCancellationException) throw ex
                Timber.e(this@CarBaseViewModel, "Failed to set diffuser name", ex)
                updateGenericScreenState(BLECarDiffuserScreenState.Error(ex.message.toString()))
            }
        }
    }

    /**
     * Runs setDiffuserNameCommand in the task's scope and returns its result.
     */
    private suspend fun CoroutineScope.setDiffuserNameOnDiffuser(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        diffuserName: String
    ) = setDiffuserNameCommand(bleDiffuserConnectivityState, diffuserName)

    fun executeSetOTAModeCommand(
        isOnboarding: Boolean,
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected
    ) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            // The command code is read before the try, so every catch can report the failure under
            // SET_OTA_MODE.
            val command = BLECarDiffuserCommands.SET_OTA_MODE.cmd
            try {
                val commandInfo = bleCarDiffuserManager
                    .createSetOTAModeCommand(bleDiffuserConnectivityState) ?: return@launch

                val notificationInfo = (commandInfo.responseType as ResponseType.Notify<*>).info
                bleCarDiffuserManager.executeCommand(
                    bleDiffuserConnectivityState,
                    commandInfo
                )

                // Only error notifications are acted on. Success and other notifications are
                // ignored, and collection goes on until the task is cancelled.
                bleCarDiffuserManager.acquireCharacteristicChangedNotification(notificationInfo)
                    .collect { notification ->
                        when (notification) {
                            is Notification.Error -> {
                                onGenericBLECommunicationFailure(
                                    errorCode = command,
                                    errorMessage = notification.message,
                                    isOnboarding = isOnboarding
                                )
                            }

                            else -> {
                                // ignore
                            }
                        }
                    }
            } catch (ex: BLEServiceNotSupportedException) {
                onGenericBLECommunicationFailure(
                    errorCode = command,
                    errorMessage = ex.message,
                    isOnboarding = isOnboarding
                )
            } catch (ex: BLECharacteristicNotSupportedException) {
                onGenericBLECommunicationFailure(
                    errorCode = command,
                    errorMessage = ex.message,
                    isOnboarding = isOnboarding
                )
            } catch (ex: BLEDiffuserCommunicationException) {
                onGenericBLECommunicationFailure(
                    errorCode = command,
                    errorMessage = ex.message,
                    isOnboarding = isOnboarding
                )
            } catch (ex: Exception) {
                onGenericBLECommunicationFailure(
                    errorCode = command,
                    errorMessage = ex.message.toString(),
                    isOnboarding = isOnboarding
                )
            }
        }
    }

    fun executeSetOnboardedFlagCommand(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            try {
                val command =
                    bleCarDiffuserManager.createSetOnboardedFlagCommand(bleDiffuserConnectivityState)
                        ?: return@launch
                val notificationInfo = (command.responseType as ResponseType.Notify<*>).info

                bleCarDiffuserManager
                    .executeCommand(bleDiffuserConnectivityState, command)

                // take(1) ends the collection after the first notification, so one answer decides
                // the outcome of onboarding.
                bleCarDiffuserManager
                    .acquireCharacteristicChangedNotification(notificationInfo).take(1)
                    .collect { notification ->
                        when (notification) {
                            is Notification.Success<*> -> {
                                // The analytics event is logged before the screen moves to
                                // OnBoardingComplete. If the cast in logCarOnboardSuccess throws,
                                // the catch below turns the success into an onboarding failure.
                                logCarOnboardSuccess(
                                    AnalyticsAppFlow.ONBOARDING,
                                    diffuserDetailsData.value
                                )
                                onCarDiffuserOnBoardingSuccess()
                            }

                            is Notification.Error -> {
                                onCarDiffuserOnBoardingFailure(notification.message)
                            }

                            else -> {
                                // ignore
                            }
                        }
                    }
            } catch (ex: Exception) {
                onCarDiffuserOnBoardingFailure(ex.message.toString())
            }
        }
    }

    fun getFragranceCartridgeId(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState,
        onFinishCommand: (cartridgeId: String?) -> Unit
    ) {
        // Only a connected PURA_CAR_PRO is asked. In every other case the callback runs at once,
        // on the caller's thread, with null.
        if (bleDiffuserConnectivityState !is BLEDeviceConnectivityState.Connected
            || diffuserModel != DiffuserModel.PURA_CAR_PRO
        ) {
            onFinishCommand(null)
            return
        }

        // Failures are only logged as warnings. What the callback receives on failure is decided
        // by the three-argument overload called below.
        val onError: (Throwable) -> Unit = { error ->
            Timber.w(this, "Get CartridgeId command failed", error, "getFragranceCartridgeId")
        }
        taskManager.executeSafely(
            "com.daldevio.android.call_type.get_fragrance_cartridge_id",
            LocalDispatchers.IO
        ) {
            // Calls the three-argument overload, which takes the error logger and the callback.
            getFragranceCartridgeId(bleDiffuserConnectivityState, onError, onFinishCommand)
        }
    }

    fun getFragranceDetails(
        fragranceCode: String,
        displayProgressScreenWhileLoading: Boolean = true
    ) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            // The Progress state is optional, so a background refresh can load details without
            // replacing what the screen shows.
            if (displayProgressScreenWhileLoading) {
                _carDiffuserScreenState.value = BLECarDiffuserScreenState.Progress
            }
            fetchFragranceDetails(fragranceCode, displayProgressScreenWhileLoading)
        }
    }

    fun getSerialId(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState,
        onFinishCommand: ((serialId: String?) -> Unit)? = null
    ) {
        // Same rule as getFragranceCartridgeId: only a connected PURA_CAR_PRO is queried, and
        // otherwise the optional callback gets null at once.
        if (bleDiffuserConnectivityState !is BLEDeviceConnectivityState.Connected
            || diffuserModel != DiffuserModel.PURA_CAR_PRO
        ) {
            onFinishCommand?.invoke(null)
            return
        }

        val onError: (Throwable) -> Unit = { error ->
            Timber.w(this, "Get SerialID command failed", error, "getSerialId")
        }
        taskManager.executeSafely(
            "com.daldevio.android.call_type.get_serial_id",
            LocalDispatchers.IO
        ) {
            // Under its own call type, so a serial-id request already running is not started a
            // second time.
            requestSerialIdWithTimeout(bleDiffuserConnectivityState, onError, onFinishCommand)
        }
    }

    fun isConnectedToBLEDevice(): Boolean =
        try {
            bleCarDiffuserManager.isConnectedToBLEDevice(diffuserMACAddress)
        } catch (ex: Exception) {
            Timber.e(this, "Error at BLE connected state check", ex)
            false
        }

    fun logCarNeedHelpTapped(
        source: ScreenEvent,
        place: CarOnboardingHelpPlace
    ) {
        logEvent(
            CarNeedHelpTapped(
                source,
                place
            )
        )
    }

    fun logCarOnboardSuccess(flow: AnalyticsAppFlow, diffuserDetailsData: DiffuserDetailsData) {
        // The mapper's result must be a CarDiffuserSetup, or this cast throws. The screen event
        // uses the view model's stored model, while the event data uses the model stored in the
        // passed details.
        val screenEvent = CarOnboarding.SetupCompleteScreen(
            flow,
            DiffuserAnalyticsMapper.map(diffuserModel) as DiffuserSetupVersion.CarDiffuserSetup
        )
        val data = DiffuserData(
            diffuserMACAddress.removeColons(),
            DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(diffuserDetailsData.diffuserModel),
            diffuserDetailsData.hw,
            diffuserDetailsData.fw,
            diffuserName
        )
        logEvent(OnboardingDone(screenEvent, data))
    }

    /**
     * A getter, so each event uses the model current when the event is logged.
     */
    private val scanningForDiffuserScreen
        get() = CarOnboarding.ScanningForDiffuserScreen(
        AnalyticsAppFlow.ONBOARDING,
        DiffuserAnalyticsMapper.map(diffuserModel) as DiffuserSetupVersion.CarDiffuserSetup
    )

    fun logCarRescanTapped() {
        logEvent(
            CarRescanTapped(scanningForDiffuserScreen)
        )
    }

    fun logDiffuserNotSeenTapped() {
        logEvent(
            CarDontSeeDiffuserTapped(scanningForDiffuserScreen)
        )
    }

    fun logErrorBatchEvent(errorCode: Int, errorMessage: String, isOnboarding: Boolean = false) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            // With no signed-in user, nothing is logged.
            val user = userSessionManager.getCurrentUser() ?: return@launch
            val userId = user.puraUserId
            val userEmail = user.email
            val modelName = diffuserModel.modelName
            val fw = diffuserDetailsData.value.fw

            // For the fragrance-details, OTA-mode and device-details codes, the description also
            // carries isOnboarding. For example, GET_DEVICE_DETAILS includes it, while
            // GET_ONBOARDED_FLAG or the battery code does not.
            val description =
                if (errorCode == BLECarDiffuserCommands.GET_FRAGRANCE_DETAILS.cmd ||
                    errorCode == BLECarDiffuserCommands.SET_OTA_MODE.cmd ||
                    errorCode == BLECarDiffuserCommands.GET_DEVICE_DETAILS.cmd
                ) {
                    "modelName: $modelName, " +
                            "firmwareVersion: $fw, " +
                            "userId: $userId, " +
                            "userEmail: $userEmail, " +
                            "diffuserMACAddress: ${diffuserMACAddress.removeColons()}," +
                            "isOnboarding: $isOnboarding, " +
                            "errorMessage: $errorMessage"
                } else {
                    "modelName: $modelName, " +
                            "firmwareVersion: $fw, " +
                            "userId: $userId, " +
                            "userEmail: $userEmail, " +
                            "diffuserMACAddress: ${diffuserMACAddress.removeColons()}, " +
                            "errorMessage: $errorMessage"
                }

            // The outcome of sending the event is handled by ErrorBatchEventCollector, which is
            // given the code and description.
            logCarDiffuserBatchEventUseCase.run(
                LogCarDiffuserBatchEventUseCase.Request(
                    ErrorBatchEvent(
                        deviceId = diffuserMACAddress.removeColons(),
                        errorCode = errorCode,
                        errorDescription = description
                    )
                )
            ).collect(ErrorBatchEventCollector(this@CarBaseViewModel, errorCode, description))
        }
    }

    internal fun onCarDiffuserOnBoardingSuccess() {
        updateGenericScreenState(BLECarDiffuserScreenState.OnBoardingComplete)
    }

    fun onCarDiffuserOnBoardingFailure(errorMessage: String) {
        // clean runs first, because it disposes every running task. The error log is launched
        // after it, so that cleanup does not dispose it.
        clean()
        updateGenericScreenState(BLECarDiffuserScreenState.Error(errorMessage))
        logErrorBatchEvent(
            errorCode = BLECarDiffuserCommands.SET_ONBOARDED_FLAG.cmd,
            errorMessage = errorMessage
        )
    }

    fun onGenericBLECommunicationFailure(
        errorCode: Int,
        errorMessage: String,
        isOnboarding: Boolean = false
    ) {
        logErrorBatchEvent(
            errorCode = errorCode,
            errorMessage = errorMessage,
            isOnboarding = isOnboarding
        )
    }

    fun reConnectAfterOTA(address: String) {
        _carDiffuserScreenState.value = BLECarDiffuserScreenState.Progress
        // Under connect's call type: while one reconnection runs, a second call (the info screen's OTA and
        // connection effects both call this at an update's end) is skipped instead of closing its link.
        taskManager.executeSafely(
            "com.daldevio.android.call_type.ble_connect_to_diffuser" + diffuserMACAddress.removeColons(),
            LocalDispatchers.IO
        ) {
            // Drops and closes the old GATT before connecting again with a 14000 ms timeout. The
            // connect result is not checked, and this method sets no state after Progress.
            bleCarDiffuserManager.disconnect(5000L)
            bleCarDiffuserManager.closeGATT()
            val deviceAddress = BLEDeviceAddress.from(address) ?: return@executeSafely
            bleCarDiffuserManager.connect(deviceAddress, 14000L)
        }
    }

    fun resetDiffuserDetails() {
        _diffuserDetails.value = Notification.None
    }

    /**
     * Handle of the pending one-shot fragrance refresh, or null when none is scheduled. Only
     * resetFragranceDetailSchedule cancels it.
     */
    var getFragranceDetailScheduleJob: Job? = null

    fun resetFragranceDetailSchedule() {
        getFragranceDetailScheduleJob?.cancel()
        getFragranceDetailScheduleJob = null
    }

    open fun resetStates() {
        // Clears the flows tied to a single connection session and the scheduled refresh. Battery
        // data, details data and the onboarded flag are left as they are.
        _isOnCreate.value = true
        _diffuserDetails.value = Notification.None
        _diffuserCartridgeFragranceDetails.value = Notification.None
        _carDiffuserScreenState.value = BLECarDiffuserScreenState.Initial
        _bleCommandToExecuteAfterReConnectState.value = BLECommandToExecuteAfterReConnect.None
        resetFragranceDetailSchedule()
    }

    fun scheduleFragranceDetailsCommand() {
        // Any earlier schedule is cancelled first, so at most one refresh is pending at a time.
        resetFragranceDetailSchedule()
        // The interval comes from a remote flag, in seconds, and 0 switches the feature off.
        if (FeatureFlags.Remote.carFragranceDataUpdateInterval == 0) {
            // disabled
            return
        }

        if (diffuserModel == DiffuserModel.PURA_CAR) {
            // not scheduled for Pura Car
            return
        }

        // One-shot, not periodic: with an interval of 60, the cartridge command is sent once, 60 s
        // after this call. Another call to this method is needed for the next refresh.
        getFragranceDetailScheduleJob =
            taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
                delay(FeatureFlags.Remote.carFragranceDataUpdateInterval.seconds)

                // Both checks must pass: the manager must report a link for the stored MAC, and
                // the state flow must be Connected, because the command needs the Connected value.
                if (isConnectedToBLEDevice().not()) {
                    // Not connected
                    return@launch
                }
                val diffuserConnectionStatus = diffuserConnectionState.value
                if (diffuserConnectionStatus is BLEDeviceConnectivityState.Connected) {
                    // shouldUpdateFragranceData = true skips the running check, so the refresh is
                    // sent even while a cartridge subscription is still open.
                    executeGetFragranceCartridgeDetailsCommand(
                        bleDiffuserConnectivityState = diffuserConnectionStatus,
                        isOnboarding = false,
                        shouldUpdateFragranceData = true
                    )
                }
            }
    }

    fun subscribeToDiffuserBatteryPercent(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        // Only one battery-percent subscription runs at a time.
        if (taskManager.isRunning("subscribe_to_diffuser_battery_percentage")) return

        taskManager.launch(callType = "subscribe_to_diffuser_battery_percentage") {
            try {
                val command = bleCarDiffuserManager.createNotifyCarDiffuserBatteryInfo(
                    bleDiffuserConnectivityState
                ) ?: return@launch

                val notificationInfo = (command.responseType as ResponseType.Notify<*>).info

                bleCarDiffuserManager
                    .executeCommand(bleDiffuserConnectivityState, command)

                // Uses the manager's battery-percent flow rather than the generic characteristic
                // flow, and collects it for as long as the task lives.
                bleCarDiffuserManager.acquireBatteryPercentChangeNotification(notificationInfo)
                    .collect(DiffuserBatteryPercentCollector(this@CarBaseViewModel, BLECarDiffuserCommands.GET_BATTERY_LEVEL.cmd))
            } catch (ex: Exception) {
                // Failures here are logged with error code 0, not a command code.
                onGenericBLECommunicationFailure(
                    errorCode = 0,
                    errorMessage = ex.message.toString(),
                    isOnboarding = false
                )
            }
        }
    }

    fun subscribeToNotifyBatteryInfoCommand(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected
    ) {
        if (taskManager.isRunning("subscribe_to_notify_battery_info_command")) {
            return
        }

        // Read before the try so the catches can report the failure as GET_BATTERY_LEVEL.
        val command = BLECarDiffuserCommands.GET_BATTERY_LEVEL.cmd
        taskManager.launch("subscribe_to_notify_battery_info_command", LocalDispatchers.IO) {
            try {
                val commandInfo = bleCarDiffuserManager
                    .createNotifyBatteryInfoCommand(bleDiffuserConnectivityState)
                    ?: return@launch

                val notificationInfo = (commandInfo.responseType as ResponseType.Notify<*>).info

                bleCarDiffuserManager
                    .executeCommand(bleDiffuserConnectivityState, commandInfo)

                // Each notification, for as long as the task lives, goes to
                // handleBatteryInfoNotification.
                bleCarDiffuserManager
                    .acquireCharacteristicChangedNotification(notificationInfo)
                    .collect { notification ->
                        handleBatteryInfoNotification(notification)
                    }
            } catch (ex: BLEServiceNotSupportedException) {
                onGenericBLECommunicationFailure(
                    errorCode = command,
                    errorMessage = ex.message,
                    isOnboarding = false
                )
            } catch (ex: BLECharacteristicNotSupportedException) {
                onGenericBLECommunicationFailure(
                    errorCode = command,
                    errorMessage = ex.message,
                    isOnboarding = false
                )
            } catch (ex: BLEDiffuserCommunicationException) {
                onGenericBLECommunicationFailure(
                    errorCode = command,
                    errorMessage = ex.message,
                    isOnboarding = false
                )
            } catch (_: Exception) {
            }
        }
    }

    fun triggerMediatorNotification(carDiffuser: CarDiffuser?) {
        // Writes the current connection flag into the caller's entity, then notifies under that
        // entity's own diffuserId. A null entity does nothing.
        carDiffuser?.isConnected = diffuserDetailsData.value.isConnected
        carDiffuser?.let {
            carDataMediator.notify(it.diffuserId, it)
        }
    }

    /**
     * If the diffuser is connected via BLE and got its Firmware details
     */
    fun tryTriggerMediatorNotificationIfConnected() {
        // Both the flow state and the manager's own check for the stored MAC must say connected.
        if (diffuserConnectionState.value is BLEDeviceConnectivityState.Connected
            && isConnectedToBLEDevice()
        ) {
            // When a fragrance code is known, isLowFragrance is recomputed before the mediator is
            // notified. For example, 0 hours remaining gives true, and 12 gives false. Without a
            // code, the current data is sent unchanged.
            if (diffuserDetailsData.value.fragranceCode?.isNotBlank() == true) {
                val isCartridgeFinished = diffuserDetailsData.value.fragranceHoursRemaining == 0L
                updateDiffuserDetailsDataNew(triggerMediator = true) {
                    it.copy(isLowFragrance = isCartridgeFinished)
                }
            } else {
                tryTriggerMediatorNotification(diffuserDetailsData.value)
            }
        }
    }

    fun updateBLECommandToExecuteAfterReConnectState(bleCommandToExecuteAfterReConnectState: BLECommandToExecuteAfterReConnect) {
        _bleCommandToExecuteAfterReConnectState.value = bleCommandToExecuteAfterReConnectState
    }

    fun updateDiffuserBatteryDetailsData(diffuserBatteryDetailsData: DiffuserBatteryDetailsData?) {
        _diffuserBatteryDetailsData.value = diffuserBatteryDetailsData
    }

    fun updateDiffuserConnectionButtonCarStatusType(diffuserConnectionButtonCarStatusType: BLECarDiffuserConnectionButtonCarStatusType) {
        _diffuserConnectionButtonCarStatusType.value = diffuserConnectionButtonCarStatusType
    }

    fun updateDiffuserDetailsData(diffuserDetailsData: DiffuserDetailsData) {
        // Replaces the whole value and notifies the mediator, subject to the same MAC, firmware
        // and hardware checks.
        _diffuserDetailsData.value = diffuserDetailsData
        tryTriggerMediatorNotification(diffuserDetailsData)
    }

    internal fun updateDiffuserDetailsDataLowFragrance(newIsLowFragrance: Boolean) {
        // Changes only the low-fragrance flag and does not notify the mediator.
        _diffuserDetailsData.update { it.copy(isLowFragrance = newIsLowFragrance) }
    }

    fun updateDiffuserDetailsDataNew(
        triggerMediator: Boolean = true,
        update: (DiffuserDetailsData) -> DiffuserDetailsData
    ) {
        // Optimistic retry. If another thread changes the value between the read and
        // compareAndSet, the loop calls update again on the new value. update should therefore
        // have no side effects, and with triggerMediator the mediator may also get a value that
        // later loses the race.
        while (true) {
            val currentValue = _diffuserDetailsData.value
            val newValue = update(currentValue)
            if (triggerMediator) {
                tryTriggerMediatorNotification(newValue)
            }
            if (_diffuserDetailsData.compareAndSet(currentValue, newValue)) {
                return
            }
        }
    }

    fun updateExecuteSetOTAModeCarPro(
        executeSetOTAModeCarPro: Pair<String, Boolean> = initialExecuteSetOTAModeCarPro
    ) {
        _executeSetOTAModeCarPro.value = executeSetOTAModeCarPro
    }

    /**
     * Downloads the firmware file and starts the OTA update.
     * @param bleDiffuserConnectivityState used for the Pura Car update
     */
    fun updateFirmware(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected? = null,
        firmwareFileURL: URL
    ) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            // Same naming rule as deleteFirmwareBinaryFile, which deletes this file.
            val fileName = if (diffuserModel == DiffuserModel.PURA_CAR) {
                "otaupdate.bin"
            } else {
                "otaupdate.zip"
            }
            val file = File(context.filesDir, fileName)
            try {
                // Downloads the file into app storage, replacing any earlier one. Long.MAX_VALUE
                // is only the upper bound on bytes, and use closes the URL stream, the channel and
                // the file stream in reverse order.
                firmwareFileURL.openStream().use { input ->
                    Channels.newChannel(input).use { rbc ->
                        FileOutputStream(file).use { fos ->
                            fos.channel.transferFrom(rbc, 0, Long.MAX_VALUE)
                        }
                    }
                }

                // PURA_CAR reads the whole file into memory and sends the bytes over the connected
                // link, but only when a connectivity state was passed. Otherwise only the download
                // happens.
                if (diffuserModel == DiffuserModel.PURA_CAR) {
                    bleDiffuserConnectivityState?.let {
                        val bytes = context.openFileInput(file.name).use { stream -> stream.readBytes() }
                        bleCarDiffuserManager.performOTA(it, bytes)
                    }
                } else if (
                    diffuserModel == DiffuserModel.PURA_CAR_PRO
                    && BLEDeviceAddress.from(diffuserMACAddress) != null
                ) {
                    // PURA_CAR_PRO sends the file by Uri, but only if the stored MAC parses as an
                    // address. For any other model, the method stops after the download.
                    bleCarDiffuserManager.performOta("PCarProOTA", Uri.fromFile(file))
                }
            } catch (ex: Exception) {
                // Any failure, whether in the download, reading the file or starting the OTA,
                // gives the OTAError screen state.
                Timber.e(this@CarBaseViewModel, "Car firmware update failed.", ex)
                _carDiffuserScreenState.value = BLECarDiffuserScreenState.OTAError
            }
        }
    }


    fun updateGenericScreenState(newGenericScreenState: BLECarDiffuserScreenState) {
        _carDiffuserScreenState.value = newGenericScreenState
    }

    fun updateIsShowFirmwareVersionUpToDateText(isShowFirmwareVersionUpToDateText: Boolean) {
        _isShowFirmwareVersionUpToDateText.value = isShowFirmwareVersionUpToDateText
    }

    fun updateOnCreateState(isOnCreate: Boolean) {
        _isOnCreate.value = isOnCreate
    }

    fun updateDiffuserDetails(carDiffuser: CarDiffuser) {
        updateDiffuserDetailsDataNew(false) {
            // The lambda builds from diffuserDetailsData.value and ignores its own argument. The
            // mediator is not notified.
            carDiffuser.toDiffuserDetailsData(diffuserDetailsData.value)
        }
    }

    /**
     * Private overload: it stores a raw details notification, while the public one above merges a
     * CarDiffuser into the details data.
     */
    private fun updateDiffuserDetails(notification: Notification) {
        _diffuserDetails.value = notification
    }

    private fun onGetDiffuserDetailsSuccessResponse(characteristicChangedNotification: Notification) {
        updateDiffuserDetails(characteristicChangedNotification)
    }

    private fun onGetDiffuserDetailsFailureResponse(isOnboarding: Boolean, errorMessage: String) {
        // The failure is stored where the UI reads details, then logged under GET_DEVICE_DETAILS.
        updateDiffuserDetails(Notification.Error(errorMessage))

        logErrorBatchEvent(
            errorCode = BLECarDiffuserCommands.GET_DEVICE_DETAILS.cmd,
            errorMessage = errorMessage,
            isOnboarding = isOnboarding
        )
    }

    internal fun onGetDiffuserOnboardedFlagFailureResponse(errorMessage: String) {
        // Stored for the UI, then logged under GET_ONBOARDED_FLAG without the onboarding flag.
        _diffuserOnboardedFlagState.value = Notification.Error(errorMessage)

        logErrorBatchEvent(
            errorCode = BLECarDiffuserCommands.GET_ONBOARDED_FLAG.cmd,
            errorMessage = errorMessage
        )
    }

    internal fun onGetDiffuserOnboardedFlagSuccessResponse(isDiffuserOnboarded: Notification) {
        _diffuserOnboardedFlagState.value = isDiffuserOnboarded
    }

    internal fun onGetFragranceCartridgeDetailsFailureResponse(
        isOnboarding: Boolean,
        errorMessage: String
    ) {
        // Overwrites any earlier cartridge data with the error, then logs it under
        // GET_FRAGRANCE_DETAILS along with isOnboarding.
        _diffuserCartridgeFragranceDetails.value = Notification.Error(errorMessage)

        logErrorBatchEvent(
            errorCode = BLECarDiffuserCommands.GET_FRAGRANCE_DETAILS.cmd,
            errorMessage = errorMessage,
            isOnboarding = isOnboarding
        )
    }

    internal fun onGetFragranceCartridgeDetailsSuccessResponse(characteristicChangedNotification: Notification) {
        _diffuserCartridgeFragranceDetails.value = characteristicChangedNotification
    }

    internal fun onGetFragranceDetailsFailureResponse(errorMessage: String) {
        // Fragrance-detail failures only change the screen state and are not batch-logged.
        _carDiffuserScreenState.value = BLECarDiffuserScreenState.Error(errorMessage)
    }

    private fun onGetFragranceDetailsSuccessResponse(fragranceDetails: FragranceDetail) {
        // A life of zero or less is replaced by 30 hours, while positive values are kept. For
        // example, 0 gives 30 and 120 gives 120.
        val modifiedFragranceDetails = fragranceDetails.copy(
            expectedLifeHours = if (fragranceDetails.expectedLifeHours > 0)
                fragranceDetails.expectedLifeHours
            else
                30
        )
        _carDiffuserScreenState.value = BLECarDiffuserScreenState.Response(modifiedFragranceDetails)
    }

    internal fun onGetFragranceDetailsSuccessResponse(fragranceDetails: DataFragranceEntity) {
        _carDiffuserScreenState.value = BLECarDiffuserScreenState.Response(fragranceDetails)
    }

    private fun processBatteryLevelChange(level: Int?, charging: Int?) {
        // Only a change in the charging value is processed, and when there is no previous value,
        // any value counts as a change. For the values a, a, b: the first is logged unless it maps
        // to STOP_CHARGING, the second is skipped as unchanged, and the third is logged.
        if (level != null && charging != null
            && (lastIsBatteryChargingValue == null || lastIsBatteryChargingValue != charging)
        ) {
            val diffuserId = diffuserMACAddress.removeColons()
            // A charging value with no BatteryEventType mapping is recorded below but never
            // logged.
            val batteryEventType = BatteryEventType.mapFromIntChargingValue(charging)
            if (batteryEventType != null) {
                // a stop-charging event without a previous charging value is not logged
                val cancelTrackingAsEventIsNewProcessing =
                    lastIsBatteryChargingValue == null &&
                            batteryEventType == BatteryEventType.STOP_CHARGING

                if (cancelTrackingAsEventIsNewProcessing.not()) {
                    logCarDiffuserBatteryEvent(diffuserId, level, batteryEventType)
                }
            }
        }
        // Stored even when charging is null. A null clears the history, and the next value is then
        // treated as the first one.
        lastIsBatteryChargingValue = charging
    }

    internal fun logCarDiffuserBatteryEvent(
        deviceId: String,
        batteryRemaining: Int,
        eventType: BatteryEventType
    ) {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            // The callee takes the event type before the battery level, the reverse of this
            // method's parameters.
            runLogCarDiffuserBatteryEvent(deviceId, eventType, batteryRemaining)
        }
    }

    /**
     * Koin injects these lazily, on first use.
     */
    val logCarDiffuserBatchEventUseCase: LogCarDiffuserBatchEventUseCase by inject()

    private val userSessionManager: UserSessionManager by inject<UserSessionManager>()

    internal val getCarDiffuserFragranceDetailsUseCase: GetCarDiffuserFragranceDetailsUseCase by inject()
    private val getCarDiffuserOTAConfigUseCase: GetCarDiffuserOTAConfigUseCase by inject()

    /**
     * The BLE manager is resolved from the Koin scope of this diffuser
     */
    val bleCarDiffuserManager: BLECarDiffuserManager by BleDiffuserScopeManager.getDiffuserScope(diffuserScopeId)
        .inject<BLECarDiffuserManager>()
    /**
     * Resolved from the current user-session scope, which is created if it does not exist.
     */
    val carDataMediator: CarDataMediator by UserSessionScope.getOrCreateScope().inject()

    /**
     * Initializers run in declaration order, so these must stay below bleCarDiffuserManager.
     * Reading them resolves the manager while the view model is being constructed.
     */
    val diffuserConnectionState = bleCarDiffuserManager.carDiffuserConnectivityState
    val diffuserOTAUpdateState = bleCarDiffuserManager.carDiffuserOTAUpdateState
    val context = application

    /**
     * Milliseconds that clean gives tasks to finish before they are disposed.
     */
    val defaultCleaningTasksTimeOut = 250L

    private fun tryTriggerMediatorNotification(diffuserDetailsData: DiffuserDetailsData) {
        val diffuserId = diffuserMACAddress.removeColons()
        // Nothing is sent until the MAC, firmware and hardware values are all non-blank, so
        // partial details never reach the mediator.
        if (diffuserId.isBlank() ||
            diffuserDetailsData.fw.isBlank() ||
            diffuserDetailsData.hw.isBlank()
        )
            return
        try {
            val diffuserData = diffuserDetailsData.asCarDiffuserEntity(
                diffuserId,
                diffuserModel
            )
            carDataMediator.notify(diffuserId, diffuserData)
        } catch (ex: Exception) {
            Timber.e(this, "Error while mapping DiffuserDetailsData to CarDiffuser entity", ex)
        }
    }

    internal fun handleBatteryInfoNotification(
        notification: Notification
    ) {
        when (notification) {
            is Notification.Success<*> -> {
                // Only NotifyBatteryInfoResponse payloads are used, and any other success payload
                // is ignored. The UI value is updated first, then transition logging runs.
                val response = notification.response as? Response
                (response as? NotifyBatteryInfoCommandInfo.NotifyBatteryInfoResponse)?.let {
                    updateDiffuserBatteryDetailsData(
                        DiffuserBatteryDetailsData(it.level, it.charging)
                    )
                    processBatteryLevelChange(level = it.level, charging = it.charging)
                }
            }

            is Notification.Error -> {
                // Error notifications are logged under GET_BATTERY_LEVEL, and the battery data is
                // left unchanged.
                logErrorBatchEvent(
                    errorCode = BLECarDiffuserCommands.GET_BATTERY_LEVEL.cmd,
                    errorMessage = notification.message
                )
            }

            else -> {}
        }
    }
}
