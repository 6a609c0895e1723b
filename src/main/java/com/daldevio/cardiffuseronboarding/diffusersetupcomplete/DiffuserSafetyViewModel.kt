/*
 * Turns BLE connection events and onboarding screen-state events into one DiffuserSafetyUiState
 * flow for the car diffuser safety screen. observeStates starts two collectors that feed
 * handleDiffuserConnectionState and handleOnBoardingScreenState. These handlers share mutable
 * flags (_hwVersion, wasOnboardingPartiallyComplete, waitBeforeSendingOnboardedFlag and
 * wasSuccessfullyOnboarded). After the link drops, those flags decide whether a new MTU-changed
 * connection re-sends the full onboarding request or only the onboarded-flag command.
 * startOnboardCarDiffuser stores the hardware version and sends the onboarding request, and
 * retryFinishOnboardingOrReconnect lets the user retry the flag step. Counters for connection
 * time-outs and onboarding errors are exposed for the UI.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete

import android.app.Application
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.baseui.utility.padVersionToThreeParts
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.carbase.utility.getCarDiffuserDefaultName
import com.daldevio.cardiffuseronboarding.CarSetupFlow
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.datasources.entity.OnboardCarDiffuser
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import unnamed.CarSetupFlowMapper

/**
 * Call-type keys passed to taskManager.launch, one for each kind of background task started here.
 */
private const val SET_ONBOARDED_FLAG_COMMAND =
        "com.daldevio.android.call_type.set_onboarded_flag_command"
private const val OBSERVE_CAR_DIFFUSER_SCREEN_STATE =
        "com.daldevio.android.call_type.observe_car_diffuser_screen_state"
private const val OBSERVE_DIFFUSER_CONNECTION_STATE =
    "com.daldevio.android.call_type.observe_diffuser_connection_state"

/**
 * Koin annotations register this as a scoped definition in carOnboardingScope, so everything
 * resolved in the same scope instance shares one view model.
 */
@Scope(name = "carOnboardingScope")
@Scoped
class DiffuserSafetyViewModel(
    application: Application
) : DiffuserOnboardingCarViewModel(application),
    Loggable {

    override val domain: Domain = Domain.CARDIFFUSERONBOARDING
    override val fileName: String = "DiffuserSafetyViewModel"

    /**
     * Starts at Initial. Both handlers and the retry path write it, and the UI reads the read-only
     * view below.
     */
    private val _diffuserSafetyUiState =
        MutableStateFlow<DiffuserSafetyUiState>(DiffuserSafetyUiState.Initial)
    val diffuserSafetyUiState: StateFlow<DiffuserSafetyUiState> = _diffuserSafetyUiState

    /**
     * Reset to 0 on each connection whose MTU changed, and incremented on each connection time-out
     * error.
     */
    private val _bleConnectionAttemptCount = MutableStateFlow(0)
    val bleConnectionAttemptCount: StateFlow<Int> = _bleConnectionAttemptCount.asStateFlow()

    /**
     * Incremented on each onboarding Error screen state and never reset in this class.
     */
    private val _onboardRetryAttemptCount = MutableStateFlow(0)
    val onboardRetryAttemptCount: StateFlow<Int> = _onboardRetryAttemptCount.asStateFlow()

    /**
     * Hardware version from the last startOnboardCarDiffuser call. When it is non-blank, a
     * reconnect re-sends the full onboarding request. It is cleared on OnBoardingComplete.
     */
    private var _hwVersion: String = ""
    /**
     * Read only when logging onboarding success, so it keeps this default until
     * setCurrentCarSetupFlow is called.
     */
    private var carSetupFlow: CarSetupFlow = CarSetupFlow.Onboarding(DiffuserModel.UNKNOWN)

    /**
     * Set when the diffuser reports partial onboarding. On reconnect it takes priority over
     * _hwVersion, so only the flag step is redone.
     */
    private var wasOnboardingPartiallyComplete = false

    /**
     * Once true, every later screen state is dropped, so a late error cannot replace
     * OnboardingComplete.
     */
    private var wasSuccessfullyOnboarded = false

    /**
     * Set on a resuming reconnect; makes the launched flag command wait before sending.
     */
    private var waitBeforeSendingOnboardedFlag: Boolean = false

    /**
     * Nothing reaches the handlers until this runs. Each collector is a long-running task under
     * its own call type.
     */
    fun observeStates() {
        taskManager.launch(
            callType = OBSERVE_DIFFUSER_CONNECTION_STATE,
        ) {
            diffuserConnectionState.collect { connectionState ->
                handleDiffuserConnectionState(connectionState)
            }
        }

        taskManager.launch(
            callType = OBSERVE_CAR_DIFFUSER_SCREEN_STATE
        ) {
            carDiffuserScreenState.collect { screenState ->
                handleOnBoardingScreenState(screenState)
            }
        }
    }

    /**
     * Only Connecting, Connected.Default, Error and Disconnected change anything; every other
     * connectivity state is ignored.
     */
    internal fun handleDiffuserConnectionState(connectionState: BLEDeviceConnectivityState) {
        when (connectionState) {
            is BLEDeviceConnectivityState.Connecting -> {
                // Shows progress while connecting only when there is onboarding work to resume; a
                // fresh screen keeps its current state.
                if (wasOnboardingPartiallyComplete || _hwVersion.isNotBlank()) {
                    _diffuserSafetyUiState.value = DiffuserSafetyUiState.Progress
                }
            }

            is BLEDeviceConnectivityState.Connected.Default -> {
                // Acts only after MTU negotiation (wasMtuChanged). It resets the time-out counter
                // and the generic screen state before choosing what to resume.
                if (connectionState.wasMtuChanged) {
                    _bleConnectionAttemptCount.value = 0

                    updateGenericScreenState(BLECarDiffuserScreenState.Initial)
                    // Order matters. If both flags are set, only OnBoardingPartiallyComplete is
                    // pushed and startOnboardCarDiffuser is not called again.
                    when {
                        wasOnboardingPartiallyComplete -> {
                            _diffuserSafetyUiState.value = DiffuserSafetyUiState.Progress
                            waitBeforeSendingOnboardedFlag = true
                            // The delay flag set just above applies when
                            // handleOnBoardingScreenState next launches the flag command.
                            updateGenericScreenState(
                                BLECarDiffuserScreenState.OnBoardingPartiallyComplete
                            )
                        }

                        _hwVersion.isNotBlank() -> {
                            _diffuserSafetyUiState.value = DiffuserSafetyUiState.Progress
                            waitBeforeSendingOnboardedFlag = true
                            // Re-sends the full onboarding request using the stored hardware
                            // version and the inherited diffuserModel.
                            startOnboardCarDiffuser(_hwVersion, diffuserModel)
                        }

                        // Nothing to resume, so a leftover spinner is cleared.
                        _diffuserSafetyUiState.value is DiffuserSafetyUiState.Progress -> {
                            _diffuserSafetyUiState.value = DiffuserSafetyUiState.Initial
                        }
                    }
                } else {
                    // A connection without an MTU change only clears a Progress state and starts
                    // no onboarding work.
                    if (_diffuserSafetyUiState.value is DiffuserSafetyUiState.Progress) {
                        _diffuserSafetyUiState.value = DiffuserSafetyUiState.Initial
                    }
                }
            }

            is BLEDeviceConnectivityState.Error -> {
                // Only time-outs are shown; other connectivity errors leave the UI state
                // unchanged.
                when (connectionState.errorState) {
                    BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR -> {
                        _diffuserSafetyUiState.value =
                            DiffuserSafetyUiState.BLEError(connectionState.errorState)
                        // For example, three time-outs in a row give 3, and the next MTU-changed
                        // connection sets it back to 0.
                        _bleConnectionAttemptCount.value += 1
                    }

                    else -> {
                        /* Nothing to do here */
                    }
                }
            }

            is BLEDeviceConnectivityState.Disconnected -> {
                // A disconnect is shown as a time-out error but does not increase the attempt
                // counter.
                _diffuserSafetyUiState.value =
                    DiffuserSafetyUiState.BLEError(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR)
            }

            else -> {
                /* Nothing to do here */
            }
        }
    }

    /**
     * Kept so that Error and BLEError screen states can cancel a pending or delayed flag command.
     */
    private var setOnboardedFlagCommandJob: Job? = null

    /**
     * Maps onboarding screen states to the UI state; ignored once onboarding has succeeded.
     */
    internal fun handleOnBoardingScreenState(carDiffuserScreenState: BLECarDiffuserScreenState) {
        if (wasSuccessfullyOnboarded) return
        when (carDiffuserScreenState) {
            // Initial leaves the current UI state as it is.
            BLECarDiffuserScreenState.Initial -> {

            }

            BLECarDiffuserScreenState.Progress -> {
                _diffuserSafetyUiState.value = DiffuserSafetyUiState.Progress
            }

            is BLECarDiffuserScreenState.Response<*> -> {
                // Any command response ends progress and returns to Initial, whatever its payload.
                _diffuserSafetyUiState.value = DiffuserSafetyUiState.Initial
            }

            BLECarDiffuserScreenState.OnBoardingComplete -> {
                // Logged with the mapped setup flow and the details as they are before activatedAt
                // is written below.
                logCarOnboardSuccess(
                    flow = CarSetupFlowMapper.map(carSetupFlow),
                    diffuserDetailsData = diffuserDetailsData.value
                )
                // Integer division gives whole epoch seconds, e.g. 12,345 ms becomes 12.
                val currentTimeSeconds =
                    System.currentTimeMillis() / 1000
                updateDiffuserDetailsDataNew {
                    it.copy(
                        activatedAt = currentTimeSeconds
                    )
                }
                _diffuserSafetyUiState.value = DiffuserSafetyUiState.OnboardingComplete
                // All three flags change together: later screen states are blocked, and a
                // reconnect no longer resumes onboarding work.
                wasSuccessfullyOnboarded = true
                _hwVersion = ""
                wasOnboardingPartiallyComplete = false
            }

            BLECarDiffuserScreenState.OnBoardingPartiallyComplete -> {
                wasOnboardingPartiallyComplete = true
                // A permission problem shows that error; a BLEError already held in
                // carDiffuserScreenState then replaces it.
                val bleErrorState = context.checkBLEPermissions()

                if (bleErrorState != BLEConnectivityErrorState.NONE) {
                    _diffuserSafetyUiState.value = DiffuserSafetyUiState.BLEError(
                        bleConnectivityErrorState = bleErrorState
                    )

                    val currentCarDiffuserScreenState = this.carDiffuserScreenState.value
                    if (currentCarDiffuserScreenState is BLECarDiffuserScreenState.BLEError) {
                        _diffuserSafetyUiState.value =
                            DiffuserSafetyUiState.BLEError(currentCarDiffuserScreenState.bleConnectivityErrorState)
                    }
                } else {
                    // Sends now only if both connection checks pass. Otherwise the flag command is
                    // handed to updateBLECommandToExecuteAfterReConnectState.
                    if (isConnectedToBLEDevice() && diffuserConnectionState.value is BLEDeviceConnectivityState.Connected) {
                        setOnboardedFlagCommandJob = taskManager.launch(
                            callType = SET_ONBOARDED_FLAG_COMMAND,
                            coroutineDispatcher = LocalDispatchers.IO
                        ) {
                            if (waitBeforeSendingOnboardedFlag) {
                                // 4500 ms, i.e. 4.5 seconds, and only on the resuming-reconnect
                                // path.
                                delay(4500)
                            }
                            (diffuserConnectionState.value as? BLEDeviceConnectivityState.Connected)?.let { connectionState ->
                                executeSetOnboardedFlagCommand(connectionState)
                            } ?: run {
                                updateBLECommandToExecuteAfterReConnectState(
                                    BLECommandToExecuteAfterReConnect.BLESetOnboardedFlagCommand
                                )
                            }
                        }
                    } else {
                        updateBLECommandToExecuteAfterReConnectState(
                            BLECommandToExecuteAfterReConnect.BLESetOnboardedFlagCommand
                        )
                    }
                }
            }

            is BLECarDiffuserScreenState.Error -> {
                // The message comes straight from the screen state, each error counts as one retry
                // attempt, and any pending flag command is cancelled below.
                _diffuserSafetyUiState.value =
                    DiffuserSafetyUiState.Error(carDiffuserScreenState.message)
                _onboardRetryAttemptCount.value += 1
                setOnboardedFlagCommandJob?.cancel()
            }

            is BLECarDiffuserScreenState.BLEError -> {
                setOnboardedFlagCommandJob?.cancel()
                // Only replaces Progress, so an error or completion already shown stays.
                if (_diffuserSafetyUiState.value is DiffuserSafetyUiState.Progress) {
                    _diffuserSafetyUiState.value =
                        DiffuserSafetyUiState.BLEError(carDiffuserScreenState.bleConnectivityErrorState)
                }
            }

            else -> Unit
        }
    }

    fun retryFinishOnboardingOrReconnect() {
        // Shows progress in both this UI state and the generic screen state before acting.
        _diffuserSafetyUiState.value = DiffuserSafetyUiState.Progress
        updateGenericScreenState(BLECarDiffuserScreenState.Progress)
        if (isConnectedToBLEDevice()) {
            (diffuserConnectionState.value as? BLEDeviceConnectivityState.Connected)?.let {
                executeSetOnboardedFlagCommand(it)
            }
        } else {
            // The flag command is registered before connecting, so it is in place before the new
            // connection's events arrive.
            updateBLECommandToExecuteAfterReConnectState(
                BLECommandToExecuteAfterReConnect.BLESetOnboardedFlagCommand
            )
            connectToDiffuser(address = diffuserMACAddress)
        }
    }

    fun setCurrentCarSetupFlow(carSetupFlow: CarSetupFlow) {
        // Changes only which flow is logged on success.
        this.carSetupFlow = carSetupFlow
    }

    /**
     * Looks up the cartridge id and then the serial id through nested callbacks, each reading the
     * current connection state; the rest runs in the innermost callback.
     */
    fun startOnboardCarDiffuser(
        hwVersion: String,
        diffuserModel: DiffuserModel,
    ) {
        updateGenericScreenState(
            BLECarDiffuserScreenState.Progress
        )
        getFragranceCartridgeId(bleDiffuserConnectivityState = diffuserConnectionState.value) { iId ->
            getSerialId(diffuserConnectionState.value) { serialId ->
                updateDiffuserDetailsData(diffuserDetailsData.value.copy(diffuserModel = diffuserModel, fragranceCartridgeId = iId))
                // Stored only after both lookups return, so a reconnect before then does not
                // re-send onboarding.
                _hwVersion = hwVersion
                diffuserDetailsData.value.apply {
                    // Request fields: the MAC without colons as deviceId, firmware padded to three
                    // parts, a model default name when diffuserName is empty, a fixed fallback
                    // when fragranceCode is null, and a millisecond timestamp.
                    onboardCarDiffuser(
                        OnboardCarDiffuser(
                            deviceVersion = diffuserVersion,
                            deviceId = diffuserMACAddress.removeColons(),
                            firmwareVersion = this.fw.padVersionToThreeParts(),
                            hardwareVersion = hwVersion,
                            deviceName = if(diffuserName.isNotEmpty()) diffuserName else getCarDiffuserDefaultName(diffuserModel,resourceProvider),
                            informationSynthesizedTime = System.currentTimeMillis(),
                            fragranceWeartime = cartridgeRunTimeSeconds,
                            fragranceCode = fragranceCode ?: "UKNC",
                            fragranceCartridgeId = fragranceCartridgeId,
                            serialId = serialId
                        )
                    )
                }
            }
        }
    }
}
