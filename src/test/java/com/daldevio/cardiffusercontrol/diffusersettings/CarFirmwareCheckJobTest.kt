/*
 * Drives a car controller directly, with no screens, through connecting and the firmware update
 * check. The test signs up with an office diffuser claimed and onboards the car into the session's
 * car repository. The controller then starts its observations, connects, and waits until its
 * details hold the car's firmware. Only after that does it run the check and wait for the
 * up-to-date flag.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import android.Manifest
import android.os.Looper
import com.daldevio.android.StartRunner
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.signUpAndClaimOfficeDiffuser

/** The diffuser info screen's update check: the server has no newer firmware, so the screen says the car is up to date. */
@RunWith(StartRunner::class)
class CarFirmwareCheckJobTest {

    private val car = CarDiffuser()

    @After
    fun stop() = stopKoin()

    @Test
    fun aCarOnTheLatestFirmwareIsUpToDate() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, car)
        // Sign-up happens first, and the session scope is read only after it.
        signUpAndClaimOfficeDiffuser("car-firmware")
        // The car id is the MAC address with its colons removed, the same form used for the
        // onboarding record and the controller.
        val carId = car.address.replace(":", "")
        UserSessionScope.getOrCreateScope().get<CarDiffuserRepository>().onboardCarDiffuser(
            OnboardCarDiffuser("1", carId, car.firmware, car.hardware, "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", car.serialNumber),
        )
        val controller = CarDiffuserController(app, carId).apply {
            diffuserMACAddress = car.address
            diffuserModel = DiffuserModel.PURA_CAR_PRO
        }
        controller.startAllObservations()
        controller.connectToDiffuser(car.address, true)
        // Waiting until the details hold the car's firmware means the connection has read the car.
        // The cast below depends on the state being Connected by then.
        waitFor { controller.diffuserDetailsData.value.fw == car.firmware }

        // Casts the current state. Any state other than Connected throws ClassCastException here.
        controller.checkForFirmwareUpdate(controller.diffuserConnectionState.value as BLEDeviceConnectivityState.Connected, false)

        waitFor { controller.isShowFirmwareVersionUpToDateText.value }
    }

    /**
     * Polls every 20 ms and idles the main looper on each pass so that main-thread work runs.
     * withTimeout throws TimeoutCancellationException after 20 seconds.
     */
    private suspend fun waitFor(done: () -> Boolean) = withTimeout(20_000) {
        while (!done()) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
    }
}
