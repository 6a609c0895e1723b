/*
 * Watches Bluetooth scans for diffusers that are not yet onboarded and publishes the outcome
 * through stateFlow. onScanStarted clears the last results and starts a countdown, onDevicesFound
 * replaces the result list, and when the countdown ends onDiscoveryTimeout publishes either
 * NoDiffusersFound or the sorted list. isEnabled decides whether auto pairing should keep
 * scanning, using the sign-in state, remote flags, the retry count and the timeout and extended
 * flags. The remote flags are collected on IO coroutines started in init. isEnabled stays false
 * until setPairingActive(true) has been called.
 */
package unnamed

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
import com.daldevio.base.utility.UserManager
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

/**
 * Background discovery of non onboarded diffusers for auto pairing.
 * When a discovery countdown ends without finding any diffuser, discovery is retried
 * until the remote max retry count is reached.
 */
class AutoPairingProcessor : ScanCallback2, Loggable, KoinComponent {
    /**
     * Once true, isEnabled returns false until reset or setPairingActive(false) clears it.
     */
    private var discoveryTimedOut = false
    /**
     * While true, isEnabled skips the flag, pairing and retry checks, and timeouts are not counted
     * as retries.
     */
    private var extendedDiscovery = false
    private var pairingActive = false
    private var autoPairingEnabled = false
    private var developerOptionsEnabled = false
    private var discoveryJob: Job? = null
    /**
     * Incremented once per non-extended timeout and cleared only by resetRetries; with a remote
     * maximum of 3, the third such timeout makes isEnabled return false.
     */
    private var discoveryRetries = 0
    override val domain: Domain = Domain.AUTODETECT
    override val fileName: String = TAG
    override val type: ConnectionType2 = ConnectionType2.AUTO_PAIRING
    private val taskManager = TaskManager()
    private val preferences: Preferences by inject()
    /**
     * Replaced as a whole by each onDevicesFound call, so a timeout sees only the last reported
     * list.
     */
    private var nonOnboardedDiffusers: List<ScannedDevice> = listOf()
    private val _stable = MutableStateFlow<DiffuserScanState>(DiffuserScanState.Idle)
    val stateFlow = _stable.asStateFlow()

    init {
        startFlowCollectors()
    }

    private fun startFlowCollectors() {
        // Keeps the remote flags used by isEnabled up to date
        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            FeatureFlags.Remote.isDeveloperOptionsEnabled().collect { developerOptionsEnabled = it }
        }

        taskManager.launch(dispatcher = LocalDispatchers.IO) {
            FeatureFlags.Remote.isAutoPairingEnabled().collect { autoPairingEnabled = it }
        }
    }

    /**
     * With no devices, a normal run adds a retry and stays enabled while retries remain, but an
     * extended run sets discoveryTimedOut and stops. With devices, discovery stops, extended mode
     * ends and the list is published sorted.
     */
    private fun onDiscoveryTimeout() {
        if (!extendedDiscovery) {
            discoveryRetries++
        }
        if (nonOnboardedDiffusers.isEmpty()) {
            Timber.i(this, "Discovery timeout reached. No diffusers found.")
            if (extendedDiscovery) {
                // An extended discovery that finds nothing ends auto pairing
                discoveryTimedOut = true
            }
            _stable.value = DiffuserScanState.NoDiffusersFound
        } else {
            Timber.i(this, "Discovery timeout reached. Found ${nonOnboardedDiffusers.size} diffusers")
            extendedDiscovery = false
            discoveryTimedOut = true
            _stable.value =
                DiffuserScanState.DiffusersFound2(nonOnboardedDiffusers.sortedWith(DiffuserComparator()).toList())
        }
    }

    internal fun resetRetries() {
        discoveryRetries = 0
    }

    /**
     * Deactivating also stops any running countdown and clears the results, so a later activation
     * starts fresh.
     */
    internal fun setPairingActive(active: Boolean) {
        this.pairingActive = active
        if (!active) {
            this.discoveryTimedOut = false
            cancelCountdown()
            reset()
        }
    }

    fun enableExtendedDiscovery() {
        extendedDiscovery = true
    }

    /**
     * The interval is read from remote flags on every call. If a countdown task with this name is
     * already running, nothing happens, so repeated scan starts do not stack countdowns.
     */
    fun startDiscoveryCountdown() {
        val interval = FeatureFlags.Remote.getAutoConnectScanIntervals().autoPairingDiscoveryInterval
        if (!taskManager.isRunning("com.daldevio.android.call_type.discovery_countdown_task")) {
            discoveryJob = taskManager.launch(
                "com.daldevio.android.call_type.discovery_countdown_task",
                LocalDispatchers.IO
            ) {
                Timber.d(this, "Starting non onboarded diffusers discovery countdown [$interval seconds]")
                try {
                    delay(interval.seconds)
                    onDiscoveryTimeout()
                } catch (e: CancellationException) {
                    Timber.w(this, "Auto Pairing Discovery countdown cancelled")
                }
            }
        }
    }

    /**
     * Calling this with no job, or with a finished job, only clears the handle.
     */
    internal fun cancelCountdown() {
        discoveryJob?.let {
            if (it.isActive) {
                it.cancel()
            }
        }
        discoveryJob = null
    }

    override fun onScanFinished() {
        _stable.value = DiffuserScanState.BluetoothDisabled
        cancelCountdown()
    }

    override fun onScanStarted() {
        _stable.value = DiffuserScanState.Scanning
        // Clears the list so that a timeout before any onDevicesFound call reports no diffusers.
        nonOnboardedDiffusers = listOf()
        startDiscoveryCountdown()
    }

    override fun onDevicesFound(onboarded: List<ScannedDevice>, nonOnboarded: List<ScannedDevice>) {
        nonOnboardedDiffusers = nonOnboarded
    }

    override fun onScanStopped() {
        _stable.value = DiffuserScanState.Idle
        cancelCountdown()
    }

    override fun onBleError(errorType: BLEConnectivityErrorState) {
        _stable.value = DiffuserScanState.BluetoothDisabled
        cancelCountdown()
    }

    override fun onScanError(error: Exception) {
        Timber.e(this, "Scan error in $TAG", error)
        cancelCountdown()
        _stable.value = DiffuserScanState.Error(error)
    }

    /**
     * Checks run in order: not signed in or already timed out gives false, and extended discovery
     * gives true. Otherwise the remote flag, the local developer setting, the pairing state and
     * the retry limit must all pass.
     */
    override fun isEnabled(): Boolean {
        if (!UserManager.isUserSignedIn()) {
            return false
        }
        if (discoveryTimedOut) {
            return false
        }
        if (extendedDiscovery) {
            return true
        }
        val maxRetries = FeatureFlags.Remote.getAutoConnectScanIntervals().autoPairingMaxRetries
        // The local preference is consulted only when remote developer options are on; otherwise
        // this check passes.
        val devEnabled = if (developerOptionsEnabled) {
            preferences.isAutoPairingLocallyEnabled()
        } else {
            true
        }
        return autoPairingEnabled && devEnabled && pairingActive && discoveryRetries < maxRetries
    }

    /**
     * Leaves discoveryRetries and pairingActive unchanged. A BluetoothDisabled state is kept
     * rather than overwritten with Idle.
     */
    fun reset() {
        cancelCountdown()
        discoveryTimedOut = false
        extendedDiscovery = false
        nonOnboardedDiffusers = listOf()
        if (_stable.value !is DiffuserScanState.BluetoothDisabled) {
            _stable.value = DiffuserScanState.Idle
        }
        Timber.d(this, "$TAG cleaned")
    }

    private class DiffuserComparator : Comparator<ScannedDevice> {
        override fun compare(o1: ScannedDevice, o2: ScannedDevice): Int {
            // Orders devices by ascending sortKey.
            return compareValues(o1.sortKey, o2.sortKey)
        }
    }

    companion object {
        private const val TAG = "AutoPairingProcessor"
    }
}
