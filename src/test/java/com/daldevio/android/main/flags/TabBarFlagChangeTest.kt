package com.daldevio.android.main.flags

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.android.main.bottombar.BottomNavItem
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.UserManager
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ActivityReflector
import org.robolectric.util.reflector.Reflector.reflector
import standin.launchSignedInMain
import standin.mainFragment
import standin.server.StandInServer
import standin.waitFor
import unnamed.R

/**
 * The main screen's tab bar follows the remote tab-bar-sequence when a fetch changes it during the session (here the fetch made
 * when the user is identified again), also after the app has been in the background; a tab name the app does not know is left out.
 */
@RunWith(StartRunner::class)
class TabBarFlagChangeTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun tabBarFollowsAChangedSequence() {
        val main = launchSignedInMain("tabbar").first
        main.waitFor(main.getString(R.string.title_shop))
        // To the background and back, as the system's stop and restart (ActivityController's calls).
        reflector(ActivityReflector::class.java, main).run { performPause(); performStop(true, "stop()"); performRestart(true); performResume(true, "resume()") }
        main.waitFor(main.getString(R.string.title_shop))

        StandInServer.flags["tab-bar-sequence"] = listOf("diffusers", "favourites", "mypura")
        FeatureFlags.setupUser(UserManager.getUserIdOrError(), ComposeScreen.signedInEmail())
        main.waitFor(main.getString(R.string.title_mypura))
        assertEquals(
            listOf(BottomNavItem.Diffusers, BottomNavItem.MyPura),
            main.mainFragment()!!.provideViewModel().bottomNavBarUiState.value.navBarItems,
        )
    }
}
