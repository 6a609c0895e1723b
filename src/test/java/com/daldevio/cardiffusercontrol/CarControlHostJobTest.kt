package com.daldevio.cardiffusercontrol

import android.Manifest
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.usersession.UserSessionScope
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.idle
import standin.launchSignedInMain
import standin.server.State
import standin.waitFor

/**
 * Opening a car of the account from the main screen shows its control screen, which connects to the car over BLE and shows its
 * fragrance, its fan level and the battery level it reports; the connect event tells the server the battery level the car has.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarControlHostJobTest {

    private val car = CarDiffuser().apply { cartridgeCode = "LAV"; cartridgeId = "R-7"; batteryLevel = 71 }

    @After
    fun stop() = stopKoin()

    @Test
    fun theControlScreenConnectsAndShowsTheCar() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, car)
        // The main screen's start pauses the frame clock; the looper is then run in bounded slices only (idle()).
        val (main, _) = launchSignedInMain("car-control")
        val carId = car.address.replace(":", "")
        runBlocking {
            UserSessionScope.getOrCreateScope().get<CarDiffuserRepository>().onboardCarDiffuser(
                OnboardCarDiffuser("27", carId, car.firmware, car.hardware, "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", car.serialNumber),
            )
        }

        main.openCarDiffuserControl(carId, "27", null)
        main.waitFor(main.getString(com.daldevio.base.R.string.car_diffuser_connected))
        main.waitFor("Lavender Fields")
        main.waitFor("Subtle")
        // The connect event tells the server the battery level the car reported on connecting.
        val stored = State.userByUid(State.owners.getValue(carId))!!.devices.getValue(carId)
        val logged = System.currentTimeMillis() + 20_000
        while (stored.get("batteryRemaining")?.asInt != 71 && System.currentTimeMillis() < logged) main.idle()
        assertEquals(71, stored.get("batteryRemaining")?.asInt)
        // The car reports a new battery level once the screen listens to it (Battery Level characteristic).
        val batteryLevel = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb")
        val end = System.currentTimeMillis() + 10_000
        while (!car.isSubscribed(batteryLevel) && System.currentTimeMillis() < end) main.idle()
        car.batteryLevel = 57
        main.idle()

        assertTrue(main.supportFragmentManager.fragments.toString(), main.supportFragmentManager.fragments.last() is DiffuserControlCarFragment)
        val controller = UserSessionScope.getOrCreateScope().get<CarConnectionsManager>().getOrCreateCarConnectionManager(carId)
        assertTrue(controller.isConnectedToBLEDevice())
        assertEquals(57, controller.diffuserBatteryDetailsData.value?.level)
    }
}
