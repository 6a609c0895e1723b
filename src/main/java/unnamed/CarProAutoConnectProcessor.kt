/*
 * Scan callback that connects onboarded scanned devices whose encoded id is in targetDeviceIds,
 * while a user is signed in. The first sighting of a device triggers a connect and records its raw
 * id in attemptedDevices. Any later sighting is treated as an error: the encoded id goes into
 * errorDeviceIds once, and the manager forgets it if registered. isEnabled gates scanning on
 * having targets and unconnected Car Pro controllers, and clearErrors resets only errorDeviceIds.
 */
package unnamed

import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.UserManager
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import org.koin.core.component.KoinComponent
import timber.log.Timber

class CarProAutoConnectProcessor : ScanCallback, Loggable, KoinComponent {
    override val domain: Domain
        get() = Domain.AUTODETECT
    override val fileName: String
        get() = "CarProAutoConnectProcessor"
    override val connectionType: ConnectionType
        get() = ConnectionType.CAR_PRO_AUTO_CONNECT
    /**
     * Resolved from the user scope on first access, so nothing is injected when the processor is
     * constructed.
     */
    private val managerLazy = UserManager.userScope.inject<DeviceManager>()
    private val manager: DeviceManager get() = managerLazy.value
    var targetDeviceIds: List<String> = emptyList()
    /**
     * Holds raw scanned ids, whereas targetDeviceIds and errorDeviceIds are compared against
     * DeviceIdentifiers.encode output.
     */
    var attemptedDevices = mutableSetOf<String>()
    var errorDeviceIds = mutableSetOf<String>()
    override fun onScanError(error: Exception) {
        Timber.e(this, "Scan error in CarProAutoConnectProcessor", error)
    }

    override fun onScanStart() {
    }

    override fun onDevicesScanned(
        onboarded: List<ScannedDevice>,
        nonOnboarded: List<ScannedDevice>,
    ) {
        // Only onboarded devices are considered, matched by encoded id, so nonOnboarded results
        // are ignored.
        onboarded.filter { targetDeviceIds.contains(DeviceIdentifiers.encode(it.id)) }
            .forEach(::processDevice)
    }

    override fun refreshDevices() {
        if (!UserManager.isUserSignedIn()) return
        manager.controllers.forEach { device ->
            device.connectWithTimeout(
                timeOutInMs = 2000L,
                isDeviceOnline = device.isConnectedToBle()
            )
        }
    }

    override fun clearErrors() {
        errorDeviceIds.clear()
    }

    override fun onBleError(errorType: BLEConnectivityErrorState) {
    }

    override fun isEnabled(): Boolean {
        if (!UserManager.isUserSignedIn()) return false
        return targetDeviceIds.isNotEmpty() && hasUnconnectedDevices()
    }

    fun connectDevice(device: ScannedDevice) {
        if (!UserManager.isUserSignedIn()) return
        // The controller is looked up by encoded id and its model is set before the connect call,
        // both from the scan result.
        val rc = manager.getController(DeviceIdentifiers.encode(device.id))
        rc.setDiffuserModelRemote(device.model)
        rc.connectWithTimeout(
            timeOutInMs = 2000L,
            isDeviceOnline = rc.isConnectedToBle()
        )
    }

    // True while a targeted Car Pro is missing or not yet connected over BLE.
    fun hasUnconnectedDevices(): Boolean {
        if (!UserManager.isUserSignedIn()) return false
        val deviceIds = manager.controllers.filter { it.diffuserModel == DiffuserModel.PURA_CAR_PRO }
        // Fewer Car Pro controllers than targets means some target is missing, e.g. 3 targets and
        // 2 controllers returns true at once.
        if (targetDeviceIds.size > deviceIds.size) return true
        val connectedDevices = deviceIds.map { it.deviceIdentifier }
        if (connectedDevices.containsAll(targetDeviceIds)) {
            // This checks every Car Pro controller, not only the targeted ones, and needs both the
            // direct BLE check and the connectivity flow to report not connected.
            return deviceIds.any { rc ->
                !rc.isConnectedToBle() && rc.bleConnectivityFlow.value !is BLEDeviceConnectivityState.Connected
            }
        } else {
            return true
        }
    }

    fun processDevice(device: ScannedDevice) {
        // Each device gets one connect attempt; every later sighting goes to the error path
        // instead of reconnecting.
        if (attemptedDevices.contains(device.id)) {
            handleDeviceError(DeviceIdentifiers.encode(device.id))
        } else {
            connectDevice(device)
            attemptedDevices.add(device.id)
        }
    }

    fun handleDeviceError(id: String) {
        if (!UserManager.isUserSignedIn()) return
        // Deduplicates so forget runs at most once per id until clearErrors empties the set.
        if (errorDeviceIds.contains(id)) {
            return
        }
        errorDeviceIds.add(id)
        if (manager.isRegistered(id)) {
            manager.forget(id)
        }
    }
}
