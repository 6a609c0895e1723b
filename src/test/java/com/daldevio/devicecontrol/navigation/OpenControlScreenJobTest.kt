package com.daldevio.devicecontrol.navigation

import com.daldevio.android.StartRunner
import com.daldevio.devicecontrol.ControlScreen
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.signUpAndClaimOfficeDiffuserInNewSession
import standin.stopSessionAndKoin

/**
 * Opening a claimed home diffuser from the diffuser list: the main graph navigates to the FragranceControlDestination
 * route, and FragranceControlNav's screen (view models from the app's Koin) shows the diffuser from the stand-in back end.
 */
@RunWith(StartRunner::class)
// A phone's screen: on Robolectric's default 470 dp height the controls leave the vial pager no room.
@Config(qualifiers = "w411dp-h891dp")
class OpenControlScreenJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theControlScreenShowsTheDiffuser() {
        // The diffuser list shows it first.
        val screen = ControlScreen(signUpAndClaimOfficeDiffuserInNewSession("control"))
        screen.waitFor("Office")
        screen.waitFor("Lavender Fields")
    }
}
