package com.daldevio.devicesetup

import android.content.ClipboardManager
import android.content.Context
import android.view.View
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.R
import com.daldevio.devicesetup.diffusersettings.DiffuserSettingsRow
import com.daldevio.android.StartRunner
import com.daldevio.android.composeRoots
import com.daldevio.android.find
import com.daldevio.android.subtree
import com.daldevio.android.core.MainActivity
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import androidx.work.Configuration
import androidx.work.WorkManager
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuserInNewSession
import standin.stopSessionAndKoin

/**
 * A home diffuser's settings, opened as the control screen's settings button opens them (MainActivity.showDiffuserSettings
 * -> DiffuserSetupFragment): the rows show the diffuser's room and time zone; tapping the diffuser info copies it.
 */
@RunWith(StartRunner::class)
class DiffuserSettingsHostJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    private fun openSettings(): MainActivity {
        // The app starts anew once the diffuser list has loaded it.
        val mac = signUpAndClaimOfficeDiffuserInNewSession("settings")
        // As the manifest's startup initializer does on a phone (the settings screen schedules the geofence worker).
        val app = RuntimeEnvironment.getApplication()
        if (!WorkManager.isInitialized()) WorkManager.initialize(app, Configuration.Builder().build())
        // Frames follow the looper's clock, so the screens' endless animations let the looper settle.
        ShadowChoreographer.setPaused(true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.showDiffuserSettings(mac)
        waitFor(main, "the diffuser's rows") { texts -> "Office" in texts && "America/New_York" in texts }
        return main
    }

    @Test
    fun theSettingsListTheDiffusersRoomAndTimeZoneAndCopyItsInfo() {
        val main = openSettings()
        val label = main.getString(R.string.fragment_device_overview_diffuser_info)
        // The info row is the list's seventh: the list is scrolled to it, as a user would.
        root(main)!!.find { it.config.getOrNull(SemanticsActions.ScrollToIndex) != null }!!
            .config[SemanticsActions.ScrollToIndex].action!!.invoke(DiffuserSettingsRow.DIFFUSER_INFO.ordinal)
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val row = root(main)!!.find { node ->
            node.config.getOrNull(SemanticsActions.OnClick) != null &&
                node.config.getOrNull(SemanticsProperties.Text)?.any { it.text == label } == true
        } ?: error("no info row; the screen shows ${texts(main)}")
        val shown = row.config[SemanticsProperties.Text].map { it.text }.first { it != label }

        row.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)

        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(shown, clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    private fun waitFor(main: MainActivity, what: String, condition: (List<String>) -> Boolean) {
        val end = System.currentTimeMillis() + 25_000
        while (!condition(texts(main))) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what; the screen shows ${texts(main)}" }
            // The screens animate without end, so the main looper is run for a fixed stretch each time.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
            Thread.sleep(50)
        }
    }

    private fun root(main: MainActivity): SemanticsNode? =
        (main.window.decorView.findComposeRoot() as? ViewRootForTest)?.also { it.measureAndLayoutForTest() }?.semanticsOwner?.rootSemanticsNode

    // Lays out what the last frames composed (the settings list composes its rows while it is measured).
    private fun texts(main: MainActivity): List<String> =
        (main.window.decorView.findComposeRoot() as? ViewRootForTest)?.also { it.measureAndLayoutForTest() }
            ?.semanticsOwner?.unmergedRootSemanticsNode?.subtree().orEmpty().flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    /** The settings' compose view: the last one in the view tree (the fragment replaces the main screen's). */
    private fun View.findComposeRoot(): ViewRootForTest? = composeRoots().lastOrNull()
}
