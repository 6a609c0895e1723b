package com.daldevio.android.main.flags

import android.content.Intent
import android.net.Uri
import com.daldevio.android.R
import com.daldevio.android.StartRunner
import com.daldevio.android.main.bottombar.BottomNavItem
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.launchSignedInMain
import standin.mainFragment
import standin.server.StandInServer
import standin.waitFor

/**
 * With native subscriptions on (the remote native-subs flag, and the tab bar listing "fragrance"), a deliveries link opens the
 * main screen on its Subscriptions tab, which shows the user's upcoming orders (none for a new user).
 */
@RunWith(StartRunner::class)
class SubscriptionsTabJobTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun flags() {
            StandInServer.flags["native-subs"] = true
            StandInServer.flags["tab-bar-sequence"] = listOf("diffusers", "fragrance", "discover", "settings")
        }
    }

    @After
    fun stop() = stopKoin()

    @Test
    fun deliveriesLinkOpensTheSubscriptionsTab() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://mobile.app.example/deliveries"))
        val main = launchSignedInMain("subs", intent = link).first
        assertEquals(BottomNavItem.Subscriptions, main.mainFragment()!!.provideViewModel().selectedTab.value)
        main.waitFor(main.getString(R.string.upcoming_orders_empty_message))
    }
}
