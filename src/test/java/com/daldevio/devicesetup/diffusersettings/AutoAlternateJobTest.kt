/*
 * Launches the signed-in main screen under StartRunner with the auto-alternate-fragrances flag set
 * on StandInServer. It checks the banner on the diffuser list and again on the Office control
 * screen. It then fires the switch's semantics click action directly, and polls the server-side
 * State for the diffuser's diffusionMode before polling the switch's toggle state.
 * stopSessionAndKoin in @After ends what launchSignedInMain set up.
 */
package com.daldevio.devicesetup.diffusersettings

import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.click
import standin.launchSignedInMain
import standin.nodes
import standin.server.StandInServer
import standin.server.State
import standin.stopSessionAndKoin
import standin.waitFor
import standin.waitUntil
import unnamed.R

/**
 * Auto-alternate for a two-bay diffuser whose capabilities include it (the "auto-alternate-fragrances" flag on): the diffuser
 * list's item and the control screen offer it, and turning it on switches the diffuser to the multi-bay mode.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AutoAlternateJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theControlScreensSwitchTurnsAutoAlternateOn() {
        // Set before launchSignedInMain so the flag holds from the first screen on.
        StandInServer.flags["auto-alternate-fragrances"] = true
        val (main, mac) = launchSignedInMain("alternate")
        val banner = main.getString(R.string.auto_alternate_fragrances_banner_text)
        main.waitFor("Office")
        main.waitFor(banner)

        main.click("Office")
        main.waitFor("Lavender Fields")
        main.waitFor(banner)
        // A lambda rather than a value: each call searches the tree again, since recomposition can
        // replace the node after the click.
        val switch = { main.nodes().single { it.config.getOrNull(SemanticsProperties.Role) == Role.Switch } }
        switch().config[SemanticsActions.OnClick].action!!.invoke()

        // Looks the device record up again on each poll, through the owner of this mac.
        val diffuser = { State.userByUid(State.owners.getValue(mac))!!.devices.getValue(mac) }
        main.waitUntil("the multi-bay mode") { diffuser().get("diffusionMode").asString == "oscillation-multi-bay" }
        main.waitUntil("the switch on") { switch().config.getOrNull(SemanticsProperties.ToggleableState) == ToggleableState.On }
    }
}
