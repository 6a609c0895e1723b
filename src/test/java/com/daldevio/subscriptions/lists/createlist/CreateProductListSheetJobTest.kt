/*
 * Renders the sheet content on its own in a bare ComponentActivity under the app theme, with no
 * tab host around it, so only the sheet's input, submit and close path runs. The navigator's third
 * callback is the only one given any work: it sets a local flag that shows the sheet closed. After
 * submit, the back end is read through the session's repository to confirm that the list exists.
 */
package com.daldevio.subscriptions.lists.createlist

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.repositories.ProductListsRepository
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.usersession.UserSessionScope
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import standin.signUpAndClaimOfficeDiffuser
import unnamed.BottomSheetNavigator
import unnamed.SubscriptionsBottomSheetContent
import unnamed.SubscriptionsBottomSheetType

/** The create-list sheet the lists tab's button opens: a new name becomes a list at the back end and the sheet closes. */
@RunWith(StartRunner::class)
class CreateProductListSheetJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aNewListNameBecomesAListAndClosesTheSheet() {
        signUpAndClaimOfficeDiffuser("subs-create")
        // Set only by the navigator's third callback; it stays false if submit never closes the
        // sheet.
        var closed = false
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PuraTheme {
                // CreateList gets an empty set and every other callback is a no-op, so closing is
                // the only effect the test can observe.
                SubscriptionsBottomSheetContent(
                    SubscriptionsBottomSheetType.CreateList(emptySet()), BottomSheetNavigator({}, {}, { closed = true }), SubscriptionsCoordinatorViewModel(), {},
                )
            }
        }
        // The first frame must be composed before there is a text field to type into.
        ComposeScreen.settle()
        ComposeScreen.type(activity, "Evenings")
        ComposeScreen.tap(activity, activity.getString(R.string.global_submit))
        assertTrue(closed)
        // forceReload = true fetches the overview again, so it can include the list the sheet just
        // created.
        val lists = runBlocking { UserSessionScope.getOrCreateScope().get<ProductListsRepository>().getProductListsOverview(forceReload = true) }
        assertTrue(lists.toString(), lists.values.flatten().any { it.displayName == "Evenings" })
    }
}
