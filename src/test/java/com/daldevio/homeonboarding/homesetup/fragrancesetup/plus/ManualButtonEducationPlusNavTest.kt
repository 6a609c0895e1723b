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
import com.daldevio.android.ComposeScreen.tap
import com.daldevio.android.ComposeScreen.texts
import com.daldevio.homeonboarding.homesetup.phoneNear
import com.daldevio.homeonboarding.homesetup.signedIn
import com.daldevio.homeonboarding.homesetup.waitFor
import java.util.UUID
import java.util.concurrent.Executors
import standin.bledevice.HomeDiffuser
import standin.click
import standin.idle
import standin.server.State
import unnamed.DiffuserSetupCompleteDestination
import unnamed.FragranceSetupDestination
import unnamed.ManualLeftControlEducationPlusDestination
import unnamed.ManualRightControlEducationPlusRoute
import unnamed.PlusFragranceSetupFinishDestination

/**
 * A Plus set-up from its start: the new Plus in reach is found and claimed; its manual-button education (after its fragrance
 * step): left button, right button, intensities, then set-up complete for the same diffuser (schedule creation in onboarding
 * is off, the flag service's default).
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ManualButtonEducationPlusNavTest {

    /** The new Plus goes on advertising (on the radio's own thread) while the test runs. */
    private val advertiser = Executors.newSingleThreadScheduledExecutor()

    @After
    fun stop() {
        advertiser.shutdownNow()
        stopKoin()
    }

    @Test
    fun thePlusButtonStepsLeadToSetupComplete() {
        val plus = HomeDiffuser(mac = "A1B2C3" + UUID.randomUUID().toString().takeLast(6).uppercase(), type = 3)
        val mac = plus.mac
        phoneNear(advertiser, plus)
        val (main, _) = signedIn("manualbuttons")
        main.startDiffuserOnboarding(DiffuserModel.PURA_PLUS)
        waitFor(main, "the new Plus ready to set up") { "Device ready to setup header" in texts(main) }
        tap(main, "Global continue")
        waitFor(main, "the claim") { State.owners[mac] != null }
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
