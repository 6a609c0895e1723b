package com.daldevio.cardiffusercontrol.main

import android.Manifest
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import com.daldevio.android.StartRunner
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.server.State
import standin.signUpAndClaimOfficeDiffuser

/**
 * Swapping the car's cartridge while the control screen is connected: the new fragrance is shown and the server is told; back on
 * the control screen the connection button shows the car connected.
 */
@RunWith(StartRunner::class)
class CarSwapFragranceJobTest {

    private val car = CarDiffuser().apply { cartridgeCode = "LAV"; cartridgeId = "R-7" }

    @After
    fun stop() = stopKoin()

    @Test
    fun aSwappedCartridgeIsShownAndReported() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val online = ShadowNetworkCapabilities.newInstance()
        shadowOf(online).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, online)
        BleRadio.install(app, car)
        signUpAndClaimOfficeDiffuser("car-swap")
        val carId = car.address.replace(":", "")
        UserSessionScope.getOrCreateScope().get<CarDiffuserRepository>().onboardCarDiffuser(
            OnboardCarDiffuser("1", carId, car.firmware, car.hardware, "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", car.serialNumber),
        )
        // As the control screen opens the car.
        val controller = CarDiffuserController(app, carId).apply {
            diffuserMACAddress = car.address
            diffuserModel = DiffuserModel.PURA_CAR_PRO
        }
        controller.startAllObservations()
        controller.connectToDiffuser(car.address, true)
        waitFor { controller.diffuserDetailsData.value.fragranceName == "Lavender Fields" }
        // The name comes from the stored diffuser first; the swap waits until the connection's own cartridge read is handled
        // (a cartridge id, even an empty one, is set only there), as a user swaps after the screen has connected.
        waitFor { controller.lastFragranceCodeReceivedFromBleNotification == "LAV" && controller.diffuserDetailsData.value.fragranceCartridgeId != null }

        car.cartridgeCode = "CIT"

        waitFor { controller.diffuserDetailsData.value.fragranceName == "Citrus Grove" }
        waitFor { State.userByUid(State.owners.getValue(carId))!!.devices.getValue(carId).getAsJsonObject("bay1").get("code")?.asString == "CIT" }

        // The control screen starts again after the swap and connects as it did when opened; the car is still connected.
        controller.connectToDiffuser(car.address, true)
        assertEquals(BLECarDiffuserConnectionButtonCarStatusType.CONNECTED, controller.diffuserConnectionButtonCarStatusType.value)
    }

    private suspend fun waitFor(done: () -> Boolean) = withTimeout(40_000) {
        while (!done()) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
    }
}
