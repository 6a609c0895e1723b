/*
 * Checks NetworkUtility against Robolectric's ConnectivityManager. isOnline and getType follow the
 * active network info, and getType gives -1 once there is none. observeConnectivityAsFlow still
 * reports Online after one of two available networks is lost.
 */
package com.daldevio.base.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkUtilityTest {

    @After
    fun tearDown() {
        // Stops the Koin context that the first test starts with androidContext; the second test
        // starts none.
        stopKoin()
    }

    @Test
    fun onlineOnlyWhileAConnectedNetworkIsActive() {
        val context = RuntimeEnvironment.getApplication()
        startKoin { androidContext(context) }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        // Robolectric begins with a connected active network, so the utility reports online with
        // the same type as activeNetworkInfo.
        assertTrue(NetworkUtility.isOnline())
        assertEquals(connectivityManager.activeNetworkInfo!!.type, NetworkUtility.getType())

        // Clearing the active network info makes both calls see no network.
        shadowOf(connectivityManager).setActiveNetworkInfo(null)

        assertFalse(NetworkUtility.isOnline())
        assertEquals(-1, NetworkUtility.getType())
    }

    @Test
    fun staysOnlineWhenOneOfTwoConnectedNetworksIsLost() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val states = mutableListOf<NetworkConnectionState>()
        val job = launch { context.observeConnectivityAsFlow().collect { states += it } }
        // The flow registers its callback only when collection starts; yielding lets the launched
        // collector run until the callback appears.
        while (shadowOf(connectivityManager).networkCallbacks.isEmpty()) yield()
        val callback = shadowOf(connectivityManager).networkCallbacks.single()

        // Wi-Fi and mobile data are both up; Wi-Fi drops.
        callback.onAvailable(ShadowNetwork.newInstance(1))
        callback.onAvailable(ShadowNetwork.newInstance(2))
        callback.onLost(ShadowNetwork.newInstance(1))
        // Gives the collector a few turns on the runBlocking thread to receive the states the
        // callbacks emitted.
        repeat(3) { yield() }

        // Network 2 is still available after network 1 is lost, so the last state must be Online,
        // not Offline.
        assertEquals(NetworkConnectionState.Online, states.last())
        // Cancelling the collector lets runBlocking return; it would otherwise wait on the
        // never-ending flow.
        job.cancel()
    }
}
