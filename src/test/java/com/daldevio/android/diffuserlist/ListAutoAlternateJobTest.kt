package com.daldevio.android.diffuserlist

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
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.server.Feed
import standin.server.StandInServer
import standin.server.State
import standin.stopSessionAndKoin
import standin.waitFor
import standin.waitUntil
import unnamed.R

/**
 * Auto-alternate switched on from the diffuser list's banner (a two-bay diffuser, the "auto-alternate-fragrances" flag on): the
 * diffuser goes to the multi-bay mode and the list's switch stays on while the list follows the feed, then follows the back end's
 * mode.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ListAutoAlternateJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun theListsSwitchStaysOn() {
        StandInServer.flags["auto-alternate-fragrances"] = true
        val (main, mac) = launchSignedInMain("list-alternate")
        main.waitFor("Office")
        main.waitFor(main.getString(R.string.auto_alternate_fragrances_banner_text))
        val switch = { main.nodes().single { it.config.getOrNull(SemanticsProperties.Role) == Role.Switch } }
        val state = { switch().config.getOrNull(SemanticsProperties.ToggleableState) }
        switch().config[SemanticsActions.OnClick].action!!.invoke()

        val uid = State.owners.getValue(mac)
        val diffuser = { State.userByUid(uid)!!.devices.getValue(mac) }
        main.waitUntil("the multi-bay mode") { diffuser().get("diffusionMode").asString == "oscillation-multi-bay" }
        // The list takes the diffuser's new state from the feed meanwhile.
        repeat(4) { main.idle() }
        assertEquals(ToggleableState.On, state())

        diffuser().addProperty("diffusionMode", "standard")
        Feed.push(uid, mac, "MODIFY", "DEVICE", diffuser())
        main.waitUntil("the switch off") { state() == ToggleableState.Off }
    }
}
