/*
 * Runs the car diffuser safety and onboarding step by watching the parent's BLE connectivity and
 * diffuser screen-state flows and reducing them to one BleConnectionState flow for the UI, plus
 * counters for connection timeouts and screen errors. Nothing is handled until observeStates
 * starts both collectors. When a connection succeeds, setup resumes if onboarding was partly done
 * or a hardware version is pending. connectDiffuser fetches the cartridge id and then
 * reportDiffuserSetup stores the details and the pending hardware version before it calls
 * onboardCarDiffuser. Later screen states either finish onboarding or send the onboarded flag, at
 * once or after a reconnect.
 */
package unnamed

import android.app.Application
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECommandToExecuteAfterReConnect
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class DiffuserSafetyViewModel(application: Application) :
    CarDiffuserOnboardingViewModel(application), Loggable {

    /**
     * Set when an OnBoardingPartiallyComplete screen state arrives and cleared on completion.
     * While it is true, a new default connection resumes setup by that route before it checks the
     * pending hardware version.
     */
    var onboardingPartiallyComplete = false

    /**
     * Once true, handleCarScreenState ignores every later screen state.
     */
    var onboardingComplete = false

    /**
     * Set when a connection resumes setup. It makes the onboarded-flag command wait 4.5 s before
     * it runs.
     */
    private var setupInProgress = false

    override val domain: Domain = Domain.CARDIFFUSERONBOARDING
    override val fileName: String = "DiffuserSafetyViewModel"

    /**
     * Starts at InitialState and is replaced whole on each handled event.
     */
    private val _state = MutableStateFlow<BleConnectionState>(BleConnectionState.InitialState)
    val stateFlow: StateFlow<BleConnectionState> = _state

    /**
     * Counts connection timeout errors in a row. It goes back to 0 on every default connection.
     */
    private val _timeoutCount = MutableStateFlow(0)
    val timeoutCountStateFlow = _timeoutCount.asStateFlow()

    /**
     * Goes up once for each screen-state Error. Nothing here resets it.
     */
    private val _errorCount = MutableStateFlow(0)
    val errorCountStateFlow = _errorCount.asStateFlow()

    /**
     * Blank until reportDiffuserSetup stores a version. A non-blank value means a later connection
     * must rerun connectDiffuser, and completion clears it again.
     */
    private var pendingHwVersion = ""

    /**
     * Starts two long-running collectors under separate task keys, one for connectivity and one
     * for screen state. Each event is passed to its handler in the order it arrives.
     */
    fun observeStates() {
        taskManager.launch("com.daldevio.android.call_type.observe_diffuser_connection_state") {
            bleConnectivityFlow.collect(object : FlowCollector<BLEDeviceConnectivityState> {
                override suspend fun emit(value: BLEDeviceConnectivityState) {
                    handleConnectivityState(value)
                }
            })
        }

        taskManager.launch("com.daldevio.android.call_type.observe_car_diffuser_screen_state") {
            screenStateFlow.collect(object : FlowCollector<BLECarDiffuserScreenState> {
                override suspend fun emit(value: BLECarDiffuserScreenState) {
                    handleCarScreenState(value)
                }
            })
        }
    }

    private fun handleConnectivityState(state: BLEDeviceConnectivityState) {
        when (state) {
            is BLEDeviceConnectivityState.Connecting -> {
                // Progress is shown only when there is setup to resume. Otherwise a connect
                // attempt leaves the UI state as it is.
                if (onboardingPartiallyComplete || pendingHwVersion.isNotBlank()) {
                    _state.update { BleConnectionState.ProgressState }
                }
            }
            is BLEDeviceConnectivityState.Connected.Default -> {
                // A successful connection clears the timeout streak and resets the screen state
                // before deciding whether to resume.
                _timeoutCount.value = 0
                setScreenState(BLECarDiffuserScreenState.Initial)
                // Partial onboarding wins over a pending hardware version. With neither, the UI
                // state stays unchanged.
                when {
                    onboardingPartiallyComplete -> {
                        _state.update { BleConnectionState.ProgressState }
                        setupInProgress = true
                        setScreenState(BLECarDiffuserScreenState.OnBoardingPartiallyComplete)
                    }
                    pendingHwVersion.isNotBlank() -> {
                        _state.update { BleConnectionState.ProgressState }
                        setupInProgress = true
                        connectDiffuser(pendingHwVersion, getDiffuserModel())
                    }
                }
            }
            is BLEDeviceConnectivityState.Error -> {
                // Only timeouts are shown and counted. Other connectivity errors are dropped.
                if (state.errorState == BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR) {
                    _state.update { BleConnectionState.BleErrorState(state.errorState) }
                    _timeoutCount.value++
                }
            }
            is BLEDeviceConnectivityState.Disconnected -> {
                // A disconnect is shown as a timeout, but the timeout counter is not increased.
                _state.update { BleConnectionState.BleErrorState(BLEConnectivityErrorState.BLE_CONNECTION_TIME_OUT_ERROR) }
            }
            else -> {}
        }
    }

    private fun handleCarScreenState(state: BLECarDiffuserScreenState) {
        if (onboardingComplete) return

        when (state) {
            is BLECarDiffuserScreenState.Progress -> {
                _state.update { BleConnectionState.ProgressState }
            }
            is BLECarDiffuserScreenState.OnBoardingComplete -> {
                // Uses the details current at completion, before the local flags are cleared.
                completeOnboarding(diffuserDetails = diffuserDetailsFlow.value)
                _state.update { BleConnectionState.OnboardingCompleteState }
                onboardingComplete = true
                // Clearing these stops a later reconnect from starting setup again.
                pendingHwVersion = ""
                onboardingPartiallyComplete = false
            }
            is BLECarDiffuserScreenState.OnBoardingPartiallyComplete -> {
                onboardingPartiallyComplete = true
                // NONE means the permission check found no problem. Any other value is shown to
                // the UI as a BLE error.
                val transientErrorState = application.checkBLEPermissions()
                if(transientErrorState == BLEConnectivityErrorState.NONE){
                    // The Connected check also guards the cast inside the task.
                    if(isConnectedToBle() && bleConnectivityFlow.value is BLEDeviceConnectivityState.Connected) {
                        taskManager.executeSafely(key = "com.daldevio.android.call_type.set_onboarded_flag_command", appCallType = LocalDispatchers.IO) {
                            if(setupInProgress){
                                // After setup has resumed on a connection, the flag command waits
                                // 4500 ms first.
                                delay(4500L)
                            }
                            setOnboardedFlag(bleConnectivityFlow.value as BLEDeviceConnectivityState.Connected)
                        }
                    } else{
                        // Without a live connection, the flag command is queued to run after the
                        // next reconnect.
                        setReconnectCommand(BLECommandToExecuteAfterReConnect.BLESetOnboardedFlagCommand)
                    }
                } else{
                    _state.update { BleConnectionState.BleErrorState(transientErrorState) }
                }
            }
            is BLECarDiffuserScreenState.Error -> {
                _state.update { BleConnectionState.ErrorState(state.message) }
                _errorCount.value++
            }
            else -> {}
        }
    }

    /**
     * Shows progress, then sends the onboarded flag at once if connected. The cast expects
     * isConnectedToBle to imply a Connected value. If not connected, the flag is queued and a
     * reconnect to the stored MAC address is started.
     */
    fun resetAndConnect() {
        _state.update { BleConnectionState.ProgressState }
        if (isConnectedToBle()) {
            setOnboardedFlag(bleConnectivityFlow.value as BLEDeviceConnectivityState.Connected)
        } else {
            setReconnectCommand(BLECommandToExecuteAfterReConnect.BLESetOnboardedFlagCommand)
            onDeviceSelected(getMacAddress())
        }
    }

    /**
     * The screen state is set to Progress first. Setup is reported only once the cartridge id for
     * the current connectivity state comes back in the callback.
     */
    fun connectDiffuser(hwVersion: String, diffuserModel: DiffuserModel) {
        setScreenState(BLECarDiffuserScreenState.Progress)
        fetchFragranceCartridgeId(bleConnectivityFlow.value){fragranceCartridgeId ->
            reportDiffuserSetup(this, diffuserModel, hwVersion, fragranceCartridgeId)
        }
    }

    companion object {
        /**
         * Writes the model and cartridge id into the diffuser details and records hwVersion as
         * pending. It then sends the onboarding payload: firmware version, formatted MAC address,
         * encoded diffuser version, hwVersion, the entered name or else the provider's default
         * name, the current time in milliseconds, cartridge runtime, fragrance code or the literal
         * text "null", and cartridge id.
         */
        private fun reportDiffuserSetup(
            vm: DiffuserSafetyViewModel,
            diffuserModel: DiffuserModel,
            hwVersion: String,
            fragranceCartridgeId: String
        ) {
            vm.setDiffuserDetails(
                vm.diffuserDetailsFlow.value.copy(
                    diffuserModel = diffuserModel,
                    fragranceCartridgeId = fragranceCartridgeId
                )
            )
            vm.pendingHwVersion = hwVersion
            val dt = vm.diffuserDetailsFlow.value
            val diffuserURL = SmDiffuserNameTextField.getCarDiffuserDefaultNameFromProvider(
                diffuserModel,
                vm.resourceProvider
            )
            vm.onboardCarDiffuser(
                OnboardCarDiffuser(
                    dt.firmwareVersion,
                    formatMacAddress(vm.getMacAddress()),
                    dt.diffuserVersion.encode(),
                    hwVersion,
                    vm.diffuserName.ifEmpty { diffuserURL },
                    System.currentTimeMillis(),
                    dt.cartridgeRunTimeSeconds,
                    dt.fragranceCode ?: "null",
                    dt.fragranceCartridgeId
                )
            )
        }
    }


}
