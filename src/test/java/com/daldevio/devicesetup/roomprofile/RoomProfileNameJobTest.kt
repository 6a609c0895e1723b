package com.daldevio.devicesetup.roomprofile

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import androidx.test.platform.app.InstrumentationRegistry
import com.daldevio.android.StartRunner
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.usersession.UserSessionScope
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import standin.click
import standin.idle
import standin.launchSignedInMain
import standin.nodes
import standin.server.Feed
import standin.server.State
import standin.server.jsonOf
import standin.stopSessionAndKoin
import standin.waitFor
import standin.waitUntil
import unnamed.R

/**
 * A diffuser's room profile (Bedroom / Medium / 8 ft at the back end), opened by its app link while the app runs: a new name
 * given in its name step shows on the profile, the back end's profile keeps its room type, size and height, and a change of that
 * profile at the back end shows on the open profile.
 */
@RunWith(StartRunner::class)
class RoomProfileNameJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun aNewNameShowsOnTheProfile() {
        val (main, mac) = launchSignedInMain("profile")
        main.waitFor("Office")
        val diffusers = UserSessionScope.getOrCreateScope().get<DeviceStateRepository>()
        val profile = { State.userByUid(State.owners.getValue(mac))!!.devices.getValue(mac).getAsJsonObject("roomProfile") }
        setProfileAtBackEnd(mac, "Bedroom", "bedroom")
        main.waitUntil("the bedroom profile") { diffusers.getHomeDiffuser(mac).blockingGet().get().roomProfile?.type == "bedroom" }
        main.idle() // the list's copy, which the link reads, follows after its debounce
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.app.example/diffusers/room-profile/$mac"))
        InstrumentationRegistry.getInstrumentation().runOnMainSync { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link) }
        main.waitFor(main.getString(R.string.room_profile))
        main.waitFor("Bedroom")
        main.idle() // the profile's transition ends, so the list's "Office" is gone before the tap

        main.click("Office")
        main.waitFor(main.getString(R.string.set_diffuser_name_button))
        main.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Study"))
        main.idle()
        main.click(main.getString(R.string.set_diffuser_name_button))

        main.waitFor(main.getString(R.string.room_profile))
        main.waitFor("Study")
        // The diffuser the app holds (as the settings screens read it) takes the room profile the back end now holds.
        main.waitUntil("the diffuser's room profile") { diffusers.getHomeDiffuser(mac).blockingGet().get().roomProfile?.name == "Study" }
        val kept = profile()
        assertEquals(listOf("Study", "bedroom", MEDIUM, EIGHT_FT), listOf(kept.get("name").asString, kept.get("type").asString, kept.get("size"), kept.get("height")))

        setProfileAtBackEnd(mac, "Kitchen", "kitchen")
        main.waitFor("Kitchen")
    }

    /** The back end's room profile of the diffuser [mac] becomes [name] ([type]), Medium, 8 ft, as the feed then reports. */
    private fun setProfileAtBackEnd(mac: String, name: String, type: String) {
        val uid = State.owners.getValue(mac)
        val device = State.userByUid(uid)!!.devices.getValue(mac)
        device.add("roomProfile", jsonOf("name" to name, "type" to type, "size" to MEDIUM, "height" to EIGHT_FT))
        Feed.push(uid, mac, "MODIFY", "DEVICE", device)
    }

    private companion object {
        val MEDIUM = jsonOf("id" to 2, "label" to "Medium", "value" to "200-400 sq ft")
        val EIGHT_FT = jsonOf("id" to 1, "label" to "Standard", "value" to "8 ft")
    }
}
