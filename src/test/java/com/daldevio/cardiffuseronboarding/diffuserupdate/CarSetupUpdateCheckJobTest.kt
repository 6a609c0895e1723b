package com.daldevio.cardiffuseronboarding.diffuserupdate

import android.Manifest
import android.os.Looper
import com.daldevio.android.StartRunner
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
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
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.signUpAndClaimOfficeDiffuser

/** The onboarding's update step: the car's firmware is checked with the server, which has nothing newer, so setup goes on. */
@RunWith(StartRunner::class)
class CarSetupUpdateCheckJobTest {

    private val car = CarDiffuser()

    @After
    fun stop() = stopKoin()

    @Test
    fun aCarOnTheLatestFirmwareGoesOn() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        BleRadio.install(app, car)
        signUpAndClaimOfficeDiffuser("car-update")
        val viewModel = DiffuserOnboardingCarViewModel(app).apply {
            diffuserModel = DiffuserModel.PURA_CAR_PRO
            diffuserMACAddress = car.address
        }
        viewModel.connectToDiffuser(car.address)
        waitFor { (viewModel.diffuserConnectionState.value as? BLEDeviceConnectivityState.Connected.Default)?.wasMtuChanged == true }
        // The firmware version the pairing step read from the car.
        viewModel.updateDiffuserDetailsData(viewModel.diffuserDetailsData.value.copy(fw = car.firmware))

        viewModel.checkForFirmwareUpdate(viewModel.diffuserConnectionState.value as BLEDeviceConnectivityState.Connected, true)

        waitFor { viewModel.carDiffuserScreenState.value.let { it is BLECarDiffuserScreenState.OTAError || (it as? BLECarDiffuserScreenState.OTA)?.bleCarFirmwareState == BLECarFirmwareState.UP_TO_DATE } }
        assertEquals(BLECarFirmwareState.UP_TO_DATE, (viewModel.carDiffuserScreenState.value as? BLECarDiffuserScreenState.OTA)?.bleCarFirmwareState)
    }

    private suspend fun waitFor(done: () -> Boolean) = withTimeout(20_000) {
        while (!done()) { shadowOf(Looper.getMainLooper()).idle(); delay(20) }
    }
}
