package com.daldevio.subscriptions

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import com.daldevio.android.ComposeScreen
import com.daldevio.android.main.SubscriptionSheetContent
import com.daldevio.android.main.MainAction
import com.daldevio.android.main.MainFragmentCompose
import com.daldevio.android.main.dispatchAction
import com.daldevio.datasources.entity.subscriptions.Order
import com.daldevio.datasources.repositories.SubscriptionRepository
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.subscriptions.CreateSubscriptionRequestEntity
import com.daldevio.subscriptions.common.SubscriptionsCoordinatorViewModel
import com.daldevio.subscriptions.lists.productlistdetail.navigation.productListDetail
import com.daldevio.usersession.UserSessionScope
import java.time.LocalDate
import kotlinx.coroutines.runBlocking
import org.koin.compose.viewmodel.koinViewModel
import org.koin.mp.KoinPlatform
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowChoreographer
import unnamed.BottomSheetNavigator
import unnamed.BottomSheetType
import unnamed.SubscriptionsFlowLocal
import unnamed.SubscriptionsBottomSheetType

/** The signed-in user subscribes to lavender (variant 8001) at address 11, due in ten days, through the back end; answers the queued order. */
fun subscribeToLavender(): Order = runBlocking {
    KoinPlatform.getKoin().get<ApiProvider>().subscriptionsService
        .createSubscription(CreateSubscriptionRequestEntity(8001, 7001, LocalDate.now().plusDays(10).toString(), "week", 1, 11, 4, 4))
    customerOrders().single()
}

/** The signed-in user's orders as the app's SubscriptionRepository reads them from the back end. */
fun customerOrders(): List<Order> = runBlocking { UserSessionScope.getOrCreateScope().get<SubscriptionRepository>().getCustomerOrders() }

/**
 * The subscriptions tab (SubscriptionsScreen) with the sheet its actions open, as the main screen routes and shows them
 * (dispatchAction, SubscriptionSheetContent), in a graph with the product-list detail whose navigation commands the main
 * fragment's handler carries out (MainFragmentCompose.handleNavigationCommand); [sheet] is the open sheet, null once closed.
 * As in the main graph, the tab's view models (the subscriptions coordinator among them) are kept by one owner, here the activity.
 */
class SubscriptionsTabHost {
    var sheet by mutableStateOf<SubscriptionsBottomSheetType?>(null)
    val activity: ComponentActivity = ShadowChoreographer.setPaused(true).let { Robolectric.buildActivity(ComponentActivity::class.java).setup().get() }

    init {
        val navigator = BottomSheetNavigator(
            { sheet = (it as BottomSheetType.Subscriptions).config }, { sheet = (it as BottomSheetType.Subscriptions).config }, { sheet = null },
        )
        activity.setContent {
            PuraTheme {
                val navController = rememberNavController()
                val navigate: (NavigationCommand) -> Unit = { MainFragmentCompose().handleNavigationCommand(it, navController) }
                NavHost(navController, startDestination = "tab") {
                    composable("tab") {
                        CompositionLocalProvider(LocalViewModelStoreOwner provides activity) {
                            val coordinator = koinViewModel<SubscriptionsCoordinatorViewModel>()
                            Column {
                                SubscriptionsScreen(coordinator, { action ->
                                    dispatchAction({
                                        when (it) {
                                            is MainAction.ShowBottomSheet -> sheet = (it.value as BottomSheetType.Subscriptions).config
                                            is MainAction.Navigate -> navigate(it.value)
                                            else -> error("not a subscriptions action: $it")
                                        }
                                    }, action)
                                }, {})
                                sheet?.let {
                                    CompositionLocalProvider(SubscriptionsFlowLocal provides SubscriptionsFlow.NATIVE_SUBSCRIPTIONS) {
                                        SubscriptionSheetContent(BottomSheetType.Subscriptions(it), navigator, coordinator, navigate)
                                    }
                                }
                            }
                        }
                    }
                    productListDetail(navigate, activity)
                }
            }
        }
        ComposeScreen.settle()
    }
}
