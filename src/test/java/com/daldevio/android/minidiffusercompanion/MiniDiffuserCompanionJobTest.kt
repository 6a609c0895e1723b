package com.daldevio.android.minidiffusercompanion

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import com.daldevio.android.main.navigation.NavigationViewModel
import com.daldevio.devicecontrol.navigation.FragranceControlDestination
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.context.stopKoin
import standin.idle
import standin.launchSignedInMain
import standin.nodes

/** On the Diffusers tab, the mini companion (over the tab bar) lists the online diffusers; a tapped name opens its control screen. */
@RunWith(StartRunner::class)
class MiniDiffuserCompanionJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theCompanionListsTheOnlineDiffuserAndOpensItsControls() {
        val (main, _) = launchSignedInMain("companion")
        val close = main.getString(R.string.cd_close_mini_diffuser_companion_button)
        // The companion's row: a diffuser's name beside its close button, once the device-state feed reports the diffuser online.
        val end = System.currentTimeMillis() + 20_000
        var name: SemanticsNode? = null
        while (name == null) {
            check(System.currentTimeMillis() < end) { "the companion lists no diffuser" }
            main.idle()
            val row = main.nodes().firstOrNull { close in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }?.boundsInRoot
            name = row?.let { r -> main.nodes().firstOrNull { it.shows("Office") && abs(it.boundsInRoot.center.y - r.center.y) < r.height } }
        }

        var clickable = name
        while (clickable!!.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent
        clickable.config[SemanticsActions.OnClick].action!!.invoke()
        main.idle()
        val navigation: NavigationViewModel by main.viewModel()
        // The control graph opens on its main screen.
        assertEquals(FragranceControlDestination.SubDestinations.FragranceControlDestinationMain.route, navigation.currentRoute)
    }

    private fun SemanticsNode.shows(text: String) = config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
}
