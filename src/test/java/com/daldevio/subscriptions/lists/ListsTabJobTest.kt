/*
 * Each test signs up a new account under its own label, drives the subscriptions tab's Compose UI
 * by the texts it shows, and checks both the screen and the back end through the session scope's
 * ProductListsRepository. Expected texts come from string and plural resources, so the checks
 * follow the app's wording, except for the list name the test types itself. Koin is stopped after
 * every test so the next one can start its own context.
 */
package com.daldevio.subscriptions.lists

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabHost
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser

/**
 * The subscriptions tab's lists page as the main screen routes its actions: "Create list" opens the create-list sheet and the new
 * list, made at the back end, opens in its detail; a list tapped on the page opens in its detail, and back returns to the tab.
 */
@RunWith(StartRunner::class)
class ListsTabJobTest {

    /**
     * Stops the global Koin context after every test; the next test's setup can then start a new
     * one.
     */
    @After
    fun stop() = stopKoin()

    @Test
    fun aListCreatedFromTheListsTabOpensInItsDetail() {
        signUpAndClaimOfficeDiffuser("subs2-create")
        val host = SubscriptionsTabHost()
        val activity = host.activity
        // Read once because it is used twice: it is tapped here, and at the end it must be gone,
        // which shows the detail has replaced the lists page.
        val createList = activity.getString(R.string.subscriptions_list_overview_create_list_btn)
        // The lists tab must be selected first, because the create button is found by its text on
        // that page.
        ComposeScreen.tap(activity, activity.getString(R.string.subscriptions_tab_lists))
        ComposeScreen.tap(activity, createList)
        ComposeScreen.type(activity, "Evenings")
        ComposeScreen.tap(activity, activity.getString(R.string.global_submit))
        // A null sheet means the create-list sheet closed after submit.
        assertNull(host.sheet)
        // forceReload = true asks for the overview again, so it can include the list just made;
        // the overview's values are lists of lists, which is why they are flattened before the
        // search.
        val lists = runBlocking { UserSessionScope.getOrCreateScope().get<ProductListsRepository>().getProductListsOverview(forceReload = true) }
        // The whole overview is the failure message, so a failing run prints the lists that did
        // come back.
        assertTrue(lists.toString(), lists.values.flatten().any { it.displayName == "Evenings" })
        val texts = ComposeScreen.texts(activity)
        // Quantity 0 with format argument 0 gives the count label of an empty list, which a new
        // list is.
        val noItems = activity.resources.getQuantityString(R.plurals.subscriptions_list_item_fragrances_count_label, 0, 0)
        // The new name and an empty count must both be shown and the create button must not be, so
        // the screen is the new list's detail and not the lists page.
        assertTrue(texts.toString(), "Evenings" in texts && noItems in texts && createList !in texts)
    }

    @Test
    fun aListTappedOnTheListsTabOpensInItsDetailAndBackReturns() {
        signUpAndClaimOfficeDiffuser("subs2-open")
        // The list is made at the back end before the tab host is built, so the lists page can
        // show it when it opens.
        runBlocking {
            UserSessionScope.getOrCreateScope().get<ProductListsRepository>()
                .createProductList("Evenings", ProductListType.CUSTOM, listOf(ProductIdentifiers("7002", "8002")))
        }
        val activity = SubscriptionsTabHost().activity
        val createList = activity.getString(R.string.subscriptions_list_overview_create_list_btn)
        ComposeScreen.tap(activity, activity.getString(R.string.subscriptions_tab_lists))
        ComposeScreen.tap(activity, "Evenings")
        // Quantity 1 with argument 1 matches the single product the list was made with.
        val oneItem = activity.resources.getQuantityString(R.plurals.subscriptions_list_item_fragrances_count_label, 1, 1)
        assertTrue(ComposeScreen.texts(activity).toString(), oneItem in ComposeScreen.texts(activity) && createList !in ComposeScreen.texts(activity))

        // Back goes through the activity's dispatcher, and settle then lets the navigation finish
        // before the texts are read.
        activity.onBackPressedDispatcher.onBackPressed()
        ComposeScreen.settle()
        // The create button shows again only when the lists page is back on screen.
        assertTrue(ComposeScreen.texts(activity).toString(), createList in ComposeScreen.texts(activity))
    }
}
