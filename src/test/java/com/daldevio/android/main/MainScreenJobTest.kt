/*
 * Starts a signed-in session through launchSignedInMain and waits until the last tab title is on
 * screen. It checks that all four titles are shown, then taps Settings and reads the selected tab
 * back from the main fragment's view model. Koin is stopped after the test.
 */
package com.daldevio.android.main

import com.daldevio.android.StartRunner
import com.daldevio.android.main.bottombar.BottomNavItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.click
import standin.launchSignedInMain
import standin.mainFragment
import standin.texts
import standin.waitFor
import unnamed.R

/** Signed in, the program's start shows the main screen (MainFragmentCompose) with its tabs; a tapped tab opens. */
@RunWith(StartRunner::class)
class MainScreenJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theMainScreenShowsItsTabsAndOpensTheOneTapped() {
        val (main, _) = launchSignedInMain("main")
        val titles = listOf(R.string.title_diffusers, R.string.title_discover, R.string.title_shop, R.string.title_settings).map(main::getString)
        // Waiting for the last title gives the tab bar time to render before the whole list is
        // checked; the texts list is the failure message.
        main.waitFor(titles.last())
        assertTrue(main.texts().toString(), main.texts().containsAll(titles))

        main.click(titles.last())
        assertEquals(BottomNavItem.Settings, main.mainFragment()!!.provideViewModel().selectedTab.value)
    }
}
