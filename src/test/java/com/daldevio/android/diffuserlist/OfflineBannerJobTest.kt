/*
 * Shows the Diffusers tab and checks that the offline placeholder is absent. It then has
 * Robolectric's ConnectivityManager report no active network and expects the placeholder to appear
 * while "Office" stays listed.
 */
package com.daldevio.android.diffuserlist

import android.content.Context
import android.net.ConnectivityManager
import com.daldevio.android.StartRunner
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.launchSignedInMain
import standin.texts
import standin.waitFor
import unnamed.R

/** The phone loses its network while the Diffusers tab shows the account's diffuser: the diffuser stays listed and the offline banner shows. */
@RunWith(StartRunner::class)
class OfflineBannerJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aLostNetworkShowsTheOfflineBannerOverTheList() {
        val (main, _) = launchSignedInMain("offline")
        main.waitFor("Office")
        val offline = main.getString(R.string.placeholder_offline)
        assertTrue(offline !in main.texts())

        val connectivityManager = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork!!
        // Clearing the active network info changes what later queries report, while calling onLost
        // on each registered callback notifies the listeners that registered before.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)
        shadowOf(connectivityManager).networkCallbacks.forEach { it.onLost(network) }

        main.waitFor(offline)
        assertTrue("Office" in main.texts())
    }
}
