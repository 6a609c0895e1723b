/*
 * Keeps one CarDiffuserController per diffuser id in a concurrent map, building each one through
 * Koin with the id as parameter the first time it is requested. Disconnect removes an entry only
 * after the controller's delayed disconnect completes, then disposes its tasks and closes that
 * id's diffuser scope. Reconnect and isIdle act only on ids already in the map and judge activity
 * from the controller's BLE state. Shutdown disconnects every controller and empties the map.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.utility.BleDiffuserScopeManager
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import org.koin.core.component.KoinComponent
import org.koin.core.parameter.parametersOf

class CarConnectionsManager: DeviceManager, KoinComponent, Loggable {
    override val domain = Domain.CARDIFFUSERCONTROL
    override val fileName = "CarConnectionsManagerImpl"

    private val controllers = ConcurrentHashMap<String, CarDiffuserController>()

    override fun shutdown(coroutineScope: CoroutineScope) {
        // The copy lets the launched coroutine keep working on these controllers after
        // controllers.clear() below has emptied the map.
        val snapshot = controllers.values.toList()
        // First, disconnect all controllers
        snapshot.forEach { controller ->
            controller.disconnectAndClear()
        }

        // Then, asynchronously wait for each controller to disconnect before disposing it
        coroutineScope.launch(LocalDispatchers.IO) {
            // The 5-second limit covers the whole loop, so if it expires, the controllers not yet
            // reached are not disposed here.
            withTimeoutOrNull(5_000) {
                snapshot.forEach { controller ->
                    controller.bleConnectivityFlow
                        .filter { it is BLEDeviceConnectivityState.Disconnected || it is BLEDeviceConnectivityState.Error }
                        .first()
                    controller.disposeAllTasks()
                }
            }
            delay(100)
        }
        // These run as soon as launch returns, without waiting for the coroutine to finish.
        BleDiffuserScopeManager.closeAllDiffuserScopes()
        controllers.clear()
        Logger.d(this, "Removed all car controllers with scopes.")
    }

    override fun getControllers(): List<CarDiffuserController> = controllers.values.toList()


    /**
     * An unknown id does nothing, and a known entry stays in the map until the delayed disconnect
     * calls onComplete.
     */
    override fun disconnect(diffuserId: String) {
        controllers[diffuserId]?.let { c ->
            c.disconnectWithDelay(
                onComplete = { removeController(c, this, diffuserId) },
                onlyDisconnectIfConnected = c.isConnectedToBle()
            )
        }
    }

    private companion object {

        private fun removeController(c: CarDiffuserController, cm: CarConnectionsManager, diffuserId: String) {
            c.disposeAllTasks()
            cm.controllers.remove(diffuserId)
            BleDiffuserScopeManager.closeDiffuserScope(diffuserId)
        }
    }

    override fun getOrCreateController(diffuserId: String): CarDiffuserController {
        return controllers.getOrPut(diffuserId) {
            val controller = getKoin().get<CarDiffuserController> { parametersOf(diffuserId) }
            controller.setMacAddressValue(macFromId(diffuserId))
            controller
        }
    }

    /**
     * An id with no controller reports false.
     */
    override fun isIdle(diffuserId: String): Boolean =
        controllers[diffuserId]?.let { c -> !c.isActive() } ?: false

    /**
     * Runs only for an existing controller that is neither connecting nor connected, and restores
     * its MAC and observers before connecting to that stored MAC.
     */
    override fun reconnect(diffuserId: String) {
        controllers[diffuserId]?.let { c ->
            if (!c.isActive()) {
                c.setMacAddressValue(macFromId(diffuserId))
                c.observeCarDiffuser(diffuserId)
                c.startObservers()
                c.connectToDiffuser(c.getMacAddress())
            }
        }
    }


    /**
     * Error and Disconnected states count as inactive when isConnectedToBle is false.
     */
    fun CarDiffuserController.isActive(): Boolean =
        isConnectedToBle() || bleConnectivityFlow.value is BLEDeviceConnectivityState.Connecting || bleConnectivityFlow.value is BLEDeviceConnectivityState.Connected

}
