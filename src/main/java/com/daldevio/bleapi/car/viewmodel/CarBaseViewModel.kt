/*
 * Base view model for the car diffuser onboarding and settings flow: it connects to a diffuser
 * over BLE, sends commands through the injected BLECarDiffuserManager and turns the device's
 * notifications into StateFlow values that screens observe. Each command method follows the same
 * path: publish Progress, launch a task on taskManager, build a command for the Connected state,
 * send it with executeCommand, then collect notifications on that command's GATT characteristic
 * and route Success or Error into a dedicated flow. Progress, errors and fragrance lookups all
 * share one flow, _carDiffuserScreenState, so whichever task writes last decides what the screen
 * shows. Commands need a BLEDeviceConnectivityState.Connected, so a connection must exist before
 * any command is issued; clean and resetStates tear the running work and the state back down.
 */
package com.daldevio.bleapi.car.viewmodel

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldevio.base.analytics.CarDontSeeDiffuserTapped
import com.daldevio.base.analytics.CarNeedHelpTapped
import com.daldevio.base.analytics.CarOnboardSuccess
import com.daldevio.base.analytics.CarOnboarding
import com.daldevio.base.analytics.CarOnboardingHelpPlace
import com.daldevio.base.analytics.CarRescanTapped
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.utility.Domain
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Value
import com.daldevio.base.utility.e
import com.daldevio.bleapi.base.entities.BLEDeviceAddress
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.Notification
import com.daldevio.bleapi.base.entities.ResponseType
import com.daldevio.bleapi.base.entities.exception.BLECharacteristicNotSupportedException
import com.daldevio.bleapi.base.entities.exception.BLEDiffuserCommunicationException
import com.daldevio.bleapi.base.entities.exception.BLEServiceNotSupportedException
import com.daldevio.bleapi.car.BLECarDiffuserManager
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.bleapi.car.entities.DiffuserDetailsData
import com.daldevio.bleapi.car.services.NotifyDiffuserBatteryInfo
import com.daldevio.datasources.entity.DeviceTypeEnum
import com.daldevio.rest.entity.response.FragranceDetail
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout
import org.koin.core.component.inject
import unnamed.BaseViewModel
import unnamed.GetCarDiffuserFragranceDetailsUseCase

/**
 * Abstract base for the car diffuser screens' view models; it supplies domain and fileName to
 * BaseViewModel, and subclasses may extend resetStates.
 */
abstract class CarBaseViewModel(application: Application) : BaseViewModel(application) {

    /**
     * Koin resolves this lazily on first use, and only getFragranceDetails uses it.
     */
    private val getCarDiffuserFragranceDetailsUseCase: GetCarDiffuserFragranceDetailsUseCase by inject()

    // StateFlow to handle updates to the diffuser's fragrance cartridge
    private val _diffuserCartridgeFragranceDetails = MutableStateFlow<Notification>(Notification.None)

    // StateFlow to handle updates to the diffuser details
    private val _diffuserDetails = MutableStateFlow<Notification>(Notification.None)

    // StateFlow to handle updates to the diffuser's onboarding flag
    private val _diffuserOnboardedFlagState: MutableStateFlow<Notification> =
        MutableStateFlow(Notification.None)

    // Choose if it is car or diffuser
    var deviceType by mutableStateOf(DeviceTypeEnum.PURA_CAR)


    // MAC address of the diffuser to identify it via BLE
    var diffuserMACAddress by mutableStateOf("")

    // Name of the diffuser
    var diffuserName by mutableStateOf("")

    private var _diffuser by mutableStateOf("")

    /**
     * State of diffuser's battery which observable using Flow
     */
    private val _diffuserBatteryPercent = MutableStateFlow(0)


    /**
     * State of diffuser's details which observable using Flow
     */
    private val _diffuserDetailsData: MutableStateFlow<DiffuserDetailsData> =
        MutableStateFlow(DiffuserDetailsData())


    /**
     * State of ble command to execute which observable using Flow
     */
    private val _bleCommandToExecuteAfterReConnectState: MutableStateFlow<BLECommandToExecuteAfterReConnect> =
        MutableStateFlow(BLECommandToExecuteAfterReConnect.None)


    /**
     * State of diffuser screen which observable using Flow
     */
    private val _carDiffuserScreenState =
        MutableStateFlow<BLECarDiffuserScreenState>(BLECarDiffuserScreenState.Initial)


    // Public accessors for the various states
    val diffuserCartridgeFragranceDetails: StateFlow<Notification> =
        _diffuserCartridgeFragranceDetails
    /**
     * Each public property is the same MutableStateFlow instance typed as read-only StateFlow, so
     * only this class and its subclasses can write, through the private handlers and update
     * methods below.
     */
    val diffuserDetails: StateFlow<Notification> = _diffuserDetails
    val diffuserOnboardedFlagState: StateFlow<Notification> = _diffuserOnboardedFlagState
    val carDiffuserScreenState: StateFlow<BLECarDiffuserScreenState> = _carDiffuserScreenState
    /**
     * Starts at 0 until the first battery notification arrives; only
     * subscribeToDiffuserBatteryPercent writes it.
     */
    val diffuserBatteryPercent: StateFlow<Int> = _diffuserBatteryPercent
    /**
     * Holds a command chosen by callers through updateBLECommandToExecuteAfterReConnectState; this
     * class only stores and resets it and never runs it.
     */
    val bleCommandToExecuteAfterReConnectState: StateFlow<BLECommandToExecuteAfterReConnect> =
        _bleCommandToExecuteAfterReConnectState
    /**
     * Written only by updateDiffuserDetailsData; resetStates leaves it unchanged.
     */
    val diffuserDetailsData: StateFlow<DiffuserDetailsData> = _diffuserDetailsData

    // BLE manager for handling diffuser communications
    val bleCarDiffuserManager: BLECarDiffuserManager by inject()
    /**
     * Reading the manager here forces Koin to resolve the lazily injected manager while the view
     * model is being constructed.
     */
    val diffuserConnectionState = bleCarDiffuserManager.carDiffuserConnectivityState

    // Application context
    val context: Application = application

    // Identifiers for the domain and file
    override val domain: Domain
        get() = Domain.CARDIFFUSERONBOARDING

    override val fileName: String
        get() = "DiffuserSetupViewModel"

    // Handles successful onboarding of the diffuser
    private fun onCarDiffuserOnBoardingSuccess() {
        // Reached only when the device answers the set-onboarded-flag command with Success.
        updateGenericScreenState(BLECarDiffuserScreenState.OnBoardingComplete)
    }

    /**
     * Details failures go to the details flow, not to the screen state, so the Progress set by
     * executeGetDiffuserDetailsCommand is not replaced here.
     */
    private fun onGetDiffuserDetailsFailureResponse(errorMessage: String) {
        updateDiffuserDetails(Notification.Error(errorMessage))
    }

    private fun onGetDiffuserDetailsSuccessResponse(notification: Notification) {
        updateDiffuserDetails(notification)
    }

    // Handles failure in fetching the diffuser's onboarded flag state
    private fun onGetDiffuserOnboardedFlagFailureResponse(errorMessage: String) {
        _diffuserOnboardedFlagState.update { Notification.Error(errorMessage) }
    }

    // Processes successful fetching of the onboarded flag with a valid response
    private fun onGetDiffuserOnboardedFlagSuccessResponse(notification: Notification) {
        _diffuserOnboardedFlagState.update { notification }
    }

    private fun onGetFragranceCartridgeDetailsFailureResponse(errorMessage: String) {
        // A failure overwrites the last cartridge notification, so observers lose the previous
        // Success value.
        _diffuserCartridgeFragranceDetails.update { Notification.Error(errorMessage) }
    }

    private fun onGetFragranceCartridgeDetailsSuccessResponse(notification: Notification) {
        _diffuserCartridgeFragranceDetails.update { notification }
    }

    // Called when fetching the fragrance details fails
    private fun onGetFragranceDetailsFailureResponse(errorMessage: String) {
        // Unlike the other failure handlers, this one writes to the screen-wide state, replacing
        // any Progress or Response currently shown.
        _carDiffuserScreenState.update { BLECarDiffuserScreenState.Error(errorMessage) }
    }

    private fun onGetFragranceDetailsSuccessResponse(fragranceDetail: FragranceDetail) {
        // A non-positive expected life is replaced with 30 before publishing: 0 or -5 become 30,
        // while 48 stays 48. The copy leaves every other field of the fragrance detail unchanged.
        val newFragranceDetail = fragranceDetail.copy(
            expectedLifeHours = if (fragranceDetail.expectedLifeHours > 0) {
                fragranceDetail.expectedLifeHours
            } else {
                30
            }
        )

        // The adjusted detail is wrapped in a Response, replacing whatever screen state was
        // current.
        _carDiffuserScreenState.update {
            BLECarDiffuserScreenState.Response(
                fragranceDetail = newFragranceDetail
            )
        }
    }

    private fun updateDiffuserDetails(notification: Notification) {
        _diffuserDetails.update { notification }
    }

    fun clean() {
        // Disposes all tasks tracked by taskManager, which includes the long-running notification
        // collectors started by the command methods.
        taskManager.disposeAll()
    }


    fun closeGATT() {
        // Delegates straight to the manager; screen state is not touched, so callers must publish
        // any state change themselves.
        bleCarDiffuserManager.closeGATT()
    }

    // Initiates a BLE connection to the specified device address, giving up after 7 seconds
    fun connect(address: String) {
        // Progress is published before the task starts, so the screen shows it while the address
        // is still being parsed.
        _carDiffuserScreenState.update { BLECarDiffuserScreenState.Progress }
        taskManager.launch(
            dispatcher = LocalDispatchers.IO,
        ) {
            try {
                // The 7000 ms limit covers both parsing the address and the manager's connect
                // call. On expiry withTimeout throws TimeoutCancellationException, which is caught
                // before the general Exception handler so it maps to
                // BLE_CONNECTION_TIME_OUT_ERROR.
                withTimeout(7000L) {
                    // An address that BLEDeviceAddress.from cannot parse ends the block with null
                    // and no error state, leaving the screen at Progress.
                    val bleDeviceAddress = BLEDeviceAddress.from(address) ?: return@withTimeout null
                    // The value returned by connect is discarded; this method publishes no success
                    // state.
                    bleCarDiffuserManager.connect(bleDeviceAddress)
                }
            } catch (e: TimeoutCancellationException) {
                _carDiffuserScreenState.update {
                    BLECarDiffuserScreenState.BLEError(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
                }
            } catch (e: Exception) {
                // Other connection failures are ignored
            }
        }
    }

    // Method to disconnect the BLE device
    fun disconnect() {
        // Progress is set before launching; the 5000 ms timeout is passed to the manager rather
        // than enforced here, and no state is published when disconnect returns.
        _carDiffuserScreenState.update { BLECarDiffuserScreenState.Progress }
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            bleCarDiffuserManager.disconnect(taskTimeOutInMillis = 5000L)
        }
    }

    // Executes a command to get diffuser details from the connected BLE device
    fun executeGetDiffuserDetailsCommand(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        // Progress is published synchronously, before the launched task runs on the IO dispatcher.
        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(
            dispatcher = LocalDispatchers.IO,
        ) {
            try {
                // If the manager returns null, the let block is skipped, nothing is sent and
                // neither a result nor an error is published.
                bleCarDiffuserManager.createGetCarDiffuserDetailsCommand(bleDiffuserConnectivityState)
                    ?.let { bleDeviceNotifyCommandInfo ->

                        val gattCharacteristic =
                            (bleDeviceNotifyCommandInfo.responseType as ResponseType.Notify<*>).info

                        // The command is sent before notifications are collected. The cast above
                        // throws ClassCastException if the response type is not Notify, and the
                        // final catch turns that into a failure message.
                        bleCarDiffuserManager.executeCommand(
                            bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                            bleDeviceCommandInfo = bleDeviceNotifyCommandInfo,
                            taskManager = taskManager
                        )

                        // collect keeps this task alive for as long as the notification flow runs,
                        // so every later Success or Error on the characteristic overwrites
                        // _diffuserDetails, not only the first answer.
                        bleCarDiffuserManager
                            .acquireCharacteristicChangedNotification(
                                gattCharacteristic = gattCharacteristic
                            )
                            .collect {
                                // Notifications that are neither Success nor Error are ignored.
                                if (it is Notification.Success) {
                                    // Process success response from device
                                    onGetDiffuserDetailsSuccessResponse(it)
                                } else if (it is Notification.Error) {
                                    // Handle error response from device
                                    onGetDiffuserDetailsFailureResponse(it.message)
                                }
                            }
                    }
            } catch (e: BLEServiceNotSupportedException) {
                onGetDiffuserDetailsFailureResponse(e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                onGetDiffuserDetailsFailureResponse(e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                onGetDiffuserDetailsFailureResponse(e.message)
            } catch (e: CancellationException) {
                // Rethrown so a cancelled task ends quietly instead of being written as a details
                // error.
                throw e
            } catch (e: Exception) {
                // e.message can be null, and toString() then yields the text "null" as the error
                // message.
                onGetDiffuserDetailsFailureResponse(e.message.toString())
            }
        }
    }


    // Subscribes to a notification for the diffuser's onboarded flag status
    fun executeGetDiffuserOnboardedFlagCommand(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        // Progress is published before the task starts; the results go only to the onboarded-flag
        // flow, which never replaces it.
        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(
            dispatcher = LocalDispatchers.IO,
        ) {
            try {
                // Same build, send and collect sequence as the details command, but results go to
                // _diffuserOnboardedFlagState.
                bleCarDiffuserManager.createGetOnBoardedFlagCommand(bleDiffuserConnectivityState)
                    ?.let { bleDeviceNotifyCommandInfo ->

                        val gattCharacteristic =
                            (bleDeviceNotifyCommandInfo.responseType as ResponseType.Notify<*>).info

                        bleCarDiffuserManager.executeCommand(
                            bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                            bleDeviceCommandInfo = bleDeviceNotifyCommandInfo,
                            taskManager = taskManager
                        )

                        bleCarDiffuserManager
                            .acquireCharacteristicChangedNotification(
                                gattCharacteristic = gattCharacteristic
                            )
                            .collect {
                                if (it is Notification.Success) {
                                    // Process success response from device
                                    onGetDiffuserOnboardedFlagSuccessResponse(it)
                                } else if (it is Notification.Error) {
                                    // Handle error response from device
                                    onGetDiffuserOnboardedFlagFailureResponse(it.message)
                                }
                            }
                    }
            } catch (e: Exception) {
                // This single handler catches every exception from building, sending or
                // collecting, and writes its message as an Error in the onboarded-flag state.
                onGetDiffuserOnboardedFlagFailureResponse(e.message.toString())
            }
        }
    }


    // Subscribes to a notification to monitor the diffuser's fragrance cartridge details
    fun executeGetFragranceCartridgeDetailsCommand(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        // The named task acts as a guard: while a cartridge subscription is running, further calls
        // do nothing, not even publish Progress.
        if (!taskManager.isRunning("subscribe_to_get_fragrance_cartridge_details")) {
            _carDiffuserScreenState.update { BLECarDiffuserScreenState.Progress }
            // Unlike most commands here, no dispatcher argument is given, so the task uses
            // whatever taskManager.launch defaults to.
            taskManager.launch(
                taskName = "subscribe_to_get_fragrance_cartridge_details"
            ) {
                try {
                    bleCarDiffuserManager
                        .createGetCarDiffuserFragranceDetailsCommand(bleDiffuserConnectivityState)
                        ?.let { bleDeviceNotifyCommandInfo ->

                            val gattCharacteristic =
                                (bleDeviceNotifyCommandInfo.responseType as ResponseType.Notify<*>).info

                            bleCarDiffuserManager.executeCommand(
                                bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                                bleDeviceCommandInfo = bleDeviceNotifyCommandInfo,
                                taskManager = taskManager
                            )

                            // Collection continues for the life of the task, so each cartridge
                            // change the device reports updates
                            // _diffuserCartridgeFragranceDetails.
                            bleCarDiffuserManager.acquireCharacteristicChangedNotification(
                                gattCharacteristic = gattCharacteristic
                            ).collect {
                                if (it is Notification.Success) {
                                    // Process success response from device
                                    onGetFragranceCartridgeDetailsSuccessResponse(it)
                                } else if (it is Notification.Error) {
                                    // Handle error response from device
                                    _carDiffuserScreenState.update {
                                        // On an Error notification the screen is put back to
                                        // Progress before the error is stored in the cartridge
                                        // flow, so the screen state never shows the cartridge
                                        // error itself.
                                        BLECarDiffuserScreenState.Progress
                                    }
                                    onGetFragranceCartridgeDetailsFailureResponse(it.message)
                                }
                            }
                        }
                } catch (e: BLEServiceNotSupportedException) {
                    // Each of the three BLE exception types writes its message to the cartridge
                    // flow and ends the subscription task.
                    onGetFragranceCartridgeDetailsFailureResponse(e.message)
                } catch (e: BLECharacteristicNotSupportedException) {
                    onGetFragranceCartridgeDetailsFailureResponse(e.message)
                } catch (e: BLEDiffuserCommunicationException) {
                    onGetFragranceCartridgeDetailsFailureResponse(e.message)
                } catch (e: Exception) {
                    // Other failures are ignored
                }
            }
        }
    }


    // Command to set or update the diffuser's human-readable name
    fun executeSetDiffuserNameCommand(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected,
        diffuserName: String
    ) {
        // The name-guarded task stays running until the device answers. A second rename
        // issued during that time is dropped, not queued.
        if (!taskManager.isRunning("set_diffuser_name")) {
            // Runs on IO under a fixed name; diffuserName is captured per call, so the name
            // written is the one from the call that started the task.
            taskManager.launch(
                taskName = "set_diffuser_name",
                dispatcher = LocalDispatchers.IO
            ) {
                try {
                    bleCarDiffuserManager.createSetDiffuserNameCommand(
                        bleDiffuserConnectivityState,
                        diffuserName
                    )?.let { bleDeviceNotifyCommandInfo ->
                        val gattCharacteristic =
                            (bleDeviceNotifyCommandInfo.responseType as ResponseType.Notify<*>).info
                        // Sent before waiting, as in the other commands; a null command from the
                        // manager skips both the send and the wait.
                        bleCarDiffuserManager.executeCommand(
                            bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                            bleDeviceCommandInfo = bleDeviceNotifyCommandInfo,
                            taskManager = taskManager
                        )

                        // Responses from the device are not acted upon
                        bleCarDiffuserManager.acquireCharacteristicChangedNotification(gattCharacteristic = gattCharacteristic)
                            .first {
                                // Waits only for the device's answer, then the task ends.
                                it is Notification.Success || it is Notification.Error
                            }
                    }
                } catch (e: Exception) {
                    // Failures are ignored
                }
            }
        }
    }

    // Command to mark the diffuser as onboarded, indicating that the initial setup is complete
    fun executeSetOnboardedFlagCommand(bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected) {
        // Progress stays on screen until the device answers; Success then moves the screen to
        // OnBoardingComplete.
        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        taskManager.launch(
            dispatcher = LocalDispatchers.IO,
        ) {
            try {
                bleCarDiffuserManager.createSetOnboardedFlagCommand(bleDiffuserConnectivityState)
                    ?.let { bleDeviceNotifyCommandInfo ->

                        val gattCharacteristic =
                            (bleDeviceNotifyCommandInfo.responseType as ResponseType.Notify<*>).info

                        bleCarDiffuserManager.executeCommand(
                            bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                            bleDeviceCommandInfo = bleDeviceNotifyCommandInfo,
                            taskManager = taskManager
                        )

                        bleCarDiffuserManager.acquireCharacteristicChangedNotification(gattCharacteristic = gattCharacteristic)
                            .collect {
                                // Success advances to OnBoardingComplete. An Error
                                // notification goes through the onboarding failure path.
                                if (it is Notification.Success) {
                                    // Process success response from device
                                    onCarDiffuserOnBoardingSuccess()
                                } else if (it is Notification.Error) {
                                    // onCarDiffuserOnBoardingFailure calls clean(), which runs
                                    // taskManager.disposeAll() while this collector is itself a
                                    // taskManager task.
                                    onCarDiffuserOnBoardingFailure(it.message)
                                }
                            }
                    }
            } catch (e: BLEServiceNotSupportedException) {
                onCarDiffuserOnBoardingFailure(e.message)
            } catch (e: BLECharacteristicNotSupportedException) {
                onCarDiffuserOnBoardingFailure(e.message)
            } catch (e: BLEDiffuserCommunicationException) {
                onCarDiffuserOnBoardingFailure(e.message)
            } catch (e: CancellationException) {
                // Rethrown so a cancelled task does not report an onboarding failure and call
                // clean() again.
                throw e
            } catch (e: Exception) {
                onCarDiffuserOnBoardingFailure(e.message.toString())
            }
        }
    }


    /**
     * Looks up fragrance details through the use case and maps its InProgress, Value and Fail
     * emissions onto the shared screen state.
     */
    fun getFragranceDetails(fragranceCode: String) {
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            getCarDiffuserFragranceDetailsUseCase.run(
                useCaseParams = GetCarDiffuserFragranceDetailsUseCase.Params(fragranceCode = fragranceCode)
            ).collectLatest {
                // collectLatest cancels the unfinished handling of an older emission when a newer
                // one arrives.
                when (it) {
                    is InProgress -> _carDiffuserScreenState.update {
                        BLECarDiffuserScreenState.Progress
                    }

                    is Value -> {
                        // The cast throws if the Value carries some other response type, and no
                        // catch in this task handles that exception.
                        val fragranceDetail =
                            (it.responseValues as GetCarDiffuserFragranceDetailsUseCase.Response).fragranceDetail
                        // A Value without a fragrance detail is treated like a failure and shows
                        // the same fixed error text.
                        if (fragranceDetail != null) onGetFragranceDetailsSuccessResponse(
                            fragranceDetail
                        )
                        else onGetFragranceDetailsFailureResponse("Get car fragrance details error")
                    }

                    is Fail -> {
                        val throwable = it.throwable
                        // The throwable is logged, while the screen only gets the fixed message;
                        // the throwable's own text is never shown.
                        String.e(
                            this@CarBaseViewModel,
                            "Get car fragrance details error",
                            throwable
                        )
                        onGetFragranceDetailsFailureResponse("Get car fragrance details error")
                    }
                }
            }
        }
    }

    fun isConnectedToBLEDevice(): Boolean {
        // Checks by diffuserMACAddress, so the result reflects whichever address was last assigned
        // to that property, not the address passed to connect.
        return bleCarDiffuserManager.isConnectedToBLEDevice(bleDeviceAddress = diffuserMACAddress)
    }

    // Logs an event when the "Need Help" feature is accessed during the diffuser setup flow
    fun logCarNeedHelpTapped(source: ScreenEvent, place: CarOnboardingHelpPlace) {
        logEvent(CarNeedHelpTapped(source, place))
    }

    // Logs an event when the diffuser is successfully onboarded
    fun logCarOnboardSuccess() {
        // The logged address is whatever diffuserMACAddress holds when this is called.
        logEvent(CarOnboardSuccess(macAddress = diffuserMACAddress))
    }

    fun logCarRescanTapped() {
        // Both the rescan and the don't-see events report ScanningForDiffuserScreen as their
        // source, with a new instance per event.
        logEvent(
            CarRescanTapped(
                screenSource = CarOnboarding.ScanningForDiffuserScreen(),
            )
        )
    }

    fun logDiffuserNotSeenTapped() {
        logEvent(
            CarDontSeeDiffuserTapped(
                screenSource = CarOnboarding.ScanningForDiffuserScreen(),
            )
        )
    }

    /**
     * Disposes all taskManager tasks first, then publishes Error, so the battery and cartridge
     * subscriptions are disposed along with the failed command.
     */
    fun onCarDiffuserOnBoardingFailure(errorMessage: String) {
        clean()
        updateGenericScreenState(BLECarDiffuserScreenState.Error(errorMessage))
    }

    fun onGenericBLECommunicationFailure(errorMessage: String) {
        // No action taken
    }

    /**
     * Returns details, cartridge, screen and reconnect-command state to their initial values. The
     * onboarded flag, battery percent and details data keep their last values, and no running task
     * is stopped; an override that skips super leaves these four flows unchanged.
     */
    open fun resetStates() {
        _diffuserDetails.update { Notification.None }

        _diffuserCartridgeFragranceDetails.update { Notification.None }

        _carDiffuserScreenState.update { BLECarDiffuserScreenState.Initial }

        _bleCommandToExecuteAfterReConnectState.update { BLECommandToExecuteAfterReConnect.None }
    }


    // Subscribes to battery charge level notifications from the connected BLE device
    fun subscribeToDiffuserBatteryPercent(
        bleDiffuserConnectivityState: BLEDeviceConnectivityState.Connected
    ) {
        // Named guard as with the cartridge subscription: a second call while the task runs does
        // nothing.
        if (!taskManager.isRunning("subscribe_to_diffuser_battery_percentage")) {
            taskManager.launch(
                taskName = "subscribe_to_diffuser_battery_percentage"
            ) {
                try {
                    bleCarDiffuserManager
                        .createNotifyCarDiffuserBatteryInfo(bleDiffuserConnectivityState)
                        ?.let { bleDeviceNotifyCommandInfo ->

                            // Extract the Gatt characteristic from the notification command information
                            val gattCharacteristic =
                                (bleDeviceNotifyCommandInfo.responseType as ResponseType.Notify<*>).info

                            // Execute the notification command
                            bleCarDiffuserManager.executeCommand(
                                bleDiffuserConnectivityState = bleDiffuserConnectivityState,
                                bleDeviceCommandInfo = bleDeviceNotifyCommandInfo,
                                taskManager = taskManager
                            )

                            // Start collecting the characteristic changes
                            bleCarDiffuserManager
                                .acquireBatteryPercentChangeNotification(gattCharacteristic)
                                .collect {
                                    // Process the characteristic change
                                    if (it is Notification.Success) {
                                        // The cast assumes the battery notification carries a
                                        // BatteryResponse; any other type throws, the final catch
                                        // swallows it, and the subscription ends.
                                        val value = (it.response as NotifyDiffuserBatteryInfo.BatteryResponse).batteryPercent
                                        _diffuserBatteryPercent.update { value }
                                    }
                                }
                        }
                } catch (e: BLEServiceNotSupportedException) {
                    onGetFragranceCartridgeDetailsFailureResponse(e.message)
                } catch (e: BLECharacteristicNotSupportedException) {
                    onGetFragranceCartridgeDetailsFailureResponse(e.message)
                } catch (e: BLEDiffuserCommunicationException) {
                    onGetFragranceCartridgeDetailsFailureResponse(e.message)
                } catch (e: Exception) {
                    // Other failures are ignored
                }
            }
        }
    }

    fun updateBLECommandToExecuteAfterReConnectState(
        bleCommandToExecuteAfterReConnectState: BLECommandToExecuteAfterReConnect
    ) {
        // Stores the value as given; passing None clears it, as resetStates does.
        _bleCommandToExecuteAfterReConnectState.update { bleCommandToExecuteAfterReConnectState }
    }

    fun updateDiffuserDetailsData(diffuserSettingsData: DiffuserDetailsData) {
        // Replaces the whole DiffuserDetailsData, so a caller changing one field must copy the
        // current value first.
        _diffuserDetailsData.update { diffuserSettingsData }
    }

    fun updateGenericScreenState(newGenericScreenState: BLECarDiffuserScreenState) {
        // Most methods set the screen state through here; it replaces the value outright, so among
        // concurrent tasks the last writer wins.
        _carDiffuserScreenState.update { newGenericScreenState }
    }
}
