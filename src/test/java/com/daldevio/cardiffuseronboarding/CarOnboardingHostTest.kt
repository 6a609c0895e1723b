package com.daldevio.cardiffuseronboarding

import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.idle
import standin.launchSignedInMain
import standin.texts

/** Picking a Car Pro on the main screen opens the car set-up host at its first step, the Car Pro pairing-mode step with its Continue. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class CarOnboardingHostTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theHostOpensAtThePairingStep() {
        // The main screen's start pauses the frame clock; the looper is then run in bounded slices only (idle()).
        val (main, _) = launchSignedInMain("car-host")

        main.startDiffuserOnboarding(DiffuserModel.PURA_CAR_PRO)
        main.idle()

        assertTrue(main.supportFragmentManager.fragments.toString(), main.supportFragmentManager.fragments.last() is DiffuserOnBoardingCarFragment)
        val shown = main.texts()
        assertTrue(shown.toString(), main.getString(R.string.car_pro_diffuser_pairing_mode_title) in shown)
        assertTrue(shown.toString(), main.getString(R.string.global_continue) in shown)
    }
}
