/*
 * Connects a background BLE scanning pipeline to the auto-pairing UI. It registers the
 * session-scoped AutoPairingProcessor with BleScanningCoordinator and collects the processor's
 * events on IO. It turns each event into an AutoPairingUiState, a component-visibility flag and a
 * Bluetooth permission sheet state. User actions move a chosen diffuser on to pairing or to an
 * upright-position check, and process lifecycle callbacks reset and restart scanning when the app
 * returns to the foreground. Manual scans and automatic scans behave differently, and MAC
 * addresses already shown are remembered so automatic scans don't show the same device again.
 */
package com.daldevio.autodetect

import android.app.Application
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.daldevio.autodetect.entity.DetectedDiffuser
import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity
import com.daldevio.autodetect.entity.exception.BluetoothException
import com.daldevio.autodetect.scaning.BleScanningCoordinator
import com.daldevio.autodetect.scaning.processors.AutoPairingProcessor
import com.daldevio.autodetect.scaning.processors.ProcessorEvent
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Preferences
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject
import java.util.concurrent.ConcurrentHashMap

@KoinViewModel
class AutoPairingViewModel(
    application: Application,
) : BaseViewModel(application), Loggable {
    override val domain: Domain = Domain.AUTODETECT
    override val fileName: String = "AutoPairingViewModel"
    private val context: Application = application
    private val preferences: Preferences by inject()
    /**
     * Resolved lazily from the user session scope, the same scope as the processor, so both refer
     * to the session's instances.
     */
    private val bleScanningCoordinator: BleScanningCoordinator by
        UserSessionScope.getOrCreateScope().inject()
    private val autoPairingProcessor: AutoPairingProcessor by
        UserSessionScope.getOrCreateScope().inject()
    /**
     * Makes sure onComposableEnteredComposition starts periodic scanning at most once per
     * ViewModel.
     */
    private var didComposableFirstTimeEnterComposition = false
    /**
     * Guards registerAndObserveProcessor, which is called from init and from
     * onComposableEnteredComposition, so the processor is registered and collected only once.
     */
    private var isProcessorRegisteredAndObserved = false
    private var isDeveloperOptionsFlagObserved = false
    /**
     * The diffuser that the no-argument continue methods act on; it is set by detection or by an
     * explicit selection and cleared on dismissal.
     */
    private var detectedDiffuser: DetectedDiffuser? = null

    private val _shouldBeAutoPairingComponentVisible = MutableStateFlow(false)
    val shouldBeAutoPairingComponentVisible: StateFlow<Boolean> =
        _shouldBeAutoPairingComponentVisible.asStateFlow()

    private val _bluetoothPermissionSheetVisibility =
        MutableStateFlow(value = BluetoothPermissionSheetVisibility.HIDDEN)
    val bluetoothPermissionSheetVisibility: StateFlow<BluetoothPermissionSheetVisibility> =
        _bluetoothPermissionSheetVisibility.asStateFlow()

    internal var didOpenHelpArticle = false

    /**
     * Snapshot of the UI state seen just before the most recent processor event was applied;
     * onPermissionSuccessfullyResolved reads it to decide whether to rescan.
     */
    private var previousUiState: AutoPairingUiState = AutoPairingUiState.Idle
    private val _uiState = MutableStateFlow<AutoPairingUiState>(AutoPairingUiState.Idle)
    val uiState: StateFlow<AutoPairingUiState> = _uiState.asStateFlow()

    // Tracks MAC addresses of non-onboarded diffusers we have already auto-shown in this scan
    // session so that background-scan restarts do not re-show the same device.
    // Never used during developer options list mode. Cleared on resetDiscoveredDiffusersAndRetriesCounter().
    private val bleMacAddressesOfPreviouslyAutoDetectedDisplayedDiffusers: MutableSet<String> = ConcurrentHashMap.newKeySet()

    /**
     * Models that pass here skip the upright check and go straight to PairingReady; every other
     * model goes through UprightPositionCheck first.
     */
    private val DiffuserModel.shouldContinueToPairing: Boolean
        get() = this == DiffuserModel.PURA_5
            || modelCode == 2
            || modelCode == 3

    /**
     * Does nothing when no diffuser has been stored, so it has to be called after detection or
     * after the overload that stores the diffuser.
     */
    fun continueToPairing() {
        detectedDiffuser?.let { diffuser ->
            _uiState.update {
                AutoPairingUiState.PairingReady(
                    diffuser.diffuserModel,
                    diffuser.diffuserBleMacAddress,
                    diffuser.diffuserVersionCode,
                )
            }
        }
    }

    /**
     * Stores the scanned entity as the current diffuser first, because the no-argument overload
     * reads only detectedDiffuser.
     */
    fun continueToPairing(diffuser: ScannedBleDiffuserEntity) {
        detectedDiffuser = DetectedDiffuser(
            diffuserBleMacAddress = diffuser.diffuserBleMacAddress,
            diffuserModel = diffuser.diffuserModel,
            diffuserVersionCode = diffuser.diffuserVersionCode,
            rssi = diffuser.rssi,
        )
        continueToPairing()
    }

    /**
     * Like continueToPairing, this is a no-op while detectedDiffuser is null.
     */
    fun continueToUprightPositionCheck() {
        detectedDiffuser?.let { diffuser ->
            _uiState.update {
                AutoPairingUiState.UprightPositionCheck(
                    diffuser.diffuserModel,
                    diffuser.diffuserBleMacAddress,
                    diffuser.diffuserVersionCode,
                )
            }
        }
    }

    fun continueToUprightPositionCheck(diffuser: ScannedBleDiffuserEntity) {
        detectedDiffuser = DetectedDiffuser(
            diffuserBleMacAddress = diffuser.diffuserBleMacAddress,
            diffuserModel = diffuser.diffuserModel,
            diffuserVersionCode = diffuser.diffuserVersionCode,
            rssi = diffuser.rssi,
        )
        continueToUprightPositionCheck()
    }

    /**
     * Picks the next step for the stored diffuser: a PURA_5 goes to PairingReady, and a model
     * whose code is neither 2 nor 3 goes to UprightPositionCheck.
     */
    fun handleCurrentDiffuserSelection() {
        detectedDiffuser?.let { diffuser ->
            when (diffuser.diffuserModel.shouldContinueToPairing) {
                true -> continueToPairing()
                false -> continueToUprightPositionCheck()
            }
        }
    }


    fun handleDiffuserSelection(diffuser: ScannedBleDiffuserEntity) {
        when (diffuser.diffuserModel.shouldContinueToPairing) {
            true -> continueToPairing(diffuser)
            false -> continueToUprightPositionCheck(diffuser)
        }
    }

    /**
     * Resets everything the dialog flow touched, including the manual-scan flag, so the next
     * processor event is handled as part of an automatic scan.
     */
    fun onAutoPairingDismissed() {
        _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.HIDDEN }
        detectedDiffuser = null
        _shouldBeAutoPairingComponentVisible.update { false }
        wasScanTriggeredManually = false
        _uiState.update { AutoPairingUiState.Idle }
        autoPairingProcessor.clean()
    }

    fun onBluetoothSheetConfirmationClick() {
        // Just hide the sheet
        _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.HIDDEN }
    }

    /**
     * Undoes the registrations made in init; without removing the observer, the process lifecycle
     * would keep calling into a cleared ViewModel.
     */
    override fun onCleared() {
        ProcessLifecycleOwner.get().lifecycle.removeObserver(lifecycleObserver)
        bleScanningCoordinator.unregisterProcessor(autoPairingProcessor)
        autoPairingProcessor.clean()
        super.onCleared()
    }

    /**
     * init has already registered the processor, so the registration call here only does something
     * if that registration was skipped; periodic scanning starts on the first entry only.
     */
    fun onComposableEnteredComposition() {
        if (!didComposableFirstTimeEnterComposition) {
            registerAndObserveProcessor()
            didComposableFirstTimeEnterComposition = true
            bleScanningCoordinator.startPeriodicScanning()
        }
    }

    fun onMainScreenEntered() {
        // By De Morgan, the manual flag is kept only when it is set and the permission sheet is
        // visible, which means a manual scan is still waiting for permission; in every other case
        // it is cleared.
        if (!wasScanTriggeredManually || _bluetoothPermissionSheetVisibility.value != BluetoothPermissionSheetVisibility.VISIBLE) {
            wasScanTriggeredManually = false
        }
        autoPairingProcessor.setIsOnMainScreen(true)
    }

    /**
     * Without forceSetting, leaving is ignored while the permission sheet or the auto-pairing
     * component is visible, so that flow survives the call from onStop.
     */
    fun onMainScreenLeft(forceSetting: Boolean = false) {
        if ((_bluetoothPermissionSheetVisibility.value != BluetoothPermissionSheetVisibility.VISIBLE
                && _shouldBeAutoPairingComponentVisible.value == false) || forceSetting
        ) {
            wasScanTriggeredManually = false
            _shouldBeAutoPairingComponentVisible.update { false }
            autoPairingProcessor.setIsOnMainScreen(false)
            _uiState.update { AutoPairingUiState.Idle }
        }
    }

    /**
     * True for every state except the three after-detection steps, so MultipleDiffusersDetected
     * and NonOnboardedDiffusersList also count as detection.
     */
    private fun isUiStateInDetectionPart(currentUiState: AutoPairingUiState): Boolean {
        return currentUiState !is AutoPairingUiState.DiffuserDetected &&
               currentUiState !is AutoPairingUiState.UprightPositionCheck &&
               currentUiState !is AutoPairingUiState.PairingReady
    }

    // Drops diffusers whose model may not be onboarded yet
    private fun List<ScannedBleDiffuserEntity>.filterNonAllowedDiffusers(): List<ScannedBleDiffuserEntity> {
        // When the remote Pura 5 onboarding flag is on, the set stays empty and nothing is
        // filtered out.
        val nonAllowedModels = mutableSetOf<DiffuserModel>()
        if (!FeatureFlags.Remote.isPura5OnboardingEnabled) {
            nonAllowedModels.add(DiffuserModel.PURA_5)
        }
        return filter { it.diffuserModel !in nonAllowedModels }
    }

    /**
     * In developer list mode the whole list is shown, with 0 passed as the list state's second
     * argument. Otherwise a single diffuser is chosen, and if none qualifies the current UI state
     * is returned unchanged.
     */
    private fun handleDetectedDiffusers(nonOnboardedDiffusers: List<ScannedBleDiffuserEntity>): AutoPairingUiState {
        if (isDeveloperOptionsModeEnabled &&
            preferences.isShowAllFoundDiffusersEnabled &&
            nonOnboardedDiffusers.isNotEmpty()
        ) {
            _shouldBeAutoPairingComponentVisible.update { true }
            return AutoPairingUiState.NonOnboardedDiffusersList(nonOnboardedDiffusers, 0)
        }
        // Automatic scans skip diffusers that were already shown once
        val diffuser = if (!wasScanTriggeredManually) {
            // Example: found [A, B] with A already shown earlier; an automatic scan picks B, while
            // a manual scan would pick A again.
            nonOnboardedDiffusers.firstOrNull {
                it.diffuserBleMacAddress !in bleMacAddressesOfPreviouslyAutoDetectedDisplayedDiffusers
            }
        } else {
            nonOnboardedDiffusers.firstOrNull()
        } ?: return uiState.value

        detectedDiffuser = DetectedDiffuser(
            diffuserBleMacAddress = diffuser.diffuserBleMacAddress,
            diffuserModel = diffuser.diffuserModel,
            diffuserVersionCode = diffuser.diffuserVersionCode,
            rssi = diffuser.rssi,
        )
        // The address is recorded for manual scans too, so later automatic scans will not show
        // this device again until resetDiscoveredDiffusersAndRetriesCounter runs.
        bleMacAddressesOfPreviouslyAutoDetectedDisplayedDiffusers.add(diffuser.diffuserBleMacAddress)
        _shouldBeAutoPairingComponentVisible.update { true }
        return AutoPairingUiState.DiffuserDetected(diffuser.diffuserModel, diffuser.diffuserBleMacAddress)
    }

    /**
     * When Bluetooth is still off, the sheet stays visible. Otherwise a scan is restarted based on
     * the state that was active before the last processor event, and the sheet is then hidden.
     */
    fun onPermissionSuccessfullyResolved(checkForBluetoothTurnedOff: Boolean = true) {
        if (
            checkForBluetoothTurnedOff &&
            context.checkBLEPermissions() == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR
        ) {
            _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.VISIBLE }
        } else {
            // The local copy shadows the field so that the when can smart-cast against a value
            // that won't change during the branch.
            when (val previousUiState = previousUiState) {
                is AutoPairingUiState.ScanInProgress,
                AutoPairingUiState.ScanPaused -> {
                    // User manually triggered so re-initiate scan but manually triggered.
                    if (wasScanTriggeredManually) {
                        onScanButtonClicked()
                    }
                }

                is AutoPairingUiState.Idle -> {
                    if (wasScanTriggeredManually) {
                        onScanButtonClicked()
                    } else {
                        // An automatic restart leaves wasScanTriggeredManually false, so the scan
                        // is not shown as manual.
                        restartScanning(isManuallyTriggered = false)
                    }
                }

                else -> Unit
            }
            _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.HIDDEN }
        }
    }

    /**
     * When any permission or connectivity check fails, the manual intent is remembered and the
     * sheet is shown; onPermissionSuccessfullyResolved later calls this method again to run the
     * scan.
     */
    fun onScanButtonClicked() {
        if (context.checkBLEPermissions() != BLEConnectivityErrorState.NONE) {
            wasScanTriggeredManually = true
            _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.VISIBLE }
            return
        }

        restartScanning(true)
    }

    /**
     * Lets devices that were already shown be auto-detected again, and resets the processor's
     * retry count.
     */
    internal fun resetDiscoveredDiffusersAndRetriesCounter() {
        bleMacAddressesOfPreviouslyAutoDetectedDisplayedDiffusers.clear()
        autoPairingProcessor.resetRetriesCounter()
    }

    fun setBluetoothPermissionSheetAsVisible() {
        _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.VISIBLE }
    }

    /**
     * Cleared by the first onStart, which arrives when the observer is added in init if the
     * process is already started; that first call skips the reset and the restart scheduling.
     */
    private var isFirstInit = true
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onStart(owner: LifecycleOwner) {
            super.onStart(owner)
            if (isFirstInit) {
                isFirstInit = false
                return
            }
            // Each later return to the foreground starts a new detection session, so diffusers
            // that were shown before can appear again.
            resetDiscoveredDiffusersAndRetriesCounter()

            // A restart is scheduled only when no auto-pairing component is on screen, so a dialog
            // that is open is not replaced.
            if (!_shouldBeAutoPairingComponentVisible.value) {
                shouldRestartScanOnResume = true
            }
        }

        // Set in onStart and consumed in onResume, so a restart happens at most once per
        // foreground transition.
        private var shouldRestartScanOnResume = false
        override fun onResume(owner: LifecycleOwner) {
            super.onResume(owner)
            if (shouldRestartScanOnResume) {
                shouldRestartScanOnResume = false
                // Skipped when Bluetooth is disabled; the restart keeps whatever manual/automatic
                // mode was last in effect.
                if (context.checkBLEPermissions() != BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR) {
                    restartScanning(wasScanTriggeredManually)
                }
            }
            didOpenHelpArticle = false
            // Called on every resume, but the guard inside means the flag flow is collected only
            // once.
            startDeveloperOptionsFlagObservation()
        }

        override fun onStop(owner: LifecycleOwner) {
            super.onStop(owner)
            // Uses the non-forced variant, so an open permission sheet or pairing component keeps
            // its state while the app is in the background.
            onMainScreenLeft()
        }
    }

    init {
        // Register for lifecycle events
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)
        // Register for state handling
        registerAndObserveProcessor()
    }

    /**
     * Sets the flag before registering, so a second call can't register the processor twice.
     */
    private fun registerAndObserveProcessor() {
        if (isProcessorRegisteredAndObserved) return
        isProcessorRegisteredAndObserved = true
        bleScanningCoordinator.registerProcessor(autoPairingProcessor)
        observeProcessorState()
    }

    /**
     * Events are ignored while the user is in DiffuserDetected, UprightPositionCheck or
     * PairingReady, except BluetoothUnavailable, which is always handled so the permission sheet
     * can appear.
     */
    private fun observeProcessorState() {
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_auto_pairing_processor_state",
            LocalDispatchers.IO,
        ) {
            autoPairingProcessor.autoPairingProcessorState.collect { processorState ->
                val currentUiState = uiState.value
                if (isUiStateInDetectionPart(currentUiState) ||
                    processorState is ProcessorEvent.BluetoothUnavailable
                ) {
                    val newUiState = when (processorState) {
                        is ProcessorEvent.ScanInProgress ->
                            AutoPairingUiState.ScanInProgress(wasScanTriggeredManually)

                        is ProcessorEvent.ScanPaused -> AutoPairingUiState.ScanPaused

                        is ProcessorEvent.ErrorOccurred ->
                            AutoPairingUiState.ScanFailed(BluetoothException(processorState.exceptionType).message)

                        is ProcessorEvent.DiffusersFound -> {
                            // If filtering removes every diffuser, the UI state stays as it is and
                            // no dialog is shown.
                            val allowedDiffusers = processorState.diffusers.filterNonAllowedDiffusers()
                            if (allowedDiffusers.isNotEmpty()) {
                                handleDetectedDiffusers(allowedDiffusers)
                            } else {
                                currentUiState
                            }
                        }

                        is ProcessorEvent.MultipleDiffusersDetected -> {
                            _shouldBeAutoPairingComponentVisible.update { true }
                            AutoPairingUiState.MultipleDiffusersDetected(processorState.diffusers)
                        }

                        is ProcessorEvent.BluetoothUnavailable -> {
                            // A manual scan shows the full sheet right away. During automatic
                            // detection, the system permission request is tried once and later
                            // events keep the sheet hidden. Any other state shows the sheet.
                            if (wasScanTriggeredManually) {
                                _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.VISIBLE }
                            } else if (isUiStateInDetectionPart(currentUiState)) {
                                // The system permission popup is only attempted once
                                if (didTryTriggerPermissionsSystemPopup) {
                                    _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.HIDDEN }
                                } else {
                                    didTryTriggerPermissionsSystemPopup = true
                                    _bluetoothPermissionSheetVisibility.update {
                                        BluetoothPermissionSheetVisibility.TRY_LAUNCH_PERMISSION_REQUEST
                                    }
                                }
                            } else {
                                _bluetoothPermissionSheetVisibility.update { BluetoothPermissionSheetVisibility.VISIBLE }
                            }
                            // Only an in-progress scan changes, to ScanPaused; any other state is
                            // kept.
                            if (currentUiState is AutoPairingUiState.ScanInProgress) {
                                AutoPairingUiState.ScanPaused
                            } else {
                                currentUiState
                            }
                        }

                        is ProcessorEvent.Idle -> {
                            // Automatic scans go back to Idle. A manual scan keeps its state, and
                            // the component stays visible only while a manual ScanInProgress is
                            // shown.
                            if (!wasScanTriggeredManually) {
                                AutoPairingUiState.Idle
                            } else {
                                if ((currentUiState as? AutoPairingUiState.ScanInProgress)?.isManuallyTriggered != true) {
                                    _shouldBeAutoPairingComponentVisible.update { false }
                                }
                                currentUiState
                            }
                        }
                    }
                    // If another call moved the state to an after-detection step after
                    // currentUiState was read, for example PairingReady from continueToPairing,
                    // that newer state wins over the event's result.
                    _uiState.update { latest ->
                        if (latest != currentUiState && !isUiStateInDetectionPart(latest)) latest else newUiState
                    }
                    // Recorded whenever an event is applied, including when the stored UI state
                    // does not change.
                    previousUiState = currentUiState
                }
            }
        }
    }

    /**
     * Clears the processor and stops running scan tasks before anything else. For a manual scan it
     * shows the component and a manual ScanInProgress right away, before the processor reports
     * anything.
     */
    private fun restartScanning(isManuallyTriggered: Boolean) {
        autoPairingProcessor.clean()
        bleScanningCoordinator.stopScanningTasks()
        wasScanTriggeredManually = isManuallyTriggered
        if (isManuallyTriggered) {
            autoPairingProcessor.markAsManuallyTriggeredScan()
            _shouldBeAutoPairingComponentVisible.update { true }
            _uiState.update { AutoPairingUiState.ScanInProgress(true) }
        }
        // To make sure we handle things properly, wait a tad before we try again
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            // The completion handler runs however the job ends, cancellation included, so periodic
            // scanning starts again after the 250 ms pause or earlier if the job is cancelled.
            delay(250)
        }.invokeOnCompletion { bleScanningCoordinator.startPeriodicScanning() }
    }

    // START Developer Options
    fun startDeveloperOptionsFlagObservation() {
        // A single collector updates isDeveloperOptionsModeEnabled; calling this again starts no
        // second collection.
        if (isDeveloperOptionsFlagObserved) return
        isDeveloperOptionsFlagObserved = true
        taskManager.executeSafely(
            "com.daldevio.android.call_type.observe_developer_options_state",
            LocalDispatchers.IO,
        ) {
            // Until the first value arrives, the mode stays false, so developer list mode can't
            // start before that.
            FeatureFlags.Remote.isDeveloperOptionsEnabled
                .collect { enabled -> isDeveloperOptionsModeEnabled = enabled }
        }
    }

    /**
     * Read by handleDetectedDiffusers together with the preference that shows all found diffusers.
     */
    private var isDeveloperOptionsModeEnabled = false
    /**
     * Decides whether detection skips diffusers already shown, whether the permission sheet opens
     * immediately, and how Idle events are mapped.
     */
    internal var wasScanTriggeredManually = false
    /**
     * Never reset in the code, so the system permission request is attempted at most once per
     * ViewModel.
     */
    private var didTryTriggerPermissionsSystemPopup = false
}
