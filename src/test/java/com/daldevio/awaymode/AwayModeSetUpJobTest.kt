package com.daldevio.awaymode

import android.Manifest
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.google.android.gms.maps.MapView
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.waitFor
import unnamed.R

/** Away mode set up from the diffuser's settings (location permissions granted): the location step opens with its map. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AwayModeSetUpJobTest {

    @After
    fun stop() = stopKoin()

    private fun View.showsMap(): Boolean = this is MapView || (this as? ViewGroup)?.let { g -> (0 until g.childCount).any { g.getChildAt(it).showsMap() } } == true

    @Test
    fun theSetUpOpensTheLocationMap() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        )
        val (main, _) = launchSignedInMain("away")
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
    }
}
