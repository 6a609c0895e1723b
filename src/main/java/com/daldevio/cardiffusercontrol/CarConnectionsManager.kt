package com.daldevio.cardiffusercontrol

import kotlinx.coroutines.CoroutineScope

/**
 * Manages the controllers of the car diffuser connections
 */
interface CarConnectionsManager {
    /**
     * Gets or creates the appropriate `CarDiffuserController` for a diffuser
     *
     * @param diffuserId String id of diffuser to manage
     * @return `CarDiffuserController` object managing the diffuser
     */
    fun getOrCreateCarConnectionManager(diffuserId: String): CarDiffuserController

    fun tryConnectAndObserve(diffuserId: String)

    fun getAllCarDiffuserControllers(): List<CarDiffuserController>

    /**
     * Unlike removeCarController, removing all controllers needs a CoroutineScope from the caller.
     */
    fun removeAllCarControllers(coroutineScope: CoroutineScope)

    fun removeCarController(diffuserId: String)

    fun isDiffuserDisconnected(diffuserId: String): Boolean
}
