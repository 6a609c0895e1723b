package com.daldevio.devicesetup.diffusersettings

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.composeRoots
import com.daldevio.android.subtree
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.server.State
import standin.stopSessionAndKoin
import standin.waitFor
import standin.waitUntil
import unnamed.R

/** The diffuser list's light button opens the nightlight sheet; the light, a colour and a brightness set there reach the diffuser. */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ListLightSheetJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun aColourAndBrightnessSetOnTheSheetReachTheDiffuser() {
        val (main, mac) = launchSignedInMain("light")
        main.waitFor("Office")
        val nightlight = { State.userByUid(State.owners.getValue(mac))!!.devices.getValue(mac).getAsJsonObject("deviceDefaults").getAsJsonObject("nightlight") }

        main.click(main.getString(R.string.cd_diffuser_item_action_light_control))
        main.waitFor(main.getString(R.string.bottom_sheet_light_turn_on))
        main.click(main.getString(R.string.bottom_sheet_light_turn_on))
        main.waitUntil("the light on") { nightlight().get("active").asBoolean }

        // The colour wheel fills the sheet's width less its 56 dp margins, just above the brightness slider and its 24 dp gap:
        // a touch right of its centre picks a colour there.
        val slider = main.nodes().single { it.config.getOrNull(SemanticsActions.SetProgress) != null }.boundsInRoot
        val root = (listOf(main.window) + ShadowDialog.getShownDialogs().map { it.window!! }).flatMap { it.decorView.composeRoots() }
            .first { r -> r.semanticsOwner.unmergedRootSemanticsNode.subtree().any { it.config.getOrNull(SemanticsActions.SetProgress) != null } }.view
        val density = main.resources.displayMetrics.density
        val side = root.width - 112 * density
        val x = root.width / 2f + side * 0.3f
        val y = slider.top - 24 * density - side / 2
        fun tap(x: Float, y: Float) {
            val down = SystemClock.uptimeMillis()
            for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
                MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0).also { root.dispatchTouchEvent(it) }.recycle()
                main.idle()
            }
        }
        tap(x, y)
        main.waitUntil("the new colour") { nightlight().get("color").asString != "FFFFFF" }
        // A tap on the slider's track at seven tenths of its length (1 to 10).
        tap(slider.left + slider.width * 0.7f, slider.center.y)
        main.waitUntil("the new brightness") { nightlight().get("brightness").asInt != 50 }
        assertEquals(7, nightlight().get("brightness").asInt)

        // Closed, then opened again as the main screen's sheet reset comes due (a second after the sheet settled hidden): it opens.
        main.onBackPressedDispatcher.onBackPressed()
        repeat(3) { ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS) }
        Thread.sleep(1_500)
        main.click(main.getString(R.string.cd_diffuser_item_action_light_control))
        main.waitFor(main.getString(R.string.bottom_sheet_light_turn_off))
    }
}
