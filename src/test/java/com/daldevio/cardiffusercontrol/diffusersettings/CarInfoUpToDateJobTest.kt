/*
 * Opens the car's info screen and taps "Update diffuser". It then waits for the up-to-date flag on
 * the car's controller, which it takes from the session's CarConnectionsManager using the
 * colon-free id. Finally, both the button text and the info title must be on screen again.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.cardiffusercontrol.CarConnectionsManager
import com.daldevio.usersession.UserSessionScope
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser
import standin.click
import standin.waitFor
import standin.waitUntil

/** A Car Pro on the server's newest firmware: the info screen's "Update diffuser" finds it up to date and shows the details again. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarInfoUpToDateJobTest {

    /**
     * The cartridge code and id match the values carSettings onboards for the car.
     */
    private val car = CarDiffuser().apply { cartridgeCode = "LAV"; cartridgeId = "R-7" }

    @After
    fun stop() = stopKoin()

    @Test
    fun updateDiffuserOnAnUpToDateCarShowsTheDetails() {
        val main = carInfoScreen(car, "car-info-current")
        // Looked up with the same colon-free id that carSettings passes when it opens the car's
        // control screen.
        val controller = UserSessionScope.getOrCreateScope().get<CarConnectionsManager>().getOrCreateCarConnectionManager(car.address.replace(":", ""))
        main.click(main.getString(R.string.update_diffuser))
        main.waitUntil("the car found up to date") { controller.isShowFirmwareVersionUpToDateText.value }
        main.waitFor(main.getString(R.string.update_diffuser))
        main.waitFor(main.getString(R.string.car_diffuser_settings_diffuser_info))
    }
}
