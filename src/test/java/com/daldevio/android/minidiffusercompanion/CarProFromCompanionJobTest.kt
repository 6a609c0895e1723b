package com.daldevio.android.minidiffusercompanion

import com.daldevio.android.StartRunner
import com.daldevio.android.diffuserlist.launchWithClaimedCarPro
import com.daldevio.android.diffuserlist.waitForCarProInfo
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.bledevice.CarDiffuser
import standin.stopSessionAndKoin

/** A Car Pro claimed as its set-up claims it (device version "27") and left onboarded, so the app connects to it, tapped in the mini companion runs as a Car Pro: its info screen shows its serial number and cartridge id. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarProFromCompanionJobTest {

    private val car = CarDiffuser().apply { cartridgeCode = "LAV"; cartridgeId = "R-7"; onboarded = true }

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theCompanionsCarProShowsItsSerialNumberAndCartridgeId() {
        val main = launchWithClaimedCarPro(car, "car-pro-companion")
        main.tapCompanionName("Road Trip")
        main.waitForCarProInfo(car)
    }
}
