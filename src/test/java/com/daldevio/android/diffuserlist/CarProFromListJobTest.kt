package com.daldevio.android.diffuserlist

import android.Manifest
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.base.R
import com.daldevio.base.utility.Preferences
import com.daldevio.cardiffusercontrol.diffusersettings.DiffuserSettingsItemType
import com.daldevio.datasources.entity.OnboardCarDiffuser
import com.daldevio.datasources.repositories.CarDiffuserRepository
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowChoreographer
import standin.bledevice.BleRadio
import standin.bledevice.CarDiffuser
import standin.click
import standin.closeSession
import standin.signUpAndClaimOfficeDiffuser
import standin.stopSessionAndKoin
import standin.texts
import standin.waitFor
import standin.waitUntil

/** A Car Pro claimed as its set-up claims it (device version "27"), tapped on the diffuser list, runs as a Car Pro: its info screen shows its serial number and cartridge id. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarProFromListJobTest {

    private val car = CarDiffuser().apply { cartridgeCode = "LAV"; cartridgeId = "R-7" }

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theListsCarProShowsItsSerialNumberAndCartridgeId() {
        val main = launchWithClaimedCarPro(car, "car-pro-list")
        main.waitFor("Road Trip")
        main.click(main.getString(R.string.cd_item_car_pro_diffuser_image))
        main.waitForCarProInfo(car)
    }
}

/** The start of a Car Pro job: signed in, [car] in reach and claimed as its set-up claims it (device version "27", "Road Trip"), the app started. */
internal fun launchWithClaimedCarPro(car: CarDiffuser, emailPrefix: String): MainActivity {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    BleRadio.install(app, car)
    signUpAndClaimOfficeDiffuser(emailPrefix)
    runBlocking {
        UserSessionScope.getOrCreateScope().get<CarDiffuserRepository>().onboardCarDiffuser(
            OnboardCarDiffuser("27", car.address.replace(":", ""), car.firmware, car.hardware, "Road Trip", System.currentTimeMillis(), 0, "LAV", "R-7", car.serialNumber),
        )
    }
    closeSession()
    KoinPlatform.getKoin().get<Preferences>().introAlreadyShown = true
    ShadowChoreographer.setPaused(true)
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Once the car's control connects: settings -> diffuser info, which shows [car]'s serial number and cartridge id "R-7". */
internal fun MainActivity.waitForCarProInfo(car: CarDiffuser) {
    waitFor(getString(R.string.car_diffuser_connected))
    click(getString(R.string.cd_global_top_navigation_bar_right_button))
    val info = resources.getStringArray(R.array.car_diffuser_settings_landing_options)[DiffuserSettingsItemType.DIFFUSER_INFO.stringArrayIndex]
    waitFor(info)
    click(info)
    waitUntil("the serial number and cartridge id") { texts().containsAll(listOf(car.serialNumber, "R-7")) }
}
