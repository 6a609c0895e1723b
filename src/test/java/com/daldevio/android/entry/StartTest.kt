/*
 * Drives a signed-out cold start through two Robolectric activities. SplashActivity is built and
 * run to resumed, and the intent it started is read from its shadow. That same intent then builds
 * MainActivity, whose fragments are checked after the main looper drains.
 */
package com.daldevio.android.entry

import com.daldevio.android.StartRunner
import com.daldevio.android.core.MainActivity
import com.daldevio.auth.common.AuthMainFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(StartRunner::class)
class StartTest {

    // Each test's Application starts Koin anew.
    @After
    fun stopDependencies() = stopKoin()

    @Test
    fun signedOutLaunchEndsInMainActivityShowingTheSignInEntry() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // nextStartedActivity pops the intent the splash started and is null if it started none,
        // so the next line fails when no activity was launched.
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        // Fragment transactions posted during setup run only once the main looper is idled; until
        // then AuthMainFragment may not be among the fragments.
        ShadowLooper.idleMainLooper()
        assertTrue(main.supportFragmentManager.fragments.any { it is AuthMainFragment })
    }
}
