package com.daldevio.subscriptions

import com.daldevio.android.ComposeScreen
import com.daldevio.android.core.MainActivity
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.usersession.UserSessionScope
import org.junit.After
import org.junit.BeforeClass
import standin.server.StandInServer
import standin.click
import standin.stopSessionAndKoin
import standin.waitFor

/** What the Subscriptions tab's job tests from the app's start share: native subscriptions on, the tab bar listing "fragrance". */
abstract class SubscriptionsTabJobs {

    companion object {
        @BeforeClass
        @JvmStatic
        fun flags() {
            StandInServer.flags["native-subs"] = true
            StandInServer.flags["tab-bar-sequence"] = listOf("diffusers", "fragrance", "discover", "settings")
        }
    }

    @After
    fun stop() = stopSessionAndKoin()

    /** The signed-in user's product lists, as the app's repository keeps them at the back end. */
    protected fun lists(): ProductListsRepository = UserSessionScope.getOrCreateScope().get()

    /** On the main screen: the Subscriptions tab's lists page makes a custom list [name] with its create-list sheet; its detail opens. */
    internal fun MainActivity.createListFromTheTab(name: String) {
        click(getString(R.string.title_subscriptions))
        waitFor(getString(R.string.subscriptions_tab_lists))
        click(getString(R.string.subscriptions_tab_lists))
        click(getString(R.string.subscriptions_list_overview_create_list_btn))
        ComposeScreen.type(this, name)
        click(getString(R.string.global_submit))
        waitFor(getString(R.string.queue_list_detail_add_fragrance))
    }
}
