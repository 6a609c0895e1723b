package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabJobs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import standin.click
import standin.launchSignedInMain
import standin.texts
import standin.waitFor

/** From the app's start: a custom list of the Subscriptions tab, one of its two items removed, then renamed: its detail shows the new name and count. */
@RunWith(StartRunner::class)
class RenamedListShownJobTest : SubscriptionsTabJobs() {

    @Test
    fun aRenamedListShowsItsNewNameAndCount() {
        val main = launchSignedInMain("subs-rename-shown").first
        main.createListFromTheTab("Evenings")
        // Two items put on the list at the back end; the list opened again from the lists page shows them.
        val list = runBlocking { lists().getProductListsOverview(forceReload = true) }.values.flatten().single { it.displayName == "Evenings" }
        runBlocking { listOf("7002" to "8002", "7003" to "8003").forEach { (product, variant) -> lists().addProductListItem(list.listId, ProductIdentifiers(product, variant)) } }
        main.onBackPressedDispatcher.onBackPressed()
        main.waitFor(main.getString(R.string.subscriptions_list_overview_create_list_btn))
        main.click("Evenings")
        main.waitFor("Cedar Woods")
        openListMenu(main, main.getString(R.string.product_list_detail_menu_select_to_delete))
        main.click(main.getString(R.string.cd_queue_list_item_remove_btn))
        main.click(main.getString(R.string.global_done))
        openListMenu(main, main.getString(R.string.product_list_detail_menu_rename))
        ComposeScreen.type(main, "Late evenings")
        main.click(main.getString(R.string.rename_list_action))

        main.waitFor("Late evenings")
        val one = main.resources.getQuantityString(R.plurals.subscriptions_list_item_fragrances_count_label, 1, 1)
        assertTrue(main.texts().toString(), one in main.texts())
    }
}
