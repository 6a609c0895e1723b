/*
 * Drives automatic reconnection of onboarded Car Pro diffusers from BLE scan results. Each scan
 * batch is narrowed to onboarded diffusers whose colon-stripped MAC appears in the id list set by
 * updateCarProOnboardedDiffuserIds. The first sighting of a MAC creates a controller and connects,
 * while later sightings retry at most once per scan through the connection manager. State lives in
 * two sets: scanned MACs with colons, and colon-stripped ids already attempted since the last
 * onScanningStarted. isEnabled reports work only while some onboarded id lacks a connected
 * controller, and clean resets all three fields but leaves the manager's controllers in place.
 */
package com.daldevio.autodetect.scaning.processors

import com.daldevio.autodetect.entity.ScannedBleDiffuserEntity
import com.daldevio.autodetect.entity.exception.BluetoothException
import com.daldevio.base.entities.BLEConnectivityErrorState
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.logging.e
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.joinFirstTwoParts
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.usersession.UserSessionScope

import timber.log.Timber

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import org.koin.core.component.KoinComponent

@Scope(name = "userSession")
@Scoped(binds = [BleScanProcessor::class])
class CarProAutoConnectProcessor : BleScanProcessor, Loggable, KoinComponent {
    override val domain: Domain = Domain.AUTODETECT
    override val fileName: String = "CarProAutoConnectProcessor"
    override val type: BleScanProcessorType = BleScanProcessorType.CAR_PRO_AUTO_CONNECT

    /**
     * Resolved lazily on first use from the user session scope, which is created if it does not
     * exist yet.
     */
    private val carConnectionManager: CarConnectionsManager by UserSessionScope.getOrCreateScope().inject()

    private var onboardedCarProDiffuserIds: List<String> = emptyList()

    // MAC addresses of onboarded diffusers already seen in a scan
    private val scannedOnboardedDiffuserMACs: MutableSet<String> = mutableSetOf()

    /**
     * Colon-stripped ids that already got a reconnect attempt during the current scan; cleared
     * when a scan starts.
     */
    private val lastScanAlreadyScannedDiffusersIds: MutableSet<String> = mutableSetOf()

    override fun processScanResults(
        onboarded: List<ScannedBleDiffuserEntity>,
        nonOnboarded: List<ScannedBleDiffuserEntity>
    ) {
        // Non-onboarded results are ignored, and the id list holds colon-stripped MACs, so each
        // scanned address is stripped before matching.
        onboarded.filter { diffuser ->
            onboardedCarProDiffuserIds.contains(
                diffuser.diffuserBleMacAddress.removeColons()
            )
        }.forEach { diffuser ->
            processScanResult(diffuser)
        }
    }

    override val isEnabled: Boolean get() {
        // An empty id list disables the processor without consulting any controller.
        return onboardedCarProDiffuserIds.isNotEmpty() && isSomeCarProDiffuserDisconnected()
    }

    override fun clean() {
        scannedOnboardedDiffuserMACs.clear()
        lastScanAlreadyScannedDiffusersIds.clear()
        // Controllers held by carConnectionManager are not removed here.
        onboardedCarProDiffuserIds = emptyList()
    }

    override fun onBluetoothIssue(errorType: BLEConnectivityErrorState) {
        // No-op
    }

    override fun onBluetoothTurningOff() {
        carConnectionManager.getAllCarDiffuserControllers().forEach { controller ->
            controller.disconnectFromDiffuserBlocking(
                2000L,
                wasConnectedBeforeDisconnecting = controller.isConnectedToBLEDevice(),
            )
        }
    }

    override fun onScanError(exception: BluetoothException) {
        Timber.e(this, "Scan error in CarProAutoConnectProcessor", exception)
    }

    override fun onScanningStarted() {
        // Allow each known device one reconnect attempt per scan
        lastScanAlreadyScannedDiffusersIds.clear()
    }

    override fun onScanningStopped() {
        // No-op
    }

    fun updateCarProOnboardedDiffuserIds(ids: List<String>) {
        // Ids present in the old list but absent from the new one, e.g. old [A, B] and new [B, C]
        // give [A]; duplicates collapse through the set difference.
        val removedIds = (onboardedCarProDiffuserIds.toSet() - ids.toSet()).toList()
        onboardedCarProDiffuserIds = ids
        Timber.d(this, "Onboarded Car Pro Diffuser Ids: $ids")
        handleRemovedDiffusers(removedIds)
    }

    private fun processScanResult(diffuser: ScannedBleDiffuserEntity) {
        // The set stores MACs with colons, so this lookup uses the raw address while the manager
        // calls use the stripped id.
        if (scannedOnboardedDiffuserMACs.contains(diffuser.diffuserBleMacAddress)) {
            tryReconnectToDevice(diffuser.diffuserBleMacAddress.removeColons())
            return
        }

        connectToDevice(diffuser)
        // Marked only after connecting, so every later sighting goes through the once-per-scan
        // retry path instead.
        scannedOnboardedDiffuserMACs.add(diffuser.diffuserBleMacAddress)
    }

    private fun tryReconnectToDevice(diffuserId: String) {
        if (!lastScanAlreadyScannedDiffusersIds.contains(diffuserId)) {
            // Attempt at most once per scan cycle
            lastScanAlreadyScannedDiffusersIds.add(diffuserId)
            if (carConnectionManager.isDiffuserDisconnected(diffuserId)) {
                carConnectionManager.tryConnectAndObserve(diffuserId)
            }
        }
    }

    // Drop controllers of diffusers that are no longer onboarded
    private fun handleRemovedDiffusers(removedIds: List<String>) {
        removedIds.forEach { diffuserId ->
            carConnectionManager.removeCarController(diffuserId)

            // The set is keyed by MAC form, so the id is converted with joinFirstTwoParts before
            // removal.
            scannedOnboardedDiffuserMACs.remove(diffuserId.joinFirstTwoParts())
        }
    }

    // Create a controller for the diffuser and try to connect to it
    private fun connectToDevice(diffuser: ScannedBleDiffuserEntity) {
        carConnectionManager.getOrCreateCarConnectionManager(
            diffuserId = diffuser.diffuserBleMacAddress.removeColons()
        ).diffuserModel = diffuser.diffuserModel
        carConnectionManager.tryConnectAndObserve(diffuser.diffuserBleMacAddress.removeColons())
    }

    // Check if any of the car pro diffusers is disconnected
    private fun isSomeCarProDiffuserDisconnected(): Boolean {
        val carPros = carConnectionManager.getAllCarDiffuserControllers().filter { it.diffuserModel == DiffuserModel.PURA_CAR_PRO }
        // More onboarded ids than Car Pro controllers, e.g. 2 ids and 1 controller, means some
        // diffuser has no controller yet.
        if (onboardedCarProDiffuserIds.size > carPros.size) {
            return true
        } else if (!carPros.map { it.getDiffuserId() }.containsAll(onboardedCarProDiffuserIds)) {
            return true
        }

        // When controllers cover every id, this is true only if one of them neither reports a BLE
        // connection nor is in the Connected state; with no ids and no controllers the result is
        // false.
        return !carPros.all { it.isConnectedToBLEDevice() || it.diffuserConnectionState.value is BLEDeviceConnectivityState.Connected }
                && carPros.isNotEmpty()
    }
}
