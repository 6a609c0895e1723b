package com.daldevio.android.entry

import android.content.Intent
import android.net.Uri
import com.daldevio.android.StartRunner
import com.daldevio.base.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.launchSignedIn
import unnamed.PlayServicesUnavailableBinding

/** On a phone without Play services MainActivity shows only the "Play services unavailable" screen; its launch link is not followed. */
@RunWith(StartRunner::class)
class PlayServicesUnavailableJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun withoutPlayServicesTheUnavailableScreenStaysAndTheLinkIsNotFollowed() {
        // StartRunner installs Play services as on most phones; this phone has none.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).removePackage("com.google.android.gms")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.app.example/settings"))

        val (main, _) = launchSignedIn("noplay", intent = link)

        val shown = main.supportFragmentManager.fragments.single() as PlayServicesUnavailableFragment
        assertEquals(main.getString(R.string.google_play_services_unavailable), PlayServicesUnavailableBinding.bind(shown.requireView()).title.text)
    }
}
