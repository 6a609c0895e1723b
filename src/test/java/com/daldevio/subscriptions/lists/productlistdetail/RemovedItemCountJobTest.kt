package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabJobs
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import standin.click
import standin.launchSignedInMain
import standin.waitFor

/** From the app's start: a custom list of the Subscriptions tab with two items, one removed in select mode: its detail's count label says 1. */
@RunWith(StartRunner::class)
class RemovedItemCountJobTest : SubscriptionsTabJobs() {

    @Test
    fun aRemovedItemLeavesTheCountAtOne() {
        val main = launchSignedInMain("subs-remove-count").first
        main.createListFromTheTab("Evenings")
        // Two items put on the list at the back end; the list opened again from the lists page shows them.
        val list = runBlocking { lists().getProductListsOverview(forceReload = true) }.values.flatten().single { it.displayName == "Evenings" }
        runBlocking { listOf("7002" to "8002", "7003" to "8003").forEach { (product, variant) -> lists().addProductListItem(list.listId, ProductIdentifiers(product, variant)) } }
        main.onBackPressedDispatcher.onBackPressed()
        main.waitFor(main.getString(R.string.subscriptions_list_overview_create_list_btn))
        main.click("Evenings")
        val count = { n: Int -> main.resources.getQuantityString(R.plurals.subscriptions_list_item_fragrances_count_label, n, n) }
        main.waitFor(count(2))
        openListMenu(main, main.getString(R.string.product_list_detail_menu_select_to_delete))
        main.click(main.getString(R.string.cd_queue_list_item_remove_btn))

        main.waitFor(count(1))
    }
}
