package com.daldevio.subscriptions.rescheduleorder

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.daldevio.android.ComposeScreen
import com.daldevio.android.StartRunner
import com.daldevio.android.main.handleSubscriptionNavigationAction
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.subscriptions.NoProductsStorefront
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.subscriptions.upcomingorders.UpcomingOrdersScreen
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
import unnamed.BottomSheetType
import unnamed.SubscriptionsBottomSheetContent
import unnamed.SubscriptionsBottomSheetType
import unnamed.SubscriptionsSheetNavigator

/**
 * An upcoming order rescheduled from the list: the order's Reschedule action opens the sheet as the main screen routes it, two weeks
 * later is confirmed, and the list then shows the new date.
 */
@RunWith(StartRunner::class)
class RescheduleOrderJobTest {

    @After
    fun stop() = stopKoin()

    @Test
    fun aRescheduledOrderShowsItsNewDateInTheList() {
        NoProductsStorefront.bind()
        signUpAndClaimOfficeDiffuser("subs-resched")
        runBlocking {
            KoinPlatform.getKoin().get<ApiProvider>().subscriptionsService
                .createSubscription(CreateSubscriptionRequestEntity(8001, 7001, LocalDate.now().plusDays(10).toString(), "week", 1, 11, 4, 4))
        }
        val coordinator = SubscriptionsCoordinatorViewModel()
        var sheet by mutableStateOf<SubscriptionsBottomSheetType?>(null)
        val navigator = BottomSheetNavigator(
            { sheet = (it as BottomSheetType.Subscriptions).config }, { sheet = (it as BottomSheetType.Subscriptions).config }, { sheet = null },
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            PuraTheme {
                Column {
                    UpcomingOrdersScreen({ handleSubscriptionNavigationAction(it, SubscriptionsSheetNavigator { type -> sheet = type }, {}, {}) }, coordinator)
                    sheet?.let { SubscriptionsBottomSheetContent(it, navigator, coordinator, {}) }
                }
            }
        }
        ComposeScreen.settle()
        ComposeScreen.tap(activity, activity.getString(R.string.reschedule_order_options_title))
        ComposeScreen.tap(activity, activity.getString(R.string.reschedule_order_options_delay_2_weeks))
        ComposeScreen.tap(activity, activity.getString(R.string.global_confirm))
        ComposeScreen.tap(activity, activity.getString(R.string.global_done))
        val texts = ComposeScreen.texts(activity)
        assertTrue(texts.toString(), LocalDate.now().plusDays(24).toString() in texts && LocalDate.now().plusDays(10).toString() !in texts)
    }
}
