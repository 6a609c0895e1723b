/*
 * Renders the edit-payment sheet on its own in a Robolectric ComponentActivity. An order is
 * created through the API service with a delivery date ten days from today. The repository's only
 * customer order then supplies the email, id and address id for the EditEmail sheet type. The
 * third BottomSheetNavigator callback sets a local flag, and tapping the send-email button must
 * invoke it.
 */
package com.daldevio.subscriptions.editpaymentinfo

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.subscriptions.R
import com.daldevio.usersession.UserSessionScope
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import standin.signUpAndClaimOfficeDiffuser
import unnamed.BottomSheetNavigator
import unnamed.SubscriptionsBottomSheetContent
import unnamed.SubscriptionsBottomSheetType

/** The payment-info sheet an upcoming order opens (its EditEmail sheet): sending the link closes it. */
@RunWith(StartRunner::class)
class EditPaymentSheetJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun theLinkIsSentForTheOrdersAddressAndTheSheetCloses() {
        signUpAndClaimOfficeDiffuser("subs-pay")
        // runBlocking returns its last expression, so order is the repository's view of the
        // subscription just created.
        val order = runBlocking {
            KoinPlatform.getKoin().get<ApiProvider>().subscriptionsService
                .createSubscription(CreateSubscriptionRequestEntity(8001, 7001, LocalDate.now().plusDays(10).toString(), "week", 1, 11, 4, 4))
            // single() fails if the creation left zero or several orders.
            UserSessionScope.getOrCreateScope().get<SubscriptionRepository>().getCustomerOrders().single()
        }
        // Only the navigator's third callback sets this, so true means the sheet asked to close
        // itself.
        var closed = false
        // setup() takes the activity through its lifecycle, so setContent has a resumed window to
        // draw into.
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PuraTheme {
                SubscriptionsBottomSheetContent(
                    SubscriptionsBottomSheetType.EditEmail(order.email, order.id, order.addressId),
                    BottomSheetNavigator({}, {}, { closed = true }), SubscriptionsCoordinatorViewModel(), {},
                )
            }
        }
        // Waits for composition, so the send button exists before the tap looks for it.
        ComposeScreen.settle()
        ComposeScreen.tap(activity, activity.getString(R.string.edit_payment_send_email_button_text))
        // If the sheet stays open, the texts it is showing become the failure message.
        assertTrue(ComposeScreen.texts(activity).toString(), closed)
    }
}
