/*
 * Launches the signed-in main screen from a VIEW intent that carries an app link, then reads which
 * bottom tab the main fragment's view model has selected.
 */
package com.daldevio.android.core

import android.content.Intent
import android.net.Uri
import com.daldevio.android.StartRunner
import com.daldevio.android.main.bottombar.BottomNavItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.launchSignedInMain
import standin.mainFragment

/** An app link (https://<host>/settings) starts MainActivity, on a phone with Play services, on the tab it names. */
@RunWith(StartRunner::class)
class MainActivityLaunchJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aSettingsAppLinkOpensTheMainScreenOnTheSettingsTab() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.app.example/settings"))

        val (main, _) = launchSignedInMain("applink", intent = link)

        // The !! makes the test fail when the main fragment is absent, rather than skipping the
        // check.
        assertEquals(BottomNavItem.Settings, main.mainFragment()!!.provideViewModel().selectedTab.value)
    }
}
