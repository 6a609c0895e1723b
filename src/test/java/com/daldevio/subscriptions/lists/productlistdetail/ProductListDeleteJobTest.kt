/*
 * The list is made through the repository and then opened in ProductListDetailHost, whose menu
 * helper opens the overflow menu and taps Delete. A confirm step follows with its own Delete
 * button. Only after that tap must the host's left flag be true and the list be missing from a
 * reloaded overview.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.subscriptions.R
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser

/** A custom list's overflow menu in the list's host: Delete, confirmed, deletes the list at the back end and leaves the host. */
@RunWith(StartRunner::class)
class ProductListDeleteJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aListDeletedFromItsMenuIsGoneAndLeftBehind() {
        signUpAndClaimOfficeDiffuser("subs-delete")
        val lists = UserSessionScope.getOrCreateScope().get<ProductListsRepository>()
        // One product, which matches the item count of 1 that the host is given on the next line.
        val list = runBlocking { lists.createProductList("Evenings", ProductListType.CUSTOM, listOf(ProductIdentifiers("7002", "8002"))) }
        val host = ProductListDetailHost(list, 1)
        val activity = host.activity
        host.menu(activity.getString(R.string.product_list_detail_menu_delete))
        // The menu entry only asks; tapping this global Delete confirms.
        ComposeScreen.tap(activity, activity.getString(R.string.global_delete))
        assertTrue(host.left)
        val remaining = runBlocking { lists.getProductListsOverview(forceReload = true) }.values.flatten()
        // The check is by listId, not by name, so another list called Evenings could not hide a
        // failure.
        assertTrue(remaining.toString(), remaining.none { it.listId == list.listId })
    }
}
