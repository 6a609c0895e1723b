/*
 * Keeps one diffuser controller per diffuser id for the user session. Each controller is created
 * through Koin on first request and reused afterward. tryConnectAndObserve starts observations and
 * a connection only for a registered controller that is neither connected nor connecting. Single
 * removal waits for the disconnect callback, then cleans the controller, drops it from the map and
 * closes that diffuser's scope. Bulk removal starts all disconnects and waits for them in a
 * launched coroutine, but clears the map and closes every scope right away.
 */
package com.daldevio.cardiffusercontrol

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.utility.BleDiffuserScopeManager
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.baseui.utility.joinFirstTwoParts
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import org.koin.core.Koin
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf
import timber.log.Timber

@Suppress("unused")
@Scoped(binds = [CarConnectionsManager::class])
@Scope(name = "userSession")
class CarConnectionsManagerImpl : CarConnectionsManager, KoinComponent, Loggable {
    override val domain: Domain = Domain.CARDIFFUSERCONTROL
    override val fileName: String = "CarConnectionsManagerImpl"

    // One controller per diffuser id, so the same controller instance is reused for a device
    private val carControllers = ConcurrentHashMap<String, CarDiffuserController>()

    /**
     * A controller counts as busy if any of these three checks holds, so the callers skip
     * reconnecting it or do not report it as disconnected.
     */
    private fun isDiffuserConnectedOrConnecting(carControlVM: CarDiffuserController): Boolean =
        carControlVM.isConnectedToBLEDevice() ||
                carControlVM.diffuserConnectionState.value is BLEDeviceConnectivityState.Connecting ||
                carControlVM.diffuserConnectionState.value is BLEDeviceConnectivityState.Connected

    override fun getAllCarDiffuserControllers(): List<CarDiffuserController> {
        return carControllers.values.toList()
    }

    /**
     * The get and putIfAbsent pair handles a race: if another thread inserts first, the controller
     * built here is discarded and the stored one is returned, so each id maps to a single
     * instance.
     */
    override fun getOrCreateCarConnectionManager(diffuserId: String): CarDiffuserController {
        var diffuserController = carControllers[diffuserId]

        if (diffuserController == null) {
            val koinScope = getKoin().scopeRegistry.rootScope
            diffuserController = koinScope.get<CarDiffuserController> { parametersOf(diffuserId) }
            diffuserController.diffuserMACAddress = diffuserId.joinFirstTwoParts()
            val existing = carControllers.putIfAbsent(diffuserId, diffuserController)
            if (existing != null) diffuserController = existing
        }

        return diffuserController
    }

    /**
     * An id with no controller returns false, so an unknown diffuser is never reported as
     * disconnected.
     */
    override fun isDiffuserDisconnected(diffuserId: String): Boolean {
        val carController = carControllers[diffuserId]
        return if (carController != null) {
            !isDiffuserConnectedOrConnecting(carControlVM = carController)
        } else {
            false
        }
    }

    override fun removeAllCarControllers(coroutineScope: CoroutineScope) {
        // The snapshot lets the launched coroutine still reach the controllers after
        // carControllers.clear() below empties the map.
        val carControllersList = carControllers.values.toList()

        // Start disconnects
        carControllersList.forEach { it.disconnectFromDiffuser() }

        // Use a coroutine to await disconnection of all
        coroutineScope.launch(LocalDispatchers.IO) {
            // Controllers are awaited one after another under a single shared 5-second budget. If
            // it runs out, withTimeout cancels the coroutine, so the remaining controllers are not
            // cleaned and the grace delay is skipped.
            withTimeout(5000L) {
                carControllersList.forEach { controller ->
                    controller.diffuserConnectionState.filter {
                        it is BLEDeviceConnectivityState.Disconnected || it is BLEDeviceConnectivityState.Error
                    }.first()

                    // clean controller
                    controller.clean()
                }
            }
            delay(100L) // extra 100ms grace period
        }

        // close all the diffuser scopes directly
        BleDiffuserScopeManager.closeAllDiffuserScopes()
        carControllers.clear()
        Timber.d(this, "Removed all car controllers with scopes.")
    }

    override fun removeCarController(diffuserId: String) {
        val carController = carControllers[diffuserId]
        if (carController != null) {
            // The state is read before disconnecting because the disconnect itself changes it.
            val wasConnected = carController.isConnectedToBLEDevice()

            // Cleaning, removing the map entry and closing the scope happen only inside
            // onDisconnected.
            carController.disconnectFromDiffuserBlocking(
                onDisconnected = {
                    // clean carController
                    carController.clean()

                    carControllers.remove(diffuserId)

                    // close the diffuser scope
                    BleDiffuserScopeManager.closeDiffuserScope(diffuserId)
                },
                wasConnectedBeforeDisconnecting = wasConnected
            )
        }
    }

    override fun tryConnectAndObserve(diffuserId: String) {
        val existingController = carControllers[diffuserId]
        // Ids without a registered controller are ignored, so getOrCreateCarConnectionManager must
        // run first.
        existingController?.let { carVM ->
            if (!isDiffuserConnectedOrConnecting(carControlVM = carVM)) {
                // The MAC address is re-derived from the id, and both observations are started
                // before connect is called with that address.
                carVM.diffuserMACAddress = diffuserId.joinFirstTwoParts()

                // Observe characteristics for the diffuser
                carVM.starCarDiffuserObservation(diffuserId)
                carVM.startAllObservations()
                carVM.connect(carVM.diffuserMACAddress)
            }
        }
    }
}
