package com.daldevio.homeonboarding.homesetup

import com.daldevio.android.StartRunner
import java.util.UUID
import java.util.concurrent.Executors
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import standin.bledevice.HomeDiffuser
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.mainFragment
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
        setUpToTheFragranceStep(main)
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
