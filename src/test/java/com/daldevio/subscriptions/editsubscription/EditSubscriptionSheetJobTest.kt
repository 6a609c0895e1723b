/*
 * Checks the hand-off the edit-subscription sheet makes on its own. Given an Edit flow that names
 * a purchase only by id, the sheet must resolve it and ask the first BottomSheetNavigator callback
 * to show a Subscriptions sheet. That sheet carries an EditSubscription config in the Manage
 * state. The order comes from the API create call and a repository read. The test then checks that
 * the Manage state points at that same order and purchase.
 */
package com.daldevio.subscriptions.editsubscription

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.usersession.UserSessionScope
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import standin.signUpAndClaimOfficeDiffuser
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.SubscriptionsBottomSheetContent
import unnamed.SubscriptionsBottomSheetType

/** The edit-subscription sheet as the Subscriptions tab opens it (a purchase's subscription id) manages that purchase of its order. */
@RunWith(StartRunner::class)
class EditSubscriptionSheetJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aPurchaseNamedByItsSubscriptionIdIsManagedWithinItsOrder() {
        signUpAndClaimOfficeDiffuser("subs-edit")
        val order = runBlocking {
            KoinPlatform.getKoin().get<ApiProvider>().subscriptionsService
                .createSubscription(CreateSubscriptionRequestEntity(8001, 7001, LocalDate.now().plusDays(10).toString(), "week", 1, 11, 4, 4))
            UserSessionScope.getOrCreateScope().get<SubscriptionRepository>().getCustomerOrders().single()
        }
        // single() requires the new order to hold exactly one purchase; that purchase's id seeds
        // the Edit flow.
        val purchase = order.purchases.single()
        // Records the last sheet requested through the first navigator callback; it stays null if
        // the sheet never navigates.
        var shown: BottomSheetType? = null
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            SubscriptionsBottomSheetContent(
                SubscriptionsBottomSheetType.EditSubscription(EditSubscriptionFlow.Edit(purchase.id, ProductPurchaseOption.SUBSCRIPTION)),
                BottomSheetNavigator({ shown = it }, {}, {}),
                SubscriptionsCoordinatorViewModel(),
                {},
            )
        }
        // Gives the sheet's loading time to resolve the purchase and call the navigator before the
        // state is read.
        ComposeScreen.settle()
        // Each cast fails the test if the sheet asked for another sheet kind or flow state, or if
        // shown is still null.
        val manage = ((shown as BottomSheetType.Subscriptions).config as SubscriptionsBottomSheetType.EditSubscription).state as EditSubscriptionFlow.Manage
        // Matching order ids shows the purchase was found inside its own order.
        assertEquals(order.id, manage.subscription.order.id)
        // Compares the whole purchase with equals, not just its id.
        assertEquals(purchase, manage.purchase.purchase)
    }
}
