/*
 * Each test gets a view model from connectedOnboarding and copies the car's firmware version into
 * the diffuser details, as the pairing step would. It then runs checkForFirmwareUpdate on the live
 * connection and waits for the screen state to settle. A car on the default firmware must come out
 * UP_TO_DATE. A car on "9.1.0" must come out NEEDS_UPDATE, with its recorded version unchanged.
 */
package com.daldevio.cardiffuseronboarding.diffuserupdate

import com.daldevio.android.StartRunner
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.entities.BLECarFirmwareState
import com.daldevio.cardiffuseronboarding.connectedOnboarding
import com.daldevio.cardiffuseronboarding.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.bledevice.CarDiffuser

/** The onboarding's update step: the car's firmware is checked with the server, which has nothing newer, so setup goes on. */
@RunWith(StartRunner::class)
class CarSetupUpdateCheckJobTest {

    private val car = CarDiffuser()

    @After
    fun stop() = stopKoin()

    @Test
    fun aCarOnTheLatestFirmwareGoesOn() = runBlocking {
        val viewModel = connectedOnboarding(car, "car-update")
        // The firmware version the pairing step read from the car.
        viewModel.updateDiffuserDetailsData(viewModel.diffuserDetailsData.value.copy(fw = car.firmware))

        // The cast holds because connectedOnboarding returns only once the connection is in a
        // Connected state.
        viewModel.checkForFirmwareUpdate(viewModel.diffuserConnectionState.value as BLEDeviceConnectivityState.Connected, true)

        // The wait also ends on OTAError, so a failed check makes the assert below fail at once
        // with the actual state instead of waiting out the 20 s timeout.
        waitFor { viewModel.carDiffuserScreenState.value.let { it is BLECarDiffuserScreenState.OTAError || (it as? BLECarDiffuserScreenState.OTA)?.bleCarFirmwareState == BLECarFirmwareState.UP_TO_DATE } }
        assertEquals(BLECarFirmwareState.UP_TO_DATE, (viewModel.carDiffuserScreenState.value as? BLECarDiffuserScreenState.OTA)?.bleCarFirmwareState)
    }

    @Test
    fun aCarOnOlderFirmwareKeepsItsVersionUntilUpdated() = runBlocking {
        // Only the firmware differs from the first test's car; the server is expected to have a
        // newer build for it.
        val old = CarDiffuser(firmware = "9.1.0")
        val viewModel = connectedOnboarding(old, "car-update-old")
        // Without this copy the details would carry no firmware version, and the version assert
        // below would have nothing to compare.
        viewModel.updateDiffuserDetailsData(viewModel.diffuserDetailsData.value.copy(fw = old.firmware))

        viewModel.checkForFirmwareUpdate(viewModel.diffuserConnectionState.value as BLEDeviceConnectivityState.Connected, true)

        waitFor { viewModel.carDiffuserScreenState.value.let { it is BLECarDiffuserScreenState.OTAError || (it as? BLECarDiffuserScreenState.OTA)?.bleCarFirmwareState == BLECarFirmwareState.NEEDS_UPDATE } }
        assertEquals(BLECarFirmwareState.NEEDS_UPDATE, (viewModel.carDiffuserScreenState.value as? BLECarDiffuserScreenState.OTA)?.bleCarFirmwareState)
        // No update has run yet: the car still runs 9.1.0.
        assertEquals("9.1.0", viewModel.diffuserDetailsData.value.fw)
    }
}
