package com.daldevio.devicesetup

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.server.State
import standin.stopSessionAndKoin
import standin.texts
import standin.waitFor
import standin.waitUntil
import unnamed.R

/**
 * The "Office" diffuser's settings as a user opens them: its item on the diffuser list, then its control screen's settings
 * button (the top bar's last button; its icon has no description).
 */
internal fun MainActivity.openOfficeSettings() {
    waitFor("Office")
    click("Office")
    waitFor("Lavender Fields")
    val topBar = nodes().first { node -> node.children.any { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == "Office" } == true } }
    topBar.children.last { it.config.getOrNull(SemanticsActions.OnClick) != null }.config[SemanticsActions.OnClick].action!!.invoke()
    idle()
    waitFor(getString(R.string.fragment_device_overview_forget_diffuser))
}

/** Forgetting a diffuser from its settings: the back end drops it and the user is back on the diffuser list, which no longer holds it. */
@RunWith(StartRunner::class)
// A phone's screen: the settings list shows all its rows.
@Config(qualifiers = "w411dp-h891dp")
class ForgetDiffuserJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun forgettingTheDiffuserLeavesTheUserOnTheListWithoutIt() {
        val (main, mac) = launchSignedInMain("forget")
        main.openOfficeSettings()

        main.click(main.getString(R.string.fragment_device_overview_forget_diffuser))
        main.click(main.getString(R.string.dialog_unclaim_submit))

        main.waitUntil("the back end to drop the diffuser") { State.owners[mac] == null }
        main.waitFor(main.getString(R.string.title_diffusers))
        main.waitUntil("the list without the diffuser") { "Office" !in main.texts() }
        assertFalse(main.getString(R.string.home_diffuser_control_start) in main.texts())
    }
}
