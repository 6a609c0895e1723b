/*
 * Sets tab-bar-sequence to three tabs, mypura among them, before the class runs. It launches a
 * signed-in session, opens the My PURA tab and waits for the empty scent profile title. It then
 * checks that the title of every MyPuraTabs entry is on screen.
 */
package com.daldevio.android.main.flags

import com.daldevio.android.R
import com.daldevio.android.StartRunner
import com.daldevio.android.mypura.MyPuraTabs
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.click
import standin.launchSignedInMain
import standin.server.StandInServer
import standin.texts
import standin.waitFor

/** With the remote tab bar listing "mypura", the main screen's My PURA tab opens on its pages, the empty scent profile first. */
@RunWith(StartRunner::class)
class MyPuraBottomTabJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun flags() {
            // Only these three names are listed, and mypura must be among them for its tab title
            // to appear.
            StandInServer.flags["tab-bar-sequence"] = listOf("diffusers", "discover", "mypura")
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun myPuraTabOpensOnTheEmptyScentProfile() {
        val main = launchSignedInMain("mypura").first
        main.waitFor(main.getString(R.string.title_mypura))
        main.click(main.getString(R.string.title_mypura))
        main.waitFor(main.getString(R.string.my_pura_scent_profile_empty_screen_title))
        // Built from MyPuraTabs.entries, so a page added to that enum is checked without changing
        // this test; the texts list is the failure message.
        val pages = MyPuraTabs.entries.map { main.getString(it.titleRes) }
        assertTrue(main.texts().toString(), main.texts().containsAll(pages))
    }
}
