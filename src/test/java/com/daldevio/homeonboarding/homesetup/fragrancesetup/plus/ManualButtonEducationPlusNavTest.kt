package com.daldevio.homeonboarding.homesetup.fragrancesetup.plus

import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.homeonboarding.homesetup.HomeSetupFragment
import com.daldevio.homeonboarding.homesetup.navController
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.click
import standin.idle
import standin.launchSignedInMain
import unnamed.DiffuserSetupCompleteDestination
import unnamed.FragranceSetupDestination
import unnamed.ManualLeftControlEducationPlusDestination
import unnamed.ManualRightControlEducationPlusRoute
import unnamed.PlusFragranceSetupFinishDestination

/**
 * The manual-button education of a Plus set-up (after its fragrance step): left button, right button, intensities, then
 * set-up complete for the same diffuser (schedule creation in onboarding is off, the flag service's default).
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ManualButtonEducationPlusNavTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun thePlusButtonStepsLeadToSetupComplete() {
        val (main, mac) = launchSignedInMain("manualbuttons")
        main.startDiffuserOnboarding(DiffuserModel.PURA_PLUS)
        main.idle()
        val navController = (main.supportFragmentManager.fragments.single() as HomeSetupFragment).navController()
        fun route() = navController.currentDestination?.route

        // As the fragrance step's continue opens it for a Plus.
        navController.navigate(ManualLeftControlEducationPlusDestination.buildRoute(FragranceSetupDestination.FragranceSetupArgs(mac)))
        main.idle()
        assertEquals(ManualLeftControlEducationPlusDestination.route, route())
        main.click(main.getString(R.string.global_stepper_next))
        assertEquals(ManualRightControlEducationPlusRoute.route, route())
        main.click(main.getString(R.string.global_stepper_next))
        assertEquals(PlusFragranceSetupFinishDestination.route, route())
        main.click(main.getString(R.string.global_sounds_good))
        assertEquals(DiffuserSetupCompleteDestination.route, route())
        assertEquals(mac, DiffuserSetupCompleteDestination.parseArgs(navController.currentBackStackEntry!!).deviceId)
    }
}
