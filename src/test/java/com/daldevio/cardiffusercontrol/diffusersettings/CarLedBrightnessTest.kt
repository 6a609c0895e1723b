/*
 * Connects a car through connectedCarController and sends the HIGH brightness modifier through the
 * controller. It then polls the car until its LED brightness is 10 and checks that the
 * controller's brightness state reads 10f.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import com.daldevio.cardiffusercontrol.connectedCarController
import android.app.Application
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.services.SetLEDBrightnessCommandInfo
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser

/** The LED brightness screen's action: the controller sets the car's light level over Bluetooth. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarLedBrightnessTest {

    private val car = CarDiffuser()

    /**
     * Needed because connectedCarController starts Koin, and the next test's startKoin would
     * otherwise throw.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun brightnessIsSetOnTheCar() = runBlocking {
        val (controller, manager) = connectedCarController(car)

        // The cast needs the manager to be Connected, which connectedCarController has already
        // asserted.
        controller.executeSetLEDBrightnessCommand(
            manager.carDiffuserConnectivityState.value as BLEDeviceConnectivityState.Connected,
            SetLEDBrightnessCommandInfo.Modifier.HIGH,
        )

        // Polls every 20 ms without idling the looper and throws TimeoutCancellationException
        // after 5 seconds.
        withTimeout(5_000) { while (car.ledBrightness != 10) delay(20) }
        assertEquals(10f, controller.diffuserLEDBrightness.value)
    }
}
