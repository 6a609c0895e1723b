/*
 * Starts from carSetupAtNameStep and walks the remaining screens by clicking each label only after
 * waiting for it to show. The order is: save the name, see the fragrance, continue, agree to the
 * safety message, continue past manual control, and finish. It then takes the car's controller
 * from CarConnectionsManager in the user session. It polls until that controller has handled a
 * cartridge notification carrying "LAV".
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete

import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.cardiffuseronboarding.carSetupAtNameStep
import com.daldevio.usersession.UserSessionScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser
import standin.click
import standin.idle
import standin.waitFor

/**
 * The car set-up walked to its end: after Finish the main screen's list takes the connected car on, and its controller logs the
 * connection and goes on with the cartridge the car reported.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarSetupFinishJobTest {

    private val car = CarDiffuser().apply { cartridgeCode = "LAV"; cartridgeId = "R-1"; cartridgeRuntime = 60 }

    @After
    fun stop() = stopKoin()

    @Test
    fun afterFinishTheCarsConnectionIsTakenOn() {
        val main = carSetupAtNameStep(car, "car-finish")
        main.click(main.getString(R.string.set_diffuser_name_button_label))
        main.waitFor("Lavender Fields")
        main.click(main.getString(R.string.global_continue))
        main.waitFor(main.getString(R.string.car_pro_agree_continue_btn_label))
        main.click(main.getString(R.string.car_pro_agree_continue_btn_label))
        main.waitFor(main.getString(R.string.car_diffuser_manual_control_title))
        main.click(main.getString(R.string.global_continue))
        main.waitFor(main.getString(R.string.global_finish))

        main.click(main.getString(R.string.global_finish))

        // The controller is looked up by the car's address with its colons removed, the id form
        // the connections manager is keyed on.
        val controller = UserSessionScope.getOrCreateScope().get<CarConnectionsManager>().getOrCreateCarConnectionManager(car.address.replace(":", ""))
        val end = System.currentTimeMillis() + 20_000
        // Wall-clock polling for up to 20 s; the assert after it then reports the last code seen
        // if "LAV" never arrived.
        while (controller.lastFragranceCodeReceivedFromBleNotification != "LAV" && System.currentTimeMillis() < end) main.idle()
        assertEquals("LAV", controller.lastFragranceCodeReceivedFromBleNotification)
    }
}
