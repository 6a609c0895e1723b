/*
 * Runs automatic and manual discovery of diffusers that are not yet onboarded, and turns scanner
 * states into UI state and a visibility signal. At creation it registers its AutoPairingProcessor
 * with the ScanCoordinator, watches the app-wide process lifecycle, and starts collecting the
 * processor's stateFlow on an IO dispatcher; onCleared undoes the first two. Each
 * DiffuserScanState becomes a DiffuserSearchState, but once a diffuser is shown as detected only
 * BluetoothDisabled is still mapped. The manual flag, isRunning and the set of offered device ids
 * are shared by the collector, startPairing, hideAutoPairing and the lifecycle callbacks.
 */
package unnamed

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import java.util.concurrent.ConcurrentHashMap

class AutoPairingViewModel(private val application: Application) : BaseViewModel(application), Loggable {

    override val domain: Domain = Domain.AUTODETECT
    override val fileName: String = "AutoPairingViewModel"

    /**
     * Both dependencies come from the user scope and are read through .value in the getters below;
     * init is the first to touch them.
     */
    private val processorLazy = UserManager.userScope.inject<ScanCoordinator>()
    private val controllerLazy = UserManager.userScope.inject<AutoPairingProcessor>()
    private var pendingSetup: DetectedDiffuserInfo? = null


    private val controller: AutoPairingProcessor
        get() = controllerLazy.value
    private val processor: ScanCoordinator
        get() = processorLazy.value

    /**
     * Set by startPairing and cleared by hideAutoPairing; it changes which device resolveUiState
     * picks and how Idle and BluetoothDisabled are mapped.
     */
    private var manuallyTriggered: Boolean = false
    val isManuallyTriggered: Boolean
        get() = manuallyTriggered

    private val isRunning: MutableStateFlow<Boolean> = MutableStateFlow(false)
    val isRunningFlow: StateFlow<Boolean> = isRunning.asStateFlow()

    private val visibilityState: MutableStateFlow<AutoPairingVisibility> = MutableStateFlow(AutoPairingVisibility.HIDDEN)
    val visibilityStateFlow: StateFlow<AutoPairingVisibility> = visibilityState.asStateFlow()

    private var currentUiState: DiffuserSearchState = DiffuserSearchState.Idle

    /**
     * Lets the permission-request signal go out at most once per ViewModel; later automatic
     * BluetoothDisabled states hide the UI instead.
     */
    private var permissionRequested: Boolean = false
    private val mutableUiState: MutableStateFlow<DiffuserSearchState> = MutableStateFlow(currentUiState)
    val uiStateFlow: StateFlow<DiffuserSearchState> = mutableUiState.asStateFlow()

    /**
     * Concurrent set because the IO collector adds to it while the lifecycle callback clears it.
     */
    private val seenDiffuserIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private var shouldRefresh: Boolean = false

    /**
     * The first onStart after registration is skipped, so the initial launch neither resets
     * retries nor forces a rescan.
     */
    private var isFirstStart = true


    /**
     * Attached to ProcessLifecycleOwner, so these callbacks follow the whole app moving between
     * foreground and background, not one screen.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            super.onCreate(owner)
        }

        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            // When the app returns to the foreground, already offered devices can be offered
            // again; the rescan itself waits for onResume through shouldRefresh.
            if (!isFirstStart) {
                controller.resetRetries()
                // to allow detection of already seen devices again
                seenDiffuserIds.clear()
                shouldRefresh = true
            } else {
                isFirstStart = false
            }


        }

        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            if (shouldRefresh) {
                shouldRefresh = false
                // The refresh always restarts as an automatic scan, which clears the manual flag.
                startPairing(false)
            }
        }

        override fun onPause(owner: LifecycleOwner) {
            super.onPause(owner)
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            // Not forced, so on going to background the reset only happens when the UI isn't
            // VISIBLE and nothing is running.
            hideAutoPairing()
        }

        override fun onDestroy(owner: LifecycleOwner) {
            super.onDestroy(owner)
        }
    }

    init {
        processor.addProcessor(controller)
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        observeProcessorState()
    }

    /**
     * Automatic mode picks the first device not yet offered and manual mode the first in the list.
     * With [A, B] and A already seen, automatic gives B and manual gives A. If no device
     * qualifies, the current state is returned and nothing is marked.
     */
    fun resolveUiState(nonOnboardedDiffusers: List<ScannedDevice>): DiffuserSearchState {
        val device = if (isManuallyTriggered.not()) {
            nonOnboardedDiffusers.firstOrNull { device ->
                !seenDiffuserIds.contains(device.deviceId)
            }
        } else {
            nonOnboardedDiffusers.firstOrNull()
        } ?: return uiStateFlow.value

        pendingSetup = DetectedDiffuserInfo(device.deviceId, device.name, device.macAddress, device.rssi)

        seenDiffuserIds.add(device.deviceId)
        isRunning.value = true

        return DiffuserSearchState.DiffuserDetected(device.name, device.deviceId)
    }

    /**
     * Gate for the collector: every state except DiffuserDetected counts as not found.
     */
    fun isNotFoundState(currentUiState: DiffuserSearchState): Boolean {
        return currentUiState !is DiffuserSearchState.DiffuserDetected
    }

    /**
     * Forced calls always reset. Otherwise the reset needs visibility other than VISIBLE and
     * isRunning false. HIDDEN while running does nothing.
     */
    fun hideAutoPairing(forceSetting: Boolean = false) {
        if ((visibilityState.value != AutoPairingVisibility.VISIBLE).let { notVisible ->
                isRunning.value.let { running ->
                    if (forceSetting) true else (notVisible && running.not())
                }
            }) {
            manuallyTriggered = false
            isRunning.value = false
            controller.setPairingActive(false)
            // visibilityState is left untouched here.
            mutableUiState.value = DiffuserSearchState.Idle
        }
    }

    /**
     * The controller is reset and the scan stopped before it starts again. A manual start
     * publishes SearchingForDiffusers(true) before any scan state arrives.
     */
    fun startPairing(isManuallyTriggered: Boolean) {
        controller.reset()
        processor.stopScanning()
        manuallyTriggered = isManuallyTriggered
        if (isManuallyTriggered) {
            controller.enableExtendedDiscovery()
            isRunning.value = true
            mutableUiState.value = DiffuserSearchState.SearchingForDiffusers(true)
        }
        processor.startScanning()
    }

    override fun onCleared() {
        super.onCleared()

        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        processor.removeProcessor(controller)
        controller.reset()
    }

    private fun observeProcessorState() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_auto_pairing_processor_state",
            LocalDispatchers.IO
        ) {
            controller.stateFlow.collect { state ->
                val currentUiState = uiStateFlow.value
                // BluetoothDisabled passes even after a detection, so visibility can still react
                // to it.
                if (isNotFoundState(currentUiState) || state is DiffuserScanState.BluetoothDisabled) {
                    val newUiState = when (state) {
                        is DiffuserScanState.Scanning -> {
                            DiffuserSearchState.SearchingForDiffusers(isManuallyTriggered)
                        }

                        is DiffuserScanState.NoDiffusersFound -> {
                            DiffuserSearchState.NoDiffusersFound
                        }

                        is DiffuserScanState.DiffusersFound2 -> {
                            // An empty list keeps the current state.
                            val newUiState = if (state.nonOnboardedDiffusers.isNotEmpty()) {
                                resolveUiState(state.nonOnboardedDiffusers)
                            } else {
                                currentUiState
                            }
                            newUiState
                        }

                        is DiffuserScanState.Error -> {
                            // Keeping isRunning true makes a later unforced hideAutoPairing do
                            // nothing.
                            isRunning.value = true
                            DiffuserSearchState.Error(throwable = state.exception)
                        }

                        is DiffuserScanState.BluetoothDisabled -> {
                            // Manual scans show the UI. Automatic scans with nothing detected ask
                            // for permission once and then hide. Automatic scans with a detected
                            // diffuser show it.
                            if (isManuallyTriggered) {
                                visibilityState.value = AutoPairingVisibility.VISIBLE
                            } else if (isNotFoundState(currentUiState)) {
                                if (permissionRequested) {
                                    visibilityState.value = AutoPairingVisibility.HIDDEN
                                } else {
                                    permissionRequested = true
                                    visibilityState.value = AutoPairingVisibility.TRY_LAUNCH_PERMISSION_REQUEST
                                }
                            } else {
                                visibilityState.value = AutoPairingVisibility.VISIBLE
                            }

                            if (currentUiState is DiffuserSearchState.SearchingForDiffusers) {
                                DiffuserSearchState.NoDiffusersFound
                            } else {
                                currentUiState
                            }
                        }

                        is DiffuserScanState.Idle -> {
                            // A manual run keeps its last UI state and only stops counting as
                            // running.
                            if (!isManuallyTriggered) {
                                DiffuserSearchState.Idle
                            } else {
                                isRunning.value = false
                                currentUiState
                            }
                        }
                    }
                    // Update the current UI state
                    mutableUiState.value = newUiState
                    // The field takes the value read before this update, not newUiState.
                    this@AutoPairingViewModel.currentUiState = currentUiState
                }
            }
        }
    }
}
