package com.daldevio.cardiffusercontrol.diffusersettings

import android.Manifest
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.base.R
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.server.State
import standin.texts
import standin.waitFor
import standin.waitUntil

/**
 * The car's settings: its "diffuser info" and "firmware version" rows open the info screen, with its title bar and the car's
 * details as the car reports them (its id, serial number, cartridge id, and the cartridge's run time as its remaining life);
 * Back returns to the settings.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarDiffuserInfoJobTest {

    private val car = CarDiffuser().apply { cartridgeCode = "LAV"; cartridgeId = "R-7"; cartridgeRuntime = 5400 }

    @After
    fun stop() = stopKoin()

    @Test
    fun theSettingsRowsShowTheCarsDetails() {
        val main = carSettings(car, "car-info")
        val carId = car.address.replace(":", "")
        val rows = main.resources.getStringArray(R.array.car_diffuser_settings_landing_options)
        val title = main.getString(R.string.car_diffuser_settings_diffuser_info)
        // Each row that opens the info screen.
        for (row in listOf(DiffuserSettingsItemType.DIFFUSER_INFO, DiffuserSettingsItemType.FIRMWARE_VERSION).map { rows[it.stringArrayIndex] }) {
            main.waitFor(row)
            main.click(row)
            val shown = listOf(title, carId, car.serialNumber, "R-7", "5400")
            main.waitUntil("the info screen") { main.texts().containsAll(shown) }
            // It stays on them (the rows start no update check).
            repeat(4) { main.idle() }
            assertTrue(main.texts().toString(), main.texts().containsAll(shown))
            main.onBackPressedDispatcher.onBackPressed()
            main.waitUntil("the settings again") { title !in main.texts() && row in main.texts() }
        }
    }
}

/** Signed in with [car] claimed: its control screen, connected and settled, then the top bar's settings. */
internal fun carSettings(car: CarDiffuser, emailPrefix: String): MainActivity {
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
    main.openCarDiffuserControl(carId, "27", null)
    main.waitFor(main.getString(R.string.car_diffuser_connected))
    // The user taps once the screen has settled: what the connection read from the car (its LED brightness) is logged with the server.
    val record = State.userByUid(State.owners.getValue(carId))!!.devices.getValue(carId)
    main.waitUntil("the car's LED brightness logged") { record.get("ledBrightness")?.asInt == car.ledBrightness }
    main.click(main.getString(R.string.cd_global_top_navigation_bar_right_button))
    return main
}
