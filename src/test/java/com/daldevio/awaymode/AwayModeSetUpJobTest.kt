package com.daldevio.awaymode

import android.Manifest
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.semantics
import com.daldevio.android.core.MainActivity
import com.daldevio.datasources.entity.Coordinates
import com.daldevio.datasources.entity.LocationRadius
import com.daldevio.datasources.entity.diffuser.DiffuserLocation
import com.daldevio.usersession.UserSessionScope
import com.google.android.gms.maps.MapView
import com.google.gson.JsonObject
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.server.State
import standin.texts
import standin.waitFor
import unnamed.GeofencingRepository
import unnamed.R

/**
 * Away mode set up from the diffuser's settings (location permissions granted): the location step opens with its map; with a
 * location stored, the switch turns away mode on and off on the stand-in server and the location menu removes the location.
 */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AwayModeSetUpJobTest {

    @After
    fun stop() = stopKoin()

    private fun View.showsMap(): Boolean = this is MapView || (this as? ViewGroup)?.let { g -> (0 until g.childCount).any { g.getChildAt(it).showsMap() } } == true

    /** The diffuser as the stand-in server holds it. */
    private fun device(mac: String): JsonObject = State.userByUid(State.owners.getValue(mac))!!.devices.getValue(mac)

    /** Lets the screen run until the stand-in server's diffuser [holds] (as MainActivity.waitFor waits for a text). */
    private fun MainActivity.waitForServer(mac: String, what: String, holds: (JsonObject) -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!holds(device(mac))) {
            check(System.currentTimeMillis() < end) { "the server's diffuser never got $what: ${device(mac)}" }
            idle()
        }
    }

    /**
     * Taps [text] in a sheet that the tap replaces, then lets frames run until [next] shows, the main looper's clock kept in step
     * with the wall clock (as devicecontrol's ControlScreen.frames does). The old sheet's hide animation runs on the looper's
     * clock; its dismissal (at 95 % of the hide) and the new sheet (at its end) wait for it in 50 ms steps of the wall clock. On a
     * phone the dismissal comes first; MainActivity.idle's 500 ms steps end the whole hide between two of those steps, and a
     * dismissal coming after the new sheet is shown hides that one.
     */
    private fun MainActivity.tapReplacingSheet(text: String, next: String) {
        var node = nodes().first { text in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } }
        while (node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent!!
        node.config[SemanticsActions.OnClick].action!!.invoke()
        val end = System.currentTimeMillis() + 20_000
        var lastFrame = System.nanoTime()
        while (next !in texts()) {
            check(System.currentTimeMillis() < end) { "no \"$next\" on the screen: ${texts()}" }
            window.decorView.semantics(layOut = true)
            Thread.sleep(16)
            val now = System.nanoTime()
            ShadowLooper.idleMainLooper((now - lastFrame) / 1_000_000, TimeUnit.MILLISECONDS)
            lastFrame = now
        }
    }

    /** Taps the away mode switch (it has no label). */
    private fun MainActivity.tapSwitch() {
        nodes().single { it.config.getOrNull(SemanticsProperties.ToggleableState) != null }.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    @Test
    fun theSetUpOpensTheLocationMapAndTheStoredLocationIsSwitchedAndRemoved() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        )
        val (main, mac) = launchSignedInMain("away")
        main.waitFor("Office")
        main.click("Office")
        main.waitFor("Lavender Fields")
        // The settings icon, the control screen's top bar's right button, has no label.
        val settings = main.nodes().filter { it.config.getOrNull(SemanticsActions.OnClick) != null && it.boundsInRoot.bottom < 100f }.maxBy { it.boundsInRoot.right }
        settings.config[SemanticsActions.OnClick].action!!.invoke()
        main.idle()
        main.waitFor(main.getString(R.string.fragment_device_settings_away_mode))
        main.click(main.getString(R.string.fragment_device_settings_away_mode))
        main.waitFor(main.getString(R.string.away_mode_initial_setup_set_up_btn))
        main.click(main.getString(R.string.away_mode_initial_setup_set_up_btn))
        main.waitFor(main.getString(R.string.away_mode_search_location_header))
        assertTrue(main.window.decorView.showsMap())

        // The step's two ways to a location are not served here: "Use current location" needs Play services' fused location
        // service (Robolectric has none: the test host refuses its bind), the search Google's Places service. The location is
        // stored through the app's repository, as the step's save does (away mode left off, for the switch), and the step is left.
        val location = DiffuserLocation(Coordinates(40.0, -105.0), LocationRadius.FIVE_HUNDRED_FT)
        runBlocking { UserSessionScope.getOrCreateScope().get<GeofencingRepository>().setGeofencingState(mac, false, location) }
        main.onBackPressedDispatcher.onBackPressed()
        main.waitFor(main.getString(R.string.away_mode_toggle_text))

        main.tapSwitch()
        main.waitForServer(mac, "away mode on") { it.getAsJsonObject("awayMode")["enabled"].asBoolean }
        main.tapSwitch()
        main.waitForServer(mac, "away mode off") { !it.getAsJsonObject("awayMode")["enabled"].asBoolean }

        main.click(main.getString(R.string.cd_location_settings_menu_btn))
        main.waitFor(main.getString(R.string.away_mode_location_settings_remove_location))
        main.tapReplacingSheet(main.getString(R.string.away_mode_location_settings_remove_location), main.getString(R.string.away_mode_remove_location_header))
        main.click(main.getString(R.string.away_mode_remove_location_remove_btn))
        main.waitFor(main.getString(R.string.away_mode_initial_setup_set_up_btn))
        main.waitForServer(mac, "no location") { !it.getAsJsonObject("deviceLocation").has("latitude") }
    }
}
