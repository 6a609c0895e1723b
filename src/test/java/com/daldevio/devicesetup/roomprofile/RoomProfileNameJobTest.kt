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
import standin.stopSessionAndKoin
import standin.waitFor
import standin.waitUntil
import unnamed.R

/**
 * A diffuser's room profile, opened by its app link while the app runs: a new name given in its name step shows on the
 * profile, and the diffuser's room profile in the app is the one the back end then holds.
 */
@RunWith(StartRunner::class)
class RoomProfileNameJobTest {

    @After
    fun stop() = stopSessionAndKoin()

    @Test
    fun aNewNameShowsOnTheProfile() {
        val (main, mac) = launchSignedInMain("profile")
        main.waitFor("Office")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.app.example/diffusers/room-profile/$mac"))
        InstrumentationRegistry.getInstrumentation().runOnMainSync { InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, link) }
        main.waitFor(main.getString(R.string.room_profile))

        main.click("Office")
        main.waitFor(main.getString(R.string.set_diffuser_name_button))
        main.nodes().first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Study"))
        main.idle()
        main.click(main.getString(R.string.set_diffuser_name_button))

        main.waitFor(main.getString(R.string.room_profile))
        main.waitFor("Study")
        // The diffuser the app holds (as the settings screens read it) takes the room profile the back end now holds.
        val diffusers = UserSessionScope.getOrCreateScope().get<DeviceStateRepository>()
        main.waitUntil("the diffuser's room profile") { diffusers.getHomeDiffuser(mac).blockingGet().get().roomProfile != null }
        assertEquals("Study", diffusers.getHomeDiffuser(mac).blockingGet().get().roomProfile!!.name)
    }
}
