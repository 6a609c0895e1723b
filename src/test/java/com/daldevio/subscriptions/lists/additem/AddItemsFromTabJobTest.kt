package com.daldevio.subscriptions.lists.additem

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.daldevio.android.StartRunner
import com.daldevio.android.subtree
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsTabJobs
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import standin.click
import standin.launchSignedInMain
import standin.nodes
import standin.waitFor

/** From the app's start: a new custom list's "add fragrance" sheet in the Subscriptions tab adds one product, then another in the same open sheet. */
@RunWith(StartRunner::class)
class AddItemsFromTabJobTest : SubscriptionsTabJobs() {

    @Test
    fun eachProductOfTheOpenSheetCanBeAdded() {
        val main = launchSignedInMain("subs-add-two").first
        main.createListFromTheTab("Evenings")
        main.click(main.getString(R.string.queue_list_detail_add_fragrance))
        // The shop's three products are offered: Lavender Fields' add action comes first, then Citrus Grove's.
        main.waitFor("Citrus Grove")
        val add = main.getString(R.string.add_item_to_list_action)
        main.click(add)
        // Added: the list behind the sheet counts one; the other products' actions are not disabled.
        main.waitFor(main.resources.getQuantityString(R.plurals.subscriptions_list_item_fragrances_count_label, 1, 1))
        val disabled = main.nodes().filter { SemanticsProperties.Disabled in it.config }
        assertTrue(disabled.none { node -> node.subtree().any { add in it.config.getOrNull(SemanticsProperties.Text).orEmpty().map { t -> t.text } } })
        main.click(add)

        main.waitFor(main.resources.getQuantityString(R.plurals.subscriptions_list_item_fragrances_count_label, 2, 2))
        val list = runBlocking { lists().getProductListsOverview(forceReload = true) }.values.flatten().single { it.displayName == "Evenings" }
        assertEquals(listOf("8001", "8002"), runBlocking { lists().getProductListById(list.listId) }.products.map { it.variantId })
    }
}
