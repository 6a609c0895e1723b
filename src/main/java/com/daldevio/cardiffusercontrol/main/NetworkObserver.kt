/*
 * Wraps the controller's observeNetworkConnectionState as a no-argument function, calling it again
 * on each invoke.
 */
package com.daldevio.cardiffusercontrol.main

import com.daldevio.cardiffusercontrol.CarDiffuserController

class NetworkObserver(private val controller: CarDiffuserController) : Function0<Unit> {
    override operator fun invoke() {
        controller.observeNetworkConnectionState()
    }
}
