/*
 * Coordinates periodic Bluetooth LE scanning for a set of scan processors, one per ConnectionType,
 * and passes scan events to them. A periodic job wakes up once every scan-plus-pause interval and
 * checks permissions. If any processor is enabled, it starts a single scan job that runs the scan
 * use case and feeds its events through ScanEventListener. The shared flag active keeps that loop
 * running, and it also tells the scan job's finally block whether processors must get onCancel. A
 * Bluetooth state receiver, registered at construction, restarts scanning when the adapter turns
 * on and tears everything down as it turns off.
 */
package unnamed

import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.IntentFilter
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
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import org.koin.core.component.KoinComponent

class BleScanningCoordinator(private val context: Context) : ScanCoordinator, Loggable, KoinComponent {

    override val domain: Domain = Domain.AUTODETECT

    override val fileName: String = "BleScanningCoordinator"

    /**
     * Resolved from Koin on first access, which happens inside the scan job, not at construction.
     */
    private val scanUseCase: BleDiffusersScanUseCase by lazy {
        getKoin().get()
    }

    /**
     * Both jobs are launched under fixed task IDs through this manager, so isRunning with that ID
     * is a second guard against launching a duplicate.
     */
    private val taskManager = TaskManager()

    private var scanJob: Job? = null
    private var periodicScanJob: Job? = null

    /**
     * Written by the scan job and by ScanEventListener on failure. startScan refuses to start only
     * while this is Scanning, so an Error value does not block the next scan.
     */
    internal var scanState: ScanState = ScanState.Idle

    /**
     * Holds at most one processor per ConnectionType. The concurrent map is iterated from the
     * IO-dispatched jobs and from the listener.
     */
    internal val processors: MutableMap<ConnectionType, ScanCallback> = ConcurrentHashMap()

    private var active = false

    private val stateReceiver = object : android.content.BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: android.content.Intent?) {
            // Only the ON and TURNING_OFF states act. Any other state, or a missing extra (which
            // defaults to ERROR), falls through the when with no effect.
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                when (intent?.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    // Periodic scanning resumes only if some processor is enabled. An already
                    // running periodic job makes the call return early.
                    BluetoothAdapter.STATE_ON -> if (anyProcessorEnabled()) {
                        startPeriodicScanning()
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> tearDown()
                }
            }
        }
    }

    init {
        // The receiver is registered at construction, so adapter changes are handled even before
        // startPeriodicScanning is first called.
        registerStateReceiver()
        active = true
    }

    override fun registerProcessor(processor: ScanCallback) {
        // A second processor of an already registered type is ignored, not swapped in. Unregister
        // the old one first to replace it.
        if (processors[processor.connectionType] == null) {
            processors[processor.connectionType] = processor
            a0h.a.d(this, "Registered processor of type: ${processor.connectionType}")
        }
    }

    override fun unregisterProcessor(processor: ScanCallback) {
        unregisterProcessorType(processor.connectionType)
    }

    override fun startPeriodicScanning() {
        // Set before the duplicate check, so a call while the loop is still running also sets the
        // loop flag back to true.
        active = true
        // The interval is scan time plus pause, converted from seconds to milliseconds. For
        // example, a 10 s scan and a 20 s pause give 30,000 ms between loop passes.
        val interval = FeatureFlags.Remote.autoConnectScanIntervals.run {
            (scanDuration + pauseBetweenScannings).toDuration(DurationUnit.SECONDS).inWholeMilliseconds
        }

        // Checks both the job reference and the task manager, so only one periodic loop runs at a
        // time.
        if (periodicScanJob?.isActive == true || taskManager.isRunning(TASK_ID_PERIODIC_SCANNING_EXECUTOR)) return

        periodicScanJob = taskManager.launch(TASK_ID_PERIODIC_SCANNING_EXECUTOR, LocalDispatchers.IO) {
            a0h.a.i(
                this@BleScanningCoordinator,
                "Gonna try Start Bluetooth scanning. [${FeatureFlags.Remote.autoConnectScanIntervals}]"
            )

            val permissionBLEState = checkBLEPermissions(context)
            // Only the disabled, Bluetooth and location errors reach processors through onError,
            // and only once, when the job starts. Other non-NONE states are only logged inside the
            // loop.
            if (permissionBLEState != BLEConnectivityErrorState.NONE && (
                        permissionBLEState == BLEConnectivityErrorState.BLUETOOTH_DISABLED_ERROR ||
                                permissionBLEState == BLEConnectivityErrorState.BLUETOOTH_ERROR ||
                                permissionBLEState == BLEConnectivityErrorState.LOCATION_ERROR)
            ) {
                processors.forEach { (_, processor) ->
                    processor.onError(permissionBLEState)
                }
                a0h.a.w(this@BleScanningCoordinator, "Bluetooth turned off or missing permissions [$permissionBLEState]")
            }
            try {
                // Each pass re-checks permissions, and delay(interval) runs whether or not a scan
                // was started. startScan returns right after launching its job, so the delay
                // counts from the launch. A scan still running on the next pass makes startScan
                // return early.
                while (active) {
                    val permissionBLEState = checkBLEPermissions(context)
                    if (permissionBLEState == BLEConnectivityErrorState.NONE) {
                        if (anyProcessorEnabled()) {
                            startScan()
                        }
                    } else {
                        a0h.a.d(
                            this@BleScanningCoordinator,
                            "Cannot start Bluetooth scan. There is a Bluetooth error: [$permissionBLEState]"
                        )
                    }
                    delay(interval)
                }
            } catch (e: Exception) {
                // Cancellation from stopPeriodicScanning or tearDown is logged and swallowed. Any
                // other exception is logged and rethrown, which ends the job.
                if (e !is CancellationException) {
                    a0h.a.e(this@BleScanningCoordinator, "Error occurred in periodic scan job ")
                    throw e
                } else {
                    a0h.a.w(this@BleScanningCoordinator, "Periodic scanning cancelled")
                }
            }
        }
    }

    override fun stopPeriodicScanning() {
        // The scan job's finally block reads this flag, so it is cleared before any job is
        // cancelled and processors get onCancel.
        active = false
        // Gives running tasks the waiting period to finish before the periodic and scan jobs are
        // cancelled explicitly. disposeAll then clears whatever remains.
        taskManager.disposeAllGracefully(PERIODIC_SCANNING_CANCELLATION_WAITING_PERIOD)
        periodicScanJob?.let { job ->
            if (job.isActive) {
                job.cancel("Periodic scan job cancelled - stop scanning tasks.")
            }
        }
        periodicScanJob = null
        stopScan()
        taskManager.disposeAll()
    }

    private fun useCase() = scanUseCase

    private fun tearDown() {
        stopPeriodicScanning()
        // Processors get onTearDown after the jobs are asked to stop. A cancelled scan job's
        // finally block also sends them onCancel, because active is now false.
        processors.values.forEach { it.onTearDown() }
    }

    private fun anyProcessorEnabled(): Boolean {
        return processors.values.any { it.isEnabled }
    }

    fun startScan() {
        // A scan already in progress, no enabled processor, or a task already running under the
        // scan ID each makes this call a no-op.
        if (scanState == ScanState.Scanning) {
            a0h.a.i(this, "Scanning already in progress.")
            return
        }
        if (!anyProcessorEnabled()) {
            a0h.a.d(this, "No enabled scan processors, skipping scan.")
            return
        }

        if (!taskManager.isRunning(TASK_ID_BLUETOOTH_SCANNING)) {
            scanJob = taskManager.launch(TASK_ID_BLUETOOTH_SCANNING, LocalDispatchers.IO) {
                try {
                    scanState = ScanState.Scanning
                    val scanDuration = FeatureFlags.Remote.autoConnectScanIntervals.scanDuration.toDuration(DurationUnit.SECONDS).inWholeMilliseconds

                    // Auto-pairing scanning is requested only when an AUTO_PAIRING processor is
                    // registered and enabled. A missing one counts as false.
                    val autoPairingEnabled = processors[ConnectionType.AUTO_PAIRING]?.isEnabled ?: false

                    // collect suspends until the use case's flow completes or the job is
                    // cancelled, and it hands each event to ScanEventListener.
                    useCase().run(
                        BleDiffusersScanUseCase.ScanRequestValues(
                            scanDuration = scanDuration,
                            autoPairingBleScanEnabled = autoPairingEnabled
                        )
                    ).collect(ScanEventListener(this@BleScanningCoordinator))
                } catch (e: Exception) {
                    if (e is CancellationException) {
                        scanState = ScanState.Idle
                        a0h.a.w(this@BleScanningCoordinator, "Scanning job cancelled")
                    } else {
                        a0h.a.e(this@BleScanningCoordinator, "Scanning error", e)
                        scanState = ScanState.Error(e)
                    }
                } finally {
                    // active is false only after stopPeriodicScanning, so processors get onCancel
                    // when scanning is shut down, not when a single scan ends normally.
                    if (!active) {
                        processors.values.forEach { it.onCancel() }
                    }
                    // An Error set here or by ScanEventListener survives the end of the job. Every
                    // other outcome leaves the state Idle.
                    if (scanState !is ScanState.Error) {
                        scanState = ScanState.Idle
                    }
                }
            }
        }
    }

    fun stopScan() {
        try {
            scanJob?.let { job ->
                if (job.isActive) {
                    job.cancel("Scanning job cancelled - stop scanning.")
                }
            }
            scanJob = null
        } catch (e: Exception) {
            // ignore...
        }
        // Resets to Idle at once, without waiting for the cancelled job's finally block, which
        // sets Idle again unless an error was recorded.
        scanState = ScanState.Idle
    }

    @Suppress("MemberVisibilityCanBePrivate") // is used
    fun unregisterProcessorType(processorType: ConnectionType) {
        // Removing a type that is not registered is a no-op and logs nothing.
        processors.remove(processorType)?.let {
            a0h.a.d(this, "Unregistered processor of type: ${processorType}")
        }
    }

    private fun registerStateReceiver() {
        val intentFilter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        context.registerReceiver(stateReceiver, intentFilter)
    }

    companion object {
        private const val TASK_ID_BLUETOOTH_SCANNING = "com.daldevio.android.call_type.bluetooth_scanning_task"
        private const val TASK_ID_PERIODIC_SCANNING_EXECUTOR = "com.daldevio.android.call_type.periodic_scanning_executor_task"

        /**
         * Passed to disposeAllGracefully as the grace period before the forced cleanup in
         * stopPeriodicScanning.
         */
        private const val PERIODIC_SCANNING_CANCELLATION_WAITING_PERIOD = 500L
    }

}
