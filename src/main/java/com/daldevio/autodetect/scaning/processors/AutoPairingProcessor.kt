/*
 * Decides whether an automatic or manual BLE scan should look for non-onboarded diffusers, and
 * reports the outcome through a state flow. The scan source calls onScanningStarted, which clears
 * earlier results and starts a single countdown. While the countdown runs, processScanResults
 * keeps replacing the latest non-onboarded list. When the countdown ends, that last list chooses
 * between ScanPaused and DiffusersFound, and the retry counter and flags it updates feed back into
 * isEnabled. Bluetooth problems, scan errors, stops and leaving the main screen cancel the
 * countdown, so no result is emitted for that scan.
 */
package com.daldevio.autodetect.scaning.processors

import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity
import com.daldevio.autodetect.entity.exception.BluetoothException
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.Preferences
import com.daldevio.base.utility.TaskManager
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlin.time.Duration.Companion.seconds
import java.util.concurrent.CancellationException
import timber.log.Timber

/**
 * Detects non-onboarded diffusers for auto pairing, either automatically while the user is on the
 * main screen or on a manually triggered scan (see markAsManuallyTriggeredScan).
 */
@Scope(name = "userSession")
@Scoped(binds = [(BleScanProcessor::class)])
class AutoPairingProcessor : BleScanProcessor, Loggable, KoinComponent {

    override val domain: Domain = Domain.AUTODETECT
    override val fileName: String = "AutoPairingProcessor"
    override val type: BleScanProcessorType = BleScanProcessorType.AUTO_PAIRING

    /**
     * Runs this instance's coroutines: the feature flag collector and the keyed discovery
     * countdown.
     */
    private val taskManager = TaskManager()
    private val preferences by inject<Preferences>()

    /**
     * Handle to the pending countdown so the callbacks can cancel it; null when none is pending.
     */
    private var discoveryCountdownJob: Job? = null

    /**
     * Mirrors the remote developer options flag, written by the collector started in init; it
     * stays false until the first value arrives.
     */
    internal var isDeveloperOptionsModeEnabled: Boolean = false
    private var isOnMainScreen: Boolean = false
    private var isManuallyTriggeredScan: Boolean = false
    /**
     * Set by the first non-empty discovery and kept through clean(); only resetRetriesCounter
     * clears it.
     */
    private var hasAlreadyDetectedOneDiffuserInSession: Boolean = false
    /**
     * Stops further processing once a discovery has produced a result; cleared by clean() and by
     * leaving the main screen.
     */
    private var gotSomeDetectedDiffuser: Boolean = false
    /**
     * Counts expired countdowns of automatic scans and is compared against the remote
     * autoPairingMaxRetries limit.
     */
    private var retriesCount: Int = 0
    private var scannedNonOnboardedDiffusers: List<ScannedBleDiffuserEntity> = emptyList()

    private val _autoPairingProcessorState = MutableStateFlow<ProcessorEvent>(ProcessorEvent.Idle)
    val autoPairingProcessorState = _autoPairingProcessorState.asStateFlow()

    /**
     * Checks run in priority order. A finished result disables, a manual request enables, and an
     * earlier success in the session disables. Otherwise an automatic scan needs the main screen,
     * retries left and, in developer options mode, the local auto pairing preference. For example,
     * with maxRetries 3 and retriesCount 3 on the main screen it returns false until
     * resetRetriesCounter runs.
     */
    override val isEnabled: Boolean
        get() {
            if (gotSomeDetectedDiffuser) {
                return false
            }
            // Manual triggers are allowed regardless of dev options mode and retries
            if (isManuallyTriggeredScan) {
                return true
            }
            if (hasAlreadyDetectedOneDiffuserInSession) {
                return false
            }
            val maxRetries = FeatureFlags.Remote.autoConnectScanIntervals.autoPairingMaxRetries
            val canAutopairOnDeveloperOptionsMode = isDeveloperOptionsModeEnabled &&
                preferences.isAutoPairingLocallyEnabled
            // When developer options mode is off, the local preference is not consulted.
            return (!isDeveloperOptionsModeEnabled || canAutopairOnDeveloperOptionsMode) &&
                isOnMainScreen && retriesCount < maxRetries
        }

    init {
        observeFeatureFlags()
    }

    private fun observeFeatureFlags() {
        taskManager.launch(coroutineDispatcher = LocalDispatchers.IO) {
            FeatureFlags.Remote.isDeveloperOptionsEnabled.collect {
                isDeveloperOptionsModeEnabled = it
            }
        }
    }

    /**
     * Makes isEnabled true even off the main screen or with no retries left, until a discovery
     * with results or clean() clears the flag.
     */
    fun markAsManuallyTriggeredScan() {
        isManuallyTriggeredScan = true
    }

    /**
     * Every error type maps to BluetoothUnavailable; errorType is not inspected.
     */
    override fun onBluetoothIssue(errorType: BLEConnectivityErrorState) {
        _autoPairingProcessorState.value = ProcessorEvent.BluetoothUnavailable
        cancelDiscoveryCountdown()
    }

    override fun onBluetoothTurningOff() {
        _autoPairingProcessorState.value = ProcessorEvent.BluetoothUnavailable
        cancelDiscoveryCountdown()
    }

    override fun onScanError(exception: BluetoothException) {
        Timber.e(this, "Scan error in AutoPairingProcessor", exception)
        cancelDiscoveryCountdown()
        _autoPairingProcessorState.value = ProcessorEvent.ErrorOccurred(exceptionType = exception.error)
    }

    override fun onScanningStarted() {
        _autoPairingProcessorState.value = ProcessorEvent.ScanInProgress
        // Drops a previous scan's results so a stale list cannot decide this scan's outcome.
        scannedNonOnboardedDiffusers = emptyList()
        startDiscoveryCountdown()
    }

    override fun onScanningStopped() {
        _autoPairingProcessorState.value = ProcessorEvent.Idle
        cancelDiscoveryCountdown()
    }

    /**
     * Resets only per-scan state; retriesCount and the session detection flag survive, so the
     * automatic retry limit carries across scans.
     */
    override fun clean() {
        cancelDiscoveryCountdown()
        gotSomeDetectedDiffuser = false
        isManuallyTriggeredScan = false
        scannedNonOnboardedDiffusers = emptyList()

        // Keeps BluetoothUnavailable visible instead of masking it with Idle.
        if (_autoPairingProcessorState.value !is ProcessorEvent.BluetoothUnavailable) {
            _autoPairingProcessorState.value = ProcessorEvent.Idle
        }
        Timber.d(this, "AutoPairingProcessor cleaned")
    }

    override fun processScanResults(
        onboarded: List<ScannedBleDiffuserEntity>,
        nonOnboarded: List<ScannedBleDiffuserEntity>
    ) {
        // Replaces rather than merges, so the outcome depends only on the last batch delivered
        // before the countdown ends.
        scannedNonOnboardedDiffusers = nonOnboarded
    }

    private fun startDiscoveryCountdown() {
        val discoveryInterval = FeatureFlags.Remote.autoConnectScanIntervals.autoPairingDiscoveryInterval
        val taskId = "com.daldevio.android.call_type.discovery_countdown_task"

        // A countdown already running under this id is left alone, so a repeated onScanningStarted
        // does not restart the timer.
        if (!taskManager.isRunning(taskId)) {
            discoveryCountdownJob = taskManager.launch(taskId, LocalDispatchers.IO) {
                Timber.d(this@AutoPairingProcessor, "Starting non onboarded diffusers discovery countdown [$discoveryInterval seconds]")
                try {
                    // The interval is given in seconds, so a value of 10 becomes a 10000 ms delay.
                    delay(discoveryInterval.seconds.inWholeMilliseconds)
                    onDiscoveryTimeoutReached()
                } catch (e: CancellationException) {
                    Timber.w(this@AutoPairingProcessor, "Auto Pairing Discovery countdown cancelled")
                }
            }
        }
    }

    private fun cancelDiscoveryCountdown() {
        // The handle is dropped even when the job had already finished, so later cancels do
        // nothing.
        if (discoveryCountdownJob?.isActive == true) discoveryCountdownJob?.cancel()
        discoveryCountdownJob = null
    }

    private fun onDiscoveryTimeoutReached() {
        // Manual scans do not use up automatic retries.
        if (!isManuallyTriggeredScan) retriesCount++  // Ignore retries tracking for manual scans

        if (scannedNonOnboardedDiffusers.isEmpty()) {
            Timber.i(this@AutoPairingProcessor, "Discovery timeout reached. No diffusers found.")
            // For manual scans with no results, signal that we've "completed" the check
            if (isManuallyTriggeredScan) {
                gotSomeDetectedDiffuser = true
            }
            _autoPairingProcessorState.value = ProcessorEvent.ScanPaused
        } else {
            Timber.i(this@AutoPairingProcessor, "Discovery timeout reached. Found ${scannedNonOnboardedDiffusers.size} diffusers")
            isManuallyTriggeredScan = false  // Reset after first successful trigger
            gotSomeDetectedDiffuser = true  // Set to true - manual scans can trigger here since we're checking this in isEnabled and we need some boundary to get out of the manual triggered
            hasAlreadyDetectedOneDiffuserInSession = true
            _autoPairingProcessorState.value = ProcessorEvent.DiffusersFound(
                diffusers = scannedNonOnboardedDiffusers.sortedWith(RssiComparator()).toList()
            )
        }
    }

    /**
     * Restores the automatic attempt budget and allows another automatic detection in this
     * session; clean() does not do this.
     */
    fun resetRetriesCounter() {
        retriesCount = 0
        hasAlreadyDetectedOneDiffuserInSession = false
    }

    /**
     * Leaving the main screen runs the full per-scan reset through clean(), including cancelling
     * the countdown; returning only sets the flag.
     */
    fun setIsOnMainScreen(value: Boolean) {
        this.isOnMainScreen = value
        if (!value) {
            gotSomeDetectedDiffuser = false
            cancelDiscoveryCountdown()
            clean()
        }
    }
}
