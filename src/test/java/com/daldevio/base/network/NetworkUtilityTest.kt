package com.daldevio.base.network

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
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

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class NetworkUtilityTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test
    fun onlineOnlyWhileAConnectedNetworkIsActive() {
        val context = RuntimeEnvironment.getApplication()
        startKoin { androidContext(context) }
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        assertTrue(NetworkUtility.isOnline())
        assertEquals(connectivityManager.activeNetworkInfo!!.type, NetworkUtility.getType())

        shadowOf(connectivityManager).setActiveNetworkInfo(null)

        assertFalse(NetworkUtility.isOnline())
        assertEquals(-1, NetworkUtility.getType())
    }
}
