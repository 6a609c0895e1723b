/*
 * Tests the promo-code sheet with a code the shop does not recognise. An order is created through
 * the API service, and its id and address id open the DiscountCode sheet type with null as the
 * third argument. The sheet is rendered in PuraTheme in a bare activity. The test types an unknown
 * code and submits it. It expects the input error message on screen, and a fresh repository read
 * must show no discount codes on the order.
 */
package com.daldevio.subscriptions.enterpromocode

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.usersession.UserSessionScope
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

/** The promo-code sheet of an upcoming order: a code the shop does not know is refused on the field and the order keeps no code. */
@RunWith(StartRunner::class)
class EnterPromoCodeSheetJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun anUnknownCodeIsRefusedOnTheField() {
        signUpAndClaimOfficeDiffuser("subs-promo")
        // The same repository serves both the initial order lookup and the re-read after
        // submission.
        val orders = UserSessionScope.getOrCreateScope().get<SubscriptionRepository>()
        val order = runBlocking {
            KoinPlatform.getKoin().get<ApiProvider>().subscriptionsService
                .createSubscription(CreateSubscriptionRequestEntity(8001, 7001, LocalDate.now().plusDays(10).toString(), "week", 1, 11, 4, 4))
            // The repository's only order supplies the ids the sheet needs; single() fails if
            // there is not exactly one.
            orders.getCustomerOrders().single()
        }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PuraTheme {
                SubscriptionsBottomSheetContent(
                    SubscriptionsBottomSheetType.DiscountCode(order.id, order.addressId, null),
                    BottomSheetNavigator({}, {}, {}), SubscriptionsCoordinatorViewModel(), {},
                )
            }
        }
        // The sheet must be composed before typing, or the input would not yet exist.
        ComposeScreen.settle()
        // The code is entered through ComposeScreen.type rather than SetText.
        ComposeScreen.type(activity, "NOSUCHCODE")
        ComposeScreen.tap(activity, activity.getString(R.string.global_submit))
        val refused = activity.getString(R.string.edit_promo_code_input_error_message)
        // The screen texts serve both as the failure message and as the list searched for the
        // error string.
        assertTrue(ComposeScreen.texts(activity).toString(), refused in ComposeScreen.texts(activity))
        // A new repository read after submit: an empty discount list shows the refused code was
        // never stored on the order.
        assertTrue(runBlocking { orders.getCustomerOrders() }.single().discountCodes.isEmpty())
    }
}
