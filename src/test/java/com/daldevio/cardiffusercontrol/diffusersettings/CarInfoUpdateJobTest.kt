package com.daldevio.cardiffusercontrol.diffusersettings

import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.base.R
import com.daldevio.bleapi.base.ota.dfu.runStartedDfu
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser
import standin.click
import standin.texts
import standin.waitFor
import standin.waitUntil

/**
 * A Car Pro on older firmware than the server's: control -> settings -> diffuser info -> "Update diffuser" runs the update as
 * control's "Update now" does, to the update-complete sheet; closed, the details show the serial number and cartridge id that
 * the car reports on its new firmware.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarInfoUpdateJobTest {

    private val car = CarDiffuser(firmware = "9.1.0").apply { cartridgeCode = "LAV"; cartridgeId = "R-7" }

    @After
    fun stop() = stopKoin()

    @Test
    fun updateDiffuserRunsTheUpdate() {
        val main = carInfoScreen(car, "car-info-update")
        main.click(main.getString(R.string.update_diffuser))
        main.runStartedDfu(car)
        main.waitUntil("the car restarted on 9.2.0") { car.firmware == "9.2.0" }
        val complete = main.getString(R.string.car_diffuser_update_complete_sheet_title)
        main.waitFor(complete)
        // Back closes the sheet: the details show what the car reports on its new firmware.
        main.onBackPressedDispatcher.onBackPressed()
        main.waitUntil("the sheet closed") { complete !in main.texts() }
        main.waitFor(car.serialNumber)
        main.waitFor("R-7")
    }
}

/** [carSettings], then the "diffuser info" row. */
internal fun carInfoScreen(car: CarDiffuser, emailPrefix: String): MainActivity {
    val main = carSettings(car, emailPrefix)
    val infoRow = main.resources.getStringArray(R.array.car_diffuser_settings_landing_options)[DiffuserSettingsItemType.DIFFUSER_INFO.stringArrayIndex]
    main.waitFor(infoRow)
    main.click(infoRow)
    main.waitFor(main.getString(R.string.update_diffuser))
    return main
}
