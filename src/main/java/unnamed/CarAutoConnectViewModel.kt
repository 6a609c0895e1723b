/*
 * Keeps Bluetooth LE scanning running in repeated bursts so that the diffusers linked to a car are
 * found and connected without user action. updateDiffusers sets the tracked ID list and restarts
 * the repeater. startScanRepeater runs one scan at once, then a loop that scans again while
 * shouldRescan reports a tracked diffuser as missing or unconnected. Each scan result passes a
 * service-UUID filter and then the tracked-ID check in processScanResult; handleFoundDevice then
 * either registers a first-seen device in the repository or asks it to connect a known one. A
 * system Bluetooth state receiver restarts scanning when the adapter turns on and stops it when it
 * turns off.
 */
package unnamed

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelUuid
import androidx.lifecycle.viewModelScope
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.base.BLEScanner
import com.daldevio.bleapi.base.ScanCallbackType
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.entities.CustomBluetoothDevice
import com.daldevio.bleapi.base.utility.checkBLEPermissions
import com.daldevio.bleapi.base.utility.isBluetoothEnabled
import com.daldevio.bleapi.base.utility.replaceOrPlusBy
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withTimeout
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import timber.log.Timber

class CarAutoConnectViewModel(application: Application) : BaseViewModel(application) {
    override val domain = Domain.CARDIFFUSERCONTROL
    override val fileName = "CarAutoConnectViewModel"

    /**
     * Resolved lazily from the user scope on first use; SYNCHRONIZED mode gives a single instance
     * even when the first access comes from an IO scan coroutine and the main thread at once.
     */
    private val repository by UserManager.userScope.inject<DeviceManager>(mode = LazyThreadSafetyMode.SYNCHRONIZED)

    private val application = application
    /**
     * IDs of the diffusers linked to the car; updateDiffusers replaces the whole list, and
     * processScanResult uses it to filter scan results.
     */
    private var diffuserIds = listOf<String>()
    /**
     * Devices already seen in scans, matched by Bluetooth name; a name found here sends later
     * results down the connect-only path in handleFoundDevice. Writes happen under a lock on this
     * object.
     */
    private var scannedDevices = listOf<CustomBluetoothDevice>()
    /**
     * IDs already handled by addFoundDevice in the current scan; cleared at the start of each
     * scan, so each device gets at most one connect request per scan from that path.
     */
    private var foundDeviceIds = listOf<String>()
    private var scanRepeaterJob: Job? = null
    private var scanJob: Job? = null
    private val appVisibleState = MutableStateFlow(true)
    /**
     * Loop condition of the repeater coroutine; stopAllScanning clears it and startScanRepeater
     * sets it again.
     */
    private var active = true

    private fun removeDiffuser(diffuserId: String) {
        repository.remove(diffuserId)
        // remove device from scannedDevices
        synchronized(this) {
            // Entries are removed by address here, although they are matched by name elsewhere; if
            // the diffuser is linked again, its next sighting takes the first-seen path.
            scannedDevices = scannedDevices.filterNot { it.bluetoothDevice.address.toInternalId() == diffuserId }
        }
    }

    private fun addFoundDevice(scannedDeviceId: String) {
        // Repeated advertisements of the same device within one scan become no-ops.
        if (!foundDeviceIds.contains(scannedDeviceId)) {
            foundDeviceIds = foundDeviceIds + scannedDeviceId
            val deviceExists = repository.contains(scannedDeviceId)

            // try to connect only if diffuser exists
            if (deviceExists) {
                // Connect is requested only for IDs the repository already holds, but unknown IDs
                // are still marked as found.
                repository.connect(scannedDeviceId)
            }
        }
    }

    fun unregisterBluetoothReceiver() {
        try {
            // Android throws IllegalArgumentException when unregistering a receiver that is not
            // registered; the catch logs it instead of crashing.
            application.unregisterReceiver(bluetoothStateReceiver)
        } catch (e: Exception) {
            Timber.e(this, "Error at unregisterBluetoothReceiver.", e)
        }
    }

    fun setAppVisible(isAppVisible: Boolean) {
        appVisibleState.update { isAppVisible }
    }

    private fun addScannedDevice(scanResult: ScanResult, manufacturerDataDecoder: ManufacturerDataDecoder) {
        synchronized(this) {
            // The match predicate compares Bluetooth names, so this list identifies devices by
            // name.
            scannedDevices = scannedDevices
                .replaceOrPlusBy(CustomBluetoothDevice(scanResult.device, manufacturerDataDecoder.manufacturerId)) { it.bluetoothDevice.name == scanResult.device.name }
        }
    }

    fun hasSameDiffusers(carDiffuserIds: List<String>): Boolean {
        // Order-insensitive comparison: tracked [a, b] against [b, a] gives true, while against
        // [a] the size check gives false.
        return carDiffuserIds.size == diffuserIds.count() && diffuserIds.containsAll(carDiffuserIds)
    }

    private fun updateDeviceData(scannedDeviceId: String, manufacturerDataDecoder: ManufacturerDataDecoder) {
        // On first sighting the repository entry is fetched or created, given the model decoded
        // from the advertisement, and then connected.
        val diffuser = repository.getOrAdd(scannedDeviceId)
        diffuser.setDiffuserModelRemote(manufacturerDataDecoder.diffuserModel)
        repository.connect(scannedDeviceId)
    }

    private fun List<CustomBluetoothDevice>.containsDeviceName(deviceName: String): Boolean {
        return map { it.bluetoothDevice.name }.contains(deviceName)
    }

    // Bluetooth on/off/turning off

    private fun handleBluetoothTurningOff() {
        // Scans are cancelled first, so none runs while the adapter shuts down.
        stopAllScanning()
        // Each diffuser is asked to reconnect and is passed its current BLE-connected flag.
        repository.getDiffusers().forEach { diffuser ->
            diffuser.reconnect(2000, isConnectedToBle = diffuser.isConnectedToBle)
        }
    }

    // region Advertising Package Parser

    private fun handleFoundDevice(scanResult: ScanResult, scannedDeviceId: String, manufacturerDataDecoder: ManufacturerDataDecoder) {
        val deviceName = scanResult.device.name

        // The !! throws for a device that reports no name; the catch around processScanResult logs
        // that exception, and the scan continues.
        if (scannedDevices.containsDeviceName(deviceName!!)) {
            // The name is already cached, so only a connect attempt is made, through the
            // once-per-scan guard.
            addFoundDevice(scannedDeviceId)
        } else {
            // First sighting: cache the device, then register it and record its model.
            addScannedDevice(scanResult, manufacturerDataDecoder)
            updateDeviceData(scannedDeviceId, manufacturerDataDecoder)
        }
    }

    // endregion

    // region Scanner

    private fun shouldRescan(): Boolean {
        // Only diffusers whose model is the car model count here.
        val carDiffusers = repository.getDiffusers().filter { it.diffuserModel == DiffuserModel.PURA_CAR_PRO }
        // More tracked IDs than registered car diffusers means some are not registered yet:
        // tracked [a, b] with only a registered gives 2 > 1, so a rescan follows.
        if (diffuserIds.count() > carDiffusers.count()) {
            return true
        }
        // Even with equal counts, a tracked ID that is missing from the repository forces a
        // rescan.
        return if (carDiffusers.map { it.id }.containsAll(diffuserIds)) {
            // Rescan while at least one car diffuser is neither connecting nor connected
            !carDiffusers.all { it.isConnectedToBle || it.bleConnectivityFlow.value is BLEDeviceConnectivityState.Connected }
        } else {
            true
        }
    }

    private fun rescheduleScan() {
        restartScanRepeater()
    }

    fun onDiffusersAdded(newDiffuserIds: List<String>) {
        // One restart is attempted per new ID; restartScanRepeater does nothing while the
        // auto-reconnect scan task runs or when no active repeater job exists.
        newDiffuserIds.forEach { rescheduleScan() }
    }

    fun onDiffusersRemoved(removedDiffusersIds: List<String>) {
        removedDiffusersIds.forEach { removeDiffuser(it) }
    }

    private fun processScanResult(scanResult: ScanResult) {
        // The device address, converted with toInternalId, gives the form of ID that diffuserIds
        // holds.
        val scannedDeviceId = scanResult.device.address!!.toInternalId()

        // Only accept Diffuser IDs from the set that holds the ones linked with the car
        if (diffuserIds.contains(scannedDeviceId)) {
            val scanRecord = scanResult.scanRecord
            // Results without a scan record carry no advertising data to decode and are dropped.
            if (scanRecord != null) {
                val manufacturerDataDecoder = AdvertisingPackageParser.parseAdvertisingPackage(scanRecord)
                handleFoundDevice(scanResult, scannedDeviceId, manufacturerDataDecoder)
            }
        }
    }

    private fun registerBluetoothReceiver() {
        // Register for broadcasts on BluetoothAdapter state change
        val filter = IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED)
        application.registerReceiver(bluetoothStateReceiver, filter)

        // If Bluetooth is already off at creation, the turning-off handling runs at once, since no
        // broadcast will report that state.
        if (!application.isBluetoothEnabled) {
            handleBluetoothTurningOff()
        }
    }

    private val bluetoothStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> {
                        // Acts only when no repeater loop is alive, so repeated ON broadcasts do
                        // not start a second loop.
                        if (scanRepeaterJob?.isActive != true) {
                            if (scanJob?.isActive == true) {
                                // A leftover scan task would make scanForAutoReconnect skip its
                                // immediate scan, because it refuses to launch while that task key
                                // is running.
                                stopAllScanning()
                            }
                            startScanRepeater()
                        }
                    }

                    BluetoothAdapter.STATE_TURNING_OFF -> handleBluetoothTurningOff()
                    else -> Unit
                }
            }
        }
    }

    init {
        // This block follows the bluetoothStateReceiver property because Kotlin runs initializers
        // in declaration order; placed earlier, the receiver would still be null when registered.
        registerBluetoothReceiver()
    }

    fun updateDiffusers(carDiffuserIds: List<String>) {
        // Set differences against the old list: old [a, b] and new [b, c] give added {c} and
        // removed {a}.
        val newDiffuserIds = carDiffuserIds.toSet() subtract diffuserIds.toSet()
        val removedDiffuserIds = diffuserIds.toSet() subtract carDiffuserIds.toSet()

        // The list is assigned before the callbacks, so restarted scans and removals already see
        // the new IDs.
        diffuserIds = carDiffuserIds

        onDiffusersAdded(newDiffuserIds.toList())
        onDiffusersRemoved(removedDiffuserIds.toList())
    }

    fun scanForAutoReconnect(scanDurationInMillis: Long) {
        val permissionError = application.checkBLEPermissions()

        // Only one auto-reconnect scan runs at a time, because the task-manager key serves as a
        // lock; missing permissions skip the scan without logging.
        if (permissionError == BLEConnectivityErrorState.NONE && !taskManager.isRunning("com.daldevio.android.call_type.scan_for_auto_reconnect")) {
            scanJob = taskManager.launch("com.daldevio.android.call_type.scan_for_auto_reconnect", LocalDispatchers.IO) {
                try {
                    // Reset for each scan, so the once-per-scan connect guard in addFoundDevice
                    // starts fresh.
                    foundDeviceIds = emptyList()

                    // Scan timeout for auto reconnected named scanJob
                    withTimeout(scanDurationInMillis) {
                        // withTimeout cancels the collection after scanDurationInMillis; the catch
                        // below treats that exception as the normal end of a scan.
                        BLEScanner.Builder(application)
                            .apply {
                                // Only advertisements carrying this service UUID reach the results
                                // flow.
                                setFilters(
                                    listOf(
                                        ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString("effc7a09-9889-44b0-a80b-1ee079591945")).build(),
                                    ),
                                )
                                // Balanced mode reports every matching advertisement, so repeat
                                // sightings reach the connect-only path.
                                setScanSettings(
                                    ScanSettings.Builder()
                                        .setScanMode(ScanSettings.SCAN_MODE_BALANCED)
                                        .setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                                        .build(),
                                )
                                setScanCallbackType(ScanCallbackType.AUTO_SCAN_ONBOARDED_CAR_PRO_DIFFUSERS)
                            }
                            .build()
                            .results
                            .collect { scanResponse ->
                                when (scanResponse) {
                                    is BLEScanner.ScanResponse.Success -> {
                                        try {
                                            // A failure on one result is logged, and collection
                                            // goes on with the next result.
                                            processScanResult(scanResponse.scanResult)
                                        } catch (e: Exception) {
                                            Timber.e(this@CarAutoConnectViewModel, "Error while processing scan result from auto-reconnect scan.", e)
                                        }
                                    }

                                    is BLEScanner.ScanResponse.Error -> {}
                                }
                            }
                    }
                } catch (e: TimeoutCancellationException) {
                    // The scan duration has elapsed
                }
            }
        }
    }

    fun stopAllScanning() {
        scanJob.let { scanJob ->
            if (scanJob?.isActive == true) {
                scanJob.cancel()
            }
            // The field is cleared even when the job had already finished.
            this.scanJob = null
        }
        scanRepeaterJob?.let { scanRepeaterJob ->
            if (scanRepeaterJob.isActive) {
                scanRepeaterJob.cancel()
            }
        }
        scanRepeaterJob = null
        // Clearing the flag also ends the repeater loop at its next condition check.
        active = false
        // All task-manager jobs are then disposed with a 250 ms grace period.
        taskManager.disposeAllGracefully(250L)
    }

    fun resetState() {
        stopAllScanning()
        repository.clear(viewModelScope)

        // With no tracked IDs, a later startScanRepeater launches no scans until updateDiffusers
        // supplies IDs again.
        diffuserIds = emptyList()
        synchronized(this) {
            scannedDevices = emptyList()
        }
        foundDeviceIds = emptyList()
    }

    private fun restartScanRepeater() {
        // Restarts happen only between scans; during a scan nothing changes, and the running loop
        // picks up new IDs on its next pass.
        if (!taskManager.isRunning("com.daldevio.android.call_type.scan_for_auto_reconnect")) {
            scanRepeaterJob?.let { scanRepeaterJob ->
                if (scanRepeaterJob.isActive) {
                    // Cancelling marks the job inactive at once, which lets startScanRepeater
                    // launch a fresh loop and run an immediate scan.
                    scanRepeaterJob.cancel("Cancel scan repeater job to the start scan immediately (restart the scan repeater job)")
                    startScanRepeater()
                }
            }
        }
    }

    fun startScanRepeater() {
        active = true

        val remoteAutoConnectScanDuration = FeatureFlags.Remote.autoConnectScanIntervals
        // The remote flag values are in seconds: a 10 s scan and a 20 s pause give scanInterval
        // 10000 ms, pauseBetweenScans 20000 ms and firstDelay 30000 ms.
        val scanInterval = TimeUnit.SECONDS.toMillis(remoteAutoConnectScanDuration.scanDuration)
        val pauseBetweenScans = TimeUnit.SECONDS.toMillis(remoteAutoConnectScanDuration.pauseBetweenScannings)
        // Waiting for the scan time plus the pause after a scan starts leaves one full pause
        // between the end of that scan and the start of the next.
        val firstDelay = scanInterval + pauseBetweenScans

        val permissionError = application.checkBLEPermissions()

        if (permissionError == BLEConnectivityErrorState.NONE) {
            // The immediate scan needs tracked IDs, but the loop below starts anyway and waits for
            // them.
            if (diffuserIds.isNotEmpty()) {
                Timber.d(this@CarAutoConnectViewModel, "Gonna try Start BLE scanning for Car Pro auto-reconnect. Intervals[scan: $scanInterval, pause: $pauseBetweenScans]")
                scanForAutoReconnect(scanInterval)
            }
        } else {
            Timber.d(this@CarAutoConnectViewModel, "Cannot start BLE scan for auto connect. There is a Bluetooth error: [$permissionError]")
        }

        // A loop that is still alive is reused rather than duplicated.
        if (scanRepeaterJob == null || scanRepeaterJob?.isActive == false) {
            scanRepeaterJob = taskManager.launch(dispatcher = LocalDispatchers.IO) {
                delay(firstDelay)

                while (active) {
                    val carDiffusersForAutoReconnect = shouldRescan()

                    if (diffuserIds.isNotEmpty() && carDiffusersForAutoReconnect) {
                        // scanForAutoReconnect launches its own task and returns at once, so this
                        // delay covers the scan and the pause after it.
                        scanForAutoReconnect(scanInterval)
                        delay(firstDelay)
                    } else {
                        // When there is nothing to scan for, the loop checks again after one
                        // pause.
                        delay(pauseBetweenScans)
                    }
                }
            }
        }
    }

    // endregion
}
