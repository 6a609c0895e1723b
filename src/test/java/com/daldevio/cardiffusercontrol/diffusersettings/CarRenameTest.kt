/*
 * Sends a name to a car connected through connectedCarController. It then polls the car's nickname
 * every 20 ms, for up to 5 seconds, until it equals the sent name. No controller state is checked.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import com.daldevio.cardiffusercontrol.connectedCarController
import android.app.Application
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser

/** The name screen's save: the controller writes the new name to the car over Bluetooth. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarRenameTest {

    private val car = CarDiffuser()

    /**
     * Stops the Koin context that connectedCarController started.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun theNewNameReachesTheCar() = runBlocking {
        val (controller, manager) = connectedCarController(car)

        controller.executeSetDiffuserNameCommand(
            manager.carDiffuserConnectivityState.value as BLEDeviceConnectivityState.Connected,
            "Road Trip",
        )

        // This wait is the test's only check: withTimeout throws TimeoutCancellationException if
        // the name never reaches the car.
        withTimeout(5_000) { while (car.nickname != "Road Trip") delay(20) }
    }
}
