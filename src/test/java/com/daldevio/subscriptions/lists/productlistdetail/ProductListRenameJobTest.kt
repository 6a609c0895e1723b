/*
 * Both tests open a one-item custom list in ProductListDetailHost, pick Rename from its overflow
 * menu, type a name, press the rename action, and then read the list back from the repository by
 * id. The first test expects the new name to be stored. The second first makes another list,
 * Mornings, and types that name in lower case; it expects the duplicate-name error on screen and
 * the list still named Evenings. Both lists exist at the back end before the host opens.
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import standin.signUpAndClaimOfficeDiffuser

/** A custom list's overflow menu in the list's host: Rename with a new name renames the list at the back end; another list's name (in any case) is refused on the field. */
@RunWith(StartRunner::class)
class ProductListRenameJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aListRenamedFromItsMenuTakesTheNewName() {
        signUpAndClaimOfficeDiffuser("subs-rename")
        val lists = UserSessionScope.getOrCreateScope().get<ProductListsRepository>()
        val list = runBlocking { lists.createProductList("Evenings", ProductListType.CUSTOM, listOf(ProductIdentifiers("7002", "8002"))) }
        val host = ProductListDetailHost(list, 1)
        val activity = host.activity
        host.menu(activity.getString(R.string.product_list_detail_menu_rename))
        ComposeScreen.type(activity, "Late evenings")
        ComposeScreen.tap(activity, activity.getString(R.string.rename_list_action))
        // The name is read from the back end by id, not from the screen.
        assertEquals("Late evenings", runBlocking { lists.getProductListById(list.listId) }.displayName)
    }

    @Test
    fun anotherListsNameIsRefusedOnTheField() {
        signUpAndClaimOfficeDiffuser("subs-rename-taken")
        val lists = UserSessionScope.getOrCreateScope().get<ProductListsRepository>()
        val list = runBlocking { lists.createProductList("Evenings", ProductListType.CUSTOM, listOf(ProductIdentifiers("7002", "8002"))) }
        // Made with no products, because only its name matters: it is the name the rename must
        // clash with.
        runBlocking { lists.createProductList("Mornings", ProductListType.CUSTOM, emptyList()) }
        val host = ProductListDetailHost(list, 1)
        val activity = host.activity
        host.menu(activity.getString(R.string.product_list_detail_menu_rename))
        // Lower case against the existing Mornings, so the duplicate check must ignore case for
        // this test to pass.
        ComposeScreen.type(activity, "mornings")
        ComposeScreen.tap(activity, activity.getString(R.string.rename_list_action))
        // The error text is the create-list input's duplicate-name string, shown here on the
        // rename field.
        val refused = activity.getString(R.string.create_list_input_error_duplicate_name)
        assertTrue(ComposeScreen.texts(activity).toString(), refused in ComposeScreen.texts(activity))
        // The stored name is still the old one, so the refused name was not saved.
        assertEquals("Evenings", runBlocking { lists.getProductListById(list.listId) }.displayName)
    }
}
