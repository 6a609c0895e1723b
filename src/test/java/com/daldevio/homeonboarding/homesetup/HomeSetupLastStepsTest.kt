package com.daldevio.homeonboarding.homesetup

import com.daldevio.android.StartRunner
import com.daldevio.base.R
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.homeonboarding.homesetup.notifications.NotificationsInfoRoute
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.annotation.Config
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.mainFragment
import unnamed.DiffuserSetupCompleteDestination
import unnamed.NotificationsGraphRoute
import unnamed.OnboardingSchedulesIntroRoute
import unnamed.SchedulesIntroRoute

/**
 * The last steps of the home set-up as HomeSetupFragment joins them: the schedules intro goes on to set-up complete once
 * the schedules set-up is done, the notifications info step goes on to set-up complete with the same diffuser, and
 * finishing there ends the set-up (the main screen is back).
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeSetupLastStepsTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theLastStepsLeadToSetupCompleteAndFinishingEndsTheSetUp() {
        val (main, mac) = launchSignedInMain("laststeps")
        main.startDiffuserOnboarding(DiffuserModel.PURA_4)
        main.idle()
        val setup = main.supportFragmentManager.fragments.single() as HomeSetupFragment
        val navController = setup.navController()

        // The fragrance step hands the diffuser on to the schedules intro (unnamed/DiffuserFragranceSetupNav).
        navController.navigate(OnboardingSchedulesIntroRoute.buildPath(OnboardingSchedulesIntroRoute.SchedulesIntroArgs(mac)))
        main.idle()
        assertEquals(SchedulesIntroRoute.route, navController.currentDestination?.route)
        // The schedules set-up, once done, tells the set-up to go on; the notifications flag is off (the flag service's
        // default), so the next step is set-up complete.
        main.finishOnboardingSchedules()
        main.idle()
        assertEquals(DiffuserSetupCompleteDestination.route, navController.currentDestination?.route)
        assertEquals(mac, DiffuserSetupCompleteDestination.parseArgs(navController.currentBackStackEntry!!).deviceId)
        // Acted on once: back on the schedules intro, it would not leave again by itself.
        assertFalse(setup.viewModel.shouldContinueToOnboardingFromSchedules.value)

        // The notifications info step, as the schedules intro opens it when that flag is on: "not now" goes on to set-up
        // complete with the same diffuser.
        navController.navigate(NotificationsInfoRoute.route(NotificationsInfoRoute.Args(mac)))
        main.idle()
        assertEquals(NotificationsGraphRoute.route, navController.currentDestination?.route)
        main.click(main.getString(R.string.notifications_info_secondary_button))
        assertEquals(DiffuserSetupCompleteDestination.route, navController.currentDestination?.route)
        assertEquals(mac, DiffuserSetupCompleteDestination.parseArgs(navController.currentBackStackEntry!!).deviceId)

        // Finish waits for the first diffusion's request, then leaves the set-up.
        main.click(main.getString(R.string.global_finish))
        repeat(8) { if (main.mainFragment() == null) main.idle() }
        assertTrue(main.supportFragmentManager.fragments.toString(), main.mainFragment() != null)
        assertTrue(main.supportFragmentManager.fragments.none { it is HomeSetupFragment })
    }
}
