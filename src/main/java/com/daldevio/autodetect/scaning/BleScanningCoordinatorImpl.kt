/*
 * Runs Bluetooth LE scanning for one user session and passes its events to processors that are
 * registered by type. A broadcast receiver watches adapter state: when Bluetooth turns on it
 * starts a periodic loop, and when it starts turning off it stops all work. The loop starts
 * one-shot scans, and each scan sends progress, results and failures to the processors. The
 * keepScanning flag, scanState, the two job handles and a concurrent processor map are shared
 * across these coroutines. Construction registers the receiver, and clean unregisters it, drops
 * the processors and disposes the tasks.
 */
package com.daldevio.autodetect.scaning

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.daldevio.autodetect.entity.exception.BluetoothError
import com.daldevio.autodetect.entity.exception.BluetoothException
import com.daldevio.autodetect.scaning.processors.BleScanProcessor
import com.daldevio.autodetect.scaning.processors.BleScanProcessorType
import com.daldevio.autodetect.usecases.ScanAllBleDiffusersUseCase
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.TaskManager
import com.daldevio.base.utility.onFail
import com.daldevio.base.utility.onProgress
import com.daldevio.base.utility.onValue
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.usersession.UserSessionManager
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Koin creates one instance per "userSession" scope and binds it as BleScanningCoordinator;
 * taskManager defaults to a new TaskManager per instance.
 */
@Scope(name = "userSession")
@Scoped(binds = [BleScanningCoordinator::class])
internal class BleScanningCoordinatorImpl(
    private val context: Context,
    private val taskManager: TaskManager = TaskManager()
) : BleScanningCoordinator, Loggable, KoinComponent {
    override val domain = Domain.AUTODETECT
    override val fileName: String = "BleScanningCoordinator"

    private val scanAllBleDiffusersUseCase: ScanAllBleDiffusersUseCase by inject()
    private val userSessionManager: UserSessionManager by inject()

    /**
     * Holds the job of the latest one-shot scan; each startScanning call replaces it.
     */
    private var scanningJob: Job? = null
    /**
     * Scanning blocks a second scan from starting, and Error survives the scan's finally block
     * until a later scan sets Scanning again.
     */
    private var scanState: BleScanState = BleScanState.Idle
    /**
     * Holds at most one processor per type; the concurrent map lets registration run while scan
     * callbacks iterate the values on IO threads.
     */
    private val scanProcessors: MutableMap<BleScanProcessorType, BleScanProcessor> = ConcurrentHashMap()
    private var periodicScanJob: Job? = null

    /**
     * Written from the caller's thread and read by the loop on an IO dispatcher; volatile makes
     * the loop see a false written by stopScanningTasks.
     */
    @Volatile
    private var keepScanning: Boolean = false

    /**
     * STATE_ON restarts the periodic loop and STATE_TURNING_OFF stops all work; other states, and
     * intents without the extra (default ERROR), are ignored.
     */
    private val bluetoothReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> {
                        startPeriodicScanning()
                    }
                    BluetoothAdapter.STATE_TURNING_OFF -> {
                        handleBluetoothTurningOff()
                    }
                }
            }
        }
    }

    /**
     * Registers the receiver at construction so adapter changes are seen before any start call;
     * the loop itself runs only after startPeriodicScanning.
     */
    init {
        registerBluetoothReceiver()
        keepScanning = true
    }

    /**
     * Stops the loop and scan first, then notifies processors in a new task, and only while the
     * user is signed in.
     */
    private fun handleBluetoothTurningOff() {
        // Stop scanning tasks
        stopScanningTasks()

        taskManager.launch {
            if(!userSessionManager.isSignedIn()) return@launch
            scanProcessors.values.forEach { processor ->
                processor.onBluetoothTurningOff()
            }
        }
    }

    /**
     * Returns false when no processor is registered.
     */
    private fun isAnyScanningEnabled(): Boolean {
        return scanProcessors.values.any { it.isEnabled }
    }

    private fun registerBluetoothReceiver() {
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(bluetoothReceiver, intentFilter)
    }

    /**
     * Cancels only the one-shot scan and swallows any exception from cancel; scanState is reset to
     * Idle here so the Scanning guard cannot block the next startScanning.
     */
    private fun stopScanning() {
        try {
            scanningJob?.let { job ->
                if (job.isActive) job.cancel("Scanning job cancelled - stop scanning.")
            }
            scanningJob = null
        } catch (_: Exception) {
        }
        scanState = BleScanState.Idle
    }

    /**
     * Stops the tasks before removing processors so no loop iterates them during removal; Android
     * throws IllegalArgumentException when the receiver is not registered, for example when clean
     * runs twice.
     */
    override fun clean() {
        stopScanningTasks()
        try {
            context.unregisterReceiver(bluetoothReceiver)
        } catch (_: IllegalArgumentException) {
        }
        // Copies the keys before removing them so the map is not changed while its own key view is
        // being iterated.
        scanProcessors.keys.toList().forEach { unregisterProcessor(it) }
        scanProcessors.clear()
        taskManager.disposeAllGracefully(EXECUTOR_DISPOSE_TIMEOUT_MS)
    }

    /**
     * The first registration of a type wins; a second processor of the same type is ignored until
     * the first is unregistered.
     */
    override fun registerProcessor(processor: BleScanProcessor) {
        if (scanProcessors[processor.type] == null) {
            scanProcessors[processor.type] = processor
            Timber.d(this, "Registered processor of type: ${processor.type}")
        }
    }

    /**
     * keepScanning is set before the active check, so a loop that is still running continues;
     * repeated calls, such as repeated STATE_ON broadcasts, never start a second loop.
     */
    override fun startPeriodicScanning() {
        keepScanning = true
        if (periodicScanJob?.isActive == true) return

        periodicScanJob = taskManager.executeSafely(PERIODIC_SCAN_TASK, LocalDispatchers.IO) {
            // The sign-in and enabled checks run only once per job; if either fails, the job ends
            // and another start call is needed.
            if(!userSessionManager.isSignedIn()) {
                Timber.i(this, "User signed out.")
                return@executeSafely
            }

            if (!isAnyScanningEnabled()) {
                Timber.d(this, "No enabled scan processors, skipping scan.")
                return@executeSafely
            }

            Timber.i(
                this,
                "Gonna try Start Bluetooth scanning. [${FeatureFlags.Remote.autoConnectScanIntervals}]"
            )

            // The loop period is scan time plus pause; for example, a 10 s scan and a 5 s pause
            // give a 15000 ms delay between scan starts.
            val scanDurationMs = FeatureFlags.Remote.autoConnectScanIntervals.scanDuration
                .plus(FeatureFlags.Remote.autoConnectScanIntervals.pauseBetweenScannings)
                .seconds
                .inWholeMilliseconds

            // Check Bluetooth and permissions before starting the periodic scan
            val bluetoothState = context.checkBLEPermissions()
            // Disabled Bluetooth, a Bluetooth error or a location error is sent to every
            // registered processor, enabled or not; any other error state is only stored in
            // scanState. In both cases the loop below still runs and checks the state again on
            // each cycle.
            if (bluetoothState != BLEConnectivityErrorState.NONE) {
                when (bluetoothState) {
                    BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR,
                    BLEConnectivityErrorState.BLUETOOTH_ERROR,
                    BLEConnectivityErrorState.LOCATION_ERROR -> {
                        scanProcessors.forEach { (_, processor) ->
                            processor.onBluetoothIssue(bluetoothState)
                        }
                        Timber.w(this, "Bluetooth turned off or missing permissions [$bluetoothState]")
                    }
                    else -> {
                        scanState = BleScanState.Error(
                            BluetoothException(
                                BluetoothError.ScanError(
                                    bleConnectivityErrorState = bluetoothState,
                                    errorMessage = "Bluetooth Error at start of periodic scan job"
                                )
                            )
                        )

                    }
                }
            }

            try {
                // startScanning launches its own task and returns at once, so each delay covers
                // the scan and its pause; the loop ends when keepScanning becomes false or the job
                // is cancelled.
                while (keepScanning) {
                    // Re-check Bluetooth and permissions at the start of each scan cycle
                    val currentBluetoothState = context.checkBLEPermissions()
                    if (currentBluetoothState == BLEConnectivityErrorState.NONE) {
                        if (isAnyScanningEnabled()) startScanning()
                    } else {
                        Timber.d(
                            this,
                            "Cannot start Bluetooth scan. There is a Bluetooth error: [$currentBluetoothState]"
                        )
                    }
                    delay(scanDurationMs)
                }
            } catch (e: Exception) {
                // On the JVM the coroutine CancellationException is this java.util.concurrent
                // type, so cancellation is logged and swallowed, while any other exception is
                // rethrown to executeSafely.
                if (e is CancellationException) {
                    Timber.w(this, "Periodic scanning cancelled")
                } else {
                    Timber.e(this, "Error occurred in periodic scan job ")
                    throw e
                }
            }
        }
    }

    /**
     * Each call stores a new job in scanningJob, and the Scanning check inside the task skips the
     * scan when one is already running.
     */
    override fun startScanning() {
        scanningJob = taskManager.executeSafely(SCAN_TASK, LocalDispatchers.IO) {
            if (scanState == BleScanState.Scanning) {
                Timber.i(this, "Scanning already in progress.")
                return@executeSafely
            }
            if(!userSessionManager.isSignedIn()) {
                Timber.i(this, "User signed out.")
                return@executeSafely
            }
            if (!isAnyScanningEnabled()) {
                Timber.d(this, "No enabled scan processors, skipping scan.")
                return@executeSafely
            }

            try {
                scanState = BleScanState.Scanning

                // Only the scan time is used here; the pause is covered by the loop's delay.
                // Low-latency scanning is requested only when an AUTO_PAIRING processor is
                // registered and enabled.
                val duration =
                    FeatureFlags.Remote.autoConnectScanIntervals.scanDuration.seconds.inWholeMilliseconds
                val isPairingEnabled =
                    scanProcessors[BleScanProcessorType.AUTO_PAIRING]?.isEnabled == true

                scanAllBleDiffusersUseCase.run(
                    ScanAllBleDiffusersUseCase.ScanRequestValues(
                        durationMillis = duration,
                        useLowLatencyScan = isPairingEnabled
                    )
                ).collect { result ->
                    result.onProgress {
                        // Scanning started
                        scanProcessors.values.filter { it.isEnabled }.forEach { processor ->
                            processor.onScanningStarted()
                        }
                    }
                    // Results go only to enabled processors, and sign-in is checked again for each
                    // processor, so a sign-out during a scan stops delivery.
                    result.onValue { response ->
                        // Process scan results
                        scanProcessors.values.filter { it.isEnabled }.forEach { processor ->
                            if(userSessionManager.isSignedIn()) {
                                processor.processScanResults(
                                    onboarded = response.onboardedDiffusers,
                                    nonOnboarded = response.nonOnboardedDiffusers
                                )
                            }
                        }
                    }
                    // A throwable that is not a BluetoothException is wrapped as UnknownError,
                    // with "Unknown Error" when it has no message. Every registered processor gets
                    // the error, enabled or not.
                    result.onFail { throwable ->
                        Timber.e(this, "Error during scan.", t = throwable)

                        val bluetoothException = if (throwable is BluetoothException) {
                            throwable
                        } else {
                            BluetoothException(
                                BluetoothError.UnknownError(
                                    errorMessage = throwable.message ?: "Unknown Error",
                                    cause = throwable
                                )
                            )
                        }
                        scanProcessors.entries.forEach { entry ->
                            entry.value.onScanError(bluetoothException)
                        }
                        // Setting Error here means the finally block leaves the state as Error.
                        scanState = BleScanState.Error(bluetoothException)
                    }
                }
            } catch (e: Exception) {
                // Cancellation resets the state to Idle; any other exception is stored as an
                // UnknownError.
                if (e is CancellationException) {
                    scanState = BleScanState.Idle
                    Timber.w(this, "Scanning job cancelled")
                } else {
                    Timber.e(this, "Scanning error", t = e)
                    scanState = BleScanState.Error(
                        BluetoothException(
                            BluetoothError.UnknownError(
                                errorMessage = e.message ?: "Unknown Error",
                                cause = e
                            )
                        )
                    )
                }
            } finally {
                // Processors hear onScanningStopped only after keepScanning is cleared, not at the
                // normal end of each periodic cycle.
                if (!keepScanning) {
                    scanProcessors.values.forEach { processor ->
                        processor.onScanningStopped()
                    }
                }
                // Any state other than Error returns to Idle, so the next cycle passes the
                // Scanning guard.
                if (scanState !is BleScanState.Error) scanState = BleScanState.Idle
            }
        }
    }

    /**
     * Clearing keepScanning before cancelling makes the loop exit, and lets the cancelled scan's
     * finally block notify processors that scanning stopped.
     */
    override fun stopScanningTasks() {
        keepScanning = false
        periodicScanJob?.let { job ->
            if (job.isActive) job.cancel("Periodic scan job cancelled - stop scanning tasks.")
        }
        periodicScanJob = null
        stopScanning()

        taskManager.disposeAll()
    }

    override fun unregisterProcessor(processor: BleScanProcessor) {
        unregisterProcessor(processor.type)
    }

    /**
     * Removing a type that is not registered does nothing.
     */
    override fun unregisterProcessor(processorType: BleScanProcessorType) {
        if (scanProcessors.remove(processorType) != null) {
            Timber.d(this, "Unregistered processor of type: ${processorType}")
        }
    }
    companion object {
        /**
         * Grace period in milliseconds passed to disposeAllGracefully in clean.
         */
        private const val EXECUTOR_DISPOSE_TIMEOUT_MS = 250L
        /**
         * Task names passed to executeSafely, one for the periodic loop and one for single scans.
         */
        private const val PERIODIC_SCAN_TASK = "com.daldevio.android.call_type.periodic_scanning_executor_task"
        private const val SCAN_TASK = "com.daldevio.android.call_type.bluetooth_scanning_task"
    }
}
