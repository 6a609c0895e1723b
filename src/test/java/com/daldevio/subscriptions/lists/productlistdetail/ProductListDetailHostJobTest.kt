/*
 * Builds the host screen directly, without ProductListDetailHost, for a list first made at the
 * back end, with a count of 1 passed in the args. The lambda passed as the screen's last argument
 * sets a local flag, and that flag is how the test sees the host being left. Before back is
 * pressed, the plural label for one item must be among the screen's texts. The args' second
 * parameter is null here.
 */
package com.daldevio.subscriptions.lists.productlistdetail

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.productlists.ProductIdentifiers
import com.daldevio.datasources.entity.productlists.ProductListType
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.lists.ProductListInfoDto
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination.ProductListDetailDestinationArgs
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import standin.signUpAndClaimOfficeDiffuser

/** A product list opened from the lists tab: its host shows the list with its count, and back on its only screen leaves the host. */
@RunWith(StartRunner::class)
class ProductListDetailHostJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun anOpenedListShowsItsCountAndBackLeavesIt() {
        signUpAndClaimOfficeDiffuser("subs-list")
        val list = runBlocking {
            UserSessionScope.getOrCreateScope().get<ProductListsRepository>()
                .createProductList("Evenings", ProductListType.CUSTOM, listOf(ProductIdentifiers("7002", "8002")))
        }
        // Set only by the lambda given to the host screen, and read once back has been handled.
        var left = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PuraTheme {
                // The 1 matches the single product the list was made with, and the expected label
                // below is derived from the same number.
                ProductListDetailHostScreen(ProductListDetailDestinationArgs(ProductListInfoDto(list.listId, "Evenings", ProductListType.CUSTOM, 1), null), { left = true })
            }
        }
        // Lets the pending frames and work run so the count is on screen before the texts are
        // read.
        ComposeScreen.settle()
        val count = activity.resources.getQuantityString(R.plurals.subscriptions_list_item_fragrances_count_label, 1, 1)
        assertTrue(ComposeScreen.texts(activity).toString(), count in ComposeScreen.texts(activity))

        // Back goes through the dispatcher, and settle follows so the lambda has run before left
        // is checked.
        activity.onBackPressedDispatcher.onBackPressed()
        ComposeScreen.settle()
        assertTrue(left)
    }
}
