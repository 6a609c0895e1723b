package com.daldevio.cardiffusercontrol.diffusersettings

import android.Manifest
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.ota.dfu.runStartedDfu
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.click
import standin.launchSignedInMain
import standin.waitFor
import standin.waitUntil

/**
 * A Car Pro on older firmware than the server's: control -> settings -> diffuser info -> "Update diffuser" runs the update as
 * control's "Update now" does, to the update-complete sheet.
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
        main.waitFor(main.getString(R.string.car_diffuser_update_complete_sheet_title))
    }
}

/** Signed in with [car] claimed: its control screen, connected, then the top bar's settings, then the "diffuser info" row. */
internal fun carInfoScreen(car: CarDiffuser, emailPrefix: String): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    BleRadio.install(app, car)
    val (main, _) = launchSignedInMain(emailPrefix)
    val carId = car.address.replace(":", "")
    runBlocking {
        UserSessionScope.getOrCreateScope().get<CarDiffuserRepository>().onboardCarDiffuser(
            OnboardCarDiffuser("27", carId, car.firmware, car.hardware, "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", car.serialNumber),
        )
    }
    main.openCarDiffuserControl(carId, DiffuserModel.PURA_CAR_PRO.name, null)
    main.waitFor(main.getString(R.string.car_diffuser_connected))
    main.click(main.getString(R.string.cd_global_top_navigation_bar_right_button))
    val infoRow = main.resources.getStringArray(R.array.car_diffuser_settings_landing_options)[DiffuserSettingsItemType.DIFFUSER_INFO.stringArrayIndex]
    main.waitFor(infoRow)
    main.click(infoRow)
    main.waitFor(main.getString(R.string.update_diffuser))
    return main
}
