package com.daldevio.android.main.flags

import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.launchSignedInMain
import standin.server.StandInServer
import timber.log.Timber

/**
 * With the remote in-app-update flag on, the main activity's start asks Play for an app update. The Play Store's update service
 * is not served here (installPlayServices refuses its bind), so the check fails at once:
 * the failure is logged, the check completes and the app goes on to the main screen.
 */
@RunWith(StartRunner::class)
class InAppUpdateCheckJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun flags() {
            StandInServer.flags["in-app-update"] = true
        }
    }

    private val logged = mutableListOf<String>()

    @After
    fun stop() = stopKoin()

    @Test
    fun startChecksForAnUpdateAndGoesOnWithoutThePlayStoreService() {
        Timber.plant(object : Timber.Tree() {
            override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
                synchronized(logged) { logged += message }
            }
        })
        launchSignedInMain("inappupdate")

        val check = synchronized(logged) { logged.mapNotNull { Regex("InAppUpdate \\w+").find(it)?.value } }
        assertEquals(listOf("InAppUpdate Starting", "InAppUpdate Failed", "InAppUpdate Completed"), check)
    }
}
