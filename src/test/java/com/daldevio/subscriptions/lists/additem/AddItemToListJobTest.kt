package com.daldevio.subscriptions.lists.additem

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.android.semantics
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.lists.productlistdetail.ProductListDetailHost
import com.daldevio.usersession.UserSessionScope
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.shadows.ShadowLooper
import standin.signUpAndClaimOfficeDiffuser

/**
 * A custom list's "add fragrance" sheet lists the shop's products not yet on the list (found through the product search);
 * a product's add action puts it on the list at the back end.
 */
@RunWith(StartRunner::class)
class AddItemToListJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aProductAddedFromTheSheetIsOnTheList() {
        signUpAndClaimOfficeDiffuser("subs-add")
        val lists = UserSessionScope.getOrCreateScope().get<ProductListsRepository>()
        val list = runBlocking { lists.createProductList("Evenings", ProductListType.CUSTOM, listOf(ProductIdentifiers("7002", "8002"))) }
        val activity = ProductListDetailHost(list, 1).activity
        ComposeScreen.tap(activity, activity.getString(R.string.queue_list_detail_add_fragrance))
        // The sheet's products are a lazy list: laid out frame by frame, as a phone draws them, they are composed once found.
        val end = System.currentTimeMillis() + 25_000
        while ("Cedar Woods" !in ComposeScreen.texts(activity)) {
            check(System.currentTimeMillis() < end) { "timed out; the sheet shows ${ComposeScreen.texts(activity)}" }
            activity.window.decorView.semantics(layOut = true)
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
        // Citrus Grove, on the list already, is not offered: the last add action is Cedar Woods'.
        ComposeScreen.tap(activity, activity.getString(R.string.add_item_to_list_action))
        val items = runBlocking { lists.getProductListById(list.listId) }.products
        assertEquals(listOf("8002", "8003"), items.map { it.variantId })
    }
}
