/*
 * Turns the developer-options flag on once for the class and starts a signed-in session. It then
 * taps Settings, waits for and taps the developer options entry, and waits for the developers
 * screen title. There are no asserts: each step relies on waitFor and click finding its text.
 */
package com.daldevio.android.main.flags

import com.daldevio.android.R
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.click
import standin.launchSignedInMain
import standin.server.StandInServer
import standin.waitFor

/** With the remote developer-options flag on, the Settings tab lists developer options, and tapping them opens the developers screen. */
@RunWith(StartRunner::class)
class DeveloperOptionsEntryJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun flags() {
            // A class-wide value, set before launchSignedInMain runs in any test.
            StandInServer.flags["developer-options"] = true
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun settingsOpenDeveloperOptions() {
        val main = launchSignedInMain("developer").first
        main.click(main.getString(R.string.title_settings))
        main.waitFor(main.getString(R.string.fragment_settings_developer_options))
        main.click(main.getString(R.string.fragment_settings_developer_options))
        main.waitFor(main.getString(R.string.developers_screen_title))
    }
}
