package com.daldevio.homeonboarding.homesetup

import android.os.SystemClock
import android.view.MotionEvent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.android.composeRoots
import com.daldevio.android.subtree
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.homeonboarding.homesetup.api.HomeSetupDiffuserConfigService
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.bledevice.HomeDiffuser
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.mainFragment
import standin.nodes
import standin.server.Feed
import standin.server.State
import standin.server.jsonOf
import standin.stopSessionAndKoin
import standin.texts
import unnamed.R

/** The home set-up from picking the model to the diffuser list (a class of its own: one Bluetooth set-up per JVM). */
@RunWith(StartRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class HomeSetupToListJobTest {

    /** The new diffuser goes on advertising (on the radio's own thread) while the test runs. */
    private val advertiser = Executors.newSingleThreadScheduledExecutor()

    @After
    fun stop() {
        advertiser.shutdownNow()
        stopSessionAndKoin()
    }

    /**
     * Pura 4: search, connect and claim, onto the home Wi-Fi; the room profile (type, size, height, name) goes on to the
     * firmware check, the cover removal, the fragrances and set-up complete; finishing shows the named diffuser on the list.
     */
    @Test
    fun theSetUpGoesOnFromTheRoomProfileToTheNamedDiffuserOnTheList() {
        val newDiffuser = HomeDiffuser(mac = "A1B2C3" + UUID.randomUUID().toString().takeLast(6).uppercase())
        phoneNear(advertiser, newDiffuser)
        val (main, _) = launchSignedInMain("setuptolist")
        fun shown(text: String) = waitFor(main, "'$text'") { main.idle(); text in main.texts() }
        fun tap(text: String) { shown(text); main.click(text) }
        /** A step's wheel is turned by a finger from [item] to the middle, then next. */
        fun pick(screen: String, item: String) {
            shown(screen)
            val target = main.nodes().first { it.config.getOrNull(SemanticsProperties.Text)?.any { t -> t.text == item } == true }
            val wheel = generateSequence(target) { it.parent }.first { it.config.getOrNull(SemanticsActions.ScrollBy) != null }
            val view = main.window.decorView.composeRoots().first { root -> root.semanticsOwner.unmergedRootSemanticsNode.subtree().any { it.id == target.id } }.view
            val (x, from, to) = Triple(target.boundsInRoot.center.x, target.boundsInRoot.center.y, wheel.boundsInRoot.center.y)
            val start = SystemClock.uptimeMillis()
            fun touch(action: Int, y: Float, at: Long) = view.dispatchTouchEvent(MotionEvent.obtain(start, start + at, action, x, y, 0))
            touch(MotionEvent.ACTION_DOWN, from, 0)
            listOf(0.5f, 1f).forEachIndexed { i, part -> touch(MotionEvent.ACTION_MOVE, from + part * (to - from), 20L * (i + 1)); main.idle() }
            touch(MotionEvent.ACTION_UP, to, 5_000)
            main.idle()
            tap(main.getString(R.string.global_stepper_next))
        }

        main.startDiffuserOnboarding(DiffuserModel.PURA_4)
        shown(main.getString(R.string.device_ready_to_setup_header))
        tap(main.getString(R.string.global_continue))
        tap("Home")
        tap(main.getString(R.string.continue_btn_text))
        ComposeScreen.type(main, "correct horse")
        tap(main.getString(R.string.continue_btn))
        // The system starts the configuration's foreground service (Robolectric only records the start).
        val start = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
            .first { it.component?.className == HomeSetupDiffuserConfigService::class.java.name }
        Robolectric.buildService(HomeSetupDiffuserConfigService::class.java, start).create().startCommand(0, 1)
        shown(main.getString(R.string.connecting_to_wifi_connected_header))
        tap(main.getString(R.string.global_continue))

        pick(main.getString(R.string.room_type_title, "Pura 4"), "Bedroom")
        pick(main.getString(R.string.room_size_title, "Bedroom"), "Medium")
        pick(main.getString(R.string.room_height_title, "Bedroom"), "10 ft")
        shown(main.getString(R.string.set_diffuser_name_title, "Pura 4"))
        ComposeScreen.type(main, "Den")
        tap(main.getString(R.string.set_diffuser_name_button))

        shown(main.getString(R.string.diffuser_up_to_date_title))
        tap(main.getString(R.string.global_continue))
        shown(main.getString(R.string.cover_removal_education_plus_title))
        tap(main.getString(R.string.global_stepper_next))
        shown(main.getString(R.string.fragrance_setup_dont_see_fragrance_button))
        // Two smart vials go in; the diffuser reports them on the feed.
        val uid = State.owners.getValue(newDiffuser.mac)
        val device = State.userByUid(uid)!!.devices.getValue(newDiffuser.mac)
        listOf("bay1" to "LAV", "bay2" to "CIT").forEach { (bay, code) ->
            device.add(bay, jsonOf("code" to code, "id" to State.newId(), "fragrance" to State.fragrances.getValue(code).deepCopy()))
        }
        Feed.push(uid, newDiffuser.mac, "MODIFY", "DEVICE", device)
        shown(main.resources.getQuantityString(R.plurals.change_fragrance_vial, 1))
        tap(main.getString(R.string.global_continue))
        shown(main.getString(R.string.device_setup_success_header))
        tap(main.getString(R.string.global_finish))

        waitFor(main, "the named diffuser on the list") { main.idle(); main.mainFragment() != null && "Den" in main.texts() }
        assertEquals("Den", device.getAsJsonObject("displayName").get("name").asString)
        assertEquals("bedroom", device.getAsJsonObject("roomProfile").get("type").asString)
    }
}
