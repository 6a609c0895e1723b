package com.daldevio.cardiffuseronboarding.diffuserupdate

import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.bleapi.base.ota.dfu.runStartedDfu
import com.daldevio.cardiffuseronboarding.carSetupAtNameStep
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser
import standin.click
import standin.server.State
import standin.waitFor
import standin.waitUntil

/**
 * The car set-up of a Car Pro on older firmware than the server's: the set-up offers the update, its Continue runs it while the
 * carousel shows, and once the car is back on the new version the carousel goes on to naming, and the set-up to its end with
 * the car claimed, as with a car that needs no update.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarSetupWithUpdateJobTest {

    private val car = CarDiffuser(firmware = "9.0.5").apply { cartridgeCode = "LAV"; cartridgeId = "R-1"; cartridgeRuntime = 60 }

    @After
    fun stop() = stopKoin()

    @Test
    fun aCarOnOlderFirmwareIsUpdatedAndSetUp() {
        val main = carSetupAtNameStep(car, "car-setup-update") {
            waitFor(getString(R.string.car_diffuser_ota_check_update_available_title))
            click(getString(R.string.global_btn_continue))
            runStartedDfu(car)
            waitUntil("the car restarted on 9.2.0") { car.firmware == "9.2.0" }
        }
        main.click(main.getString(R.string.set_diffuser_name_button_label))
        main.waitFor("Lavender Fields")
        main.click(main.getString(R.string.global_continue))
        main.waitFor(main.getString(R.string.car_pro_agree_continue_btn_label))
        main.click(main.getString(R.string.car_pro_agree_continue_btn_label))
        main.waitFor(main.getString(R.string.car_diffuser_manual_control_title))
        main.click(main.getString(R.string.global_continue))
        main.waitFor(main.getString(R.string.global_finish))

        assertTrue("the car is not claimed", car.address.replace(":", "") in State.owners)
    }
}
