package com.daldevio.android.minidiffusercompanion

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.android.main.navigation.NavigationViewModel
import com.daldevio.devicecontrol.navigation.FragranceControlDestination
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
        main.tapCompanionName("Office")
        val navigation: NavigationViewModel by main.viewModel()
        // The control graph opens on its main screen.
        assertEquals(FragranceControlDestination.SubDestinations.FragranceControlDestinationMain.route, navigation.currentRoute)
    }
}

/** Taps [name] in the companion, once the device-state feed reports the diffuser online: its row (scrolling sideways, unlike the tab's list) swiped on until the name shows. */
internal fun MainActivity.tapCompanionName(name: String) {
    val end = System.currentTimeMillis() + 20_000
    while (true) {
        check(System.currentTimeMillis() < end) { "the companion lists no $name" }
        idle()
        val node = nodes().firstOrNull { it.shows(name) && it.companionRow() != null } ?: continue
        val row = node.companionRow()!!
        if (node.boundsInRoot.isEmpty) row.config[SemanticsActions.ScrollBy].action!!.invoke(row.size.width / 2f, 0f) else break
    }
    var clickable = nodes().first { it.shows(name) && it.companionRow() != null }
    while (clickable.config.getOrNull(SemanticsActions.OnClick) == null) clickable = clickable.parent!!
    clickable.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
}

private fun SemanticsNode.companionRow() =
    generateSequence(parent) { it.parent }.firstOrNull { SemanticsProperties.HorizontalScrollAxisRange in it.config && SemanticsActions.ScrollBy in it.config }

private fun SemanticsNode.shows(text: String) = config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true
