package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import com.daldevio.base.analytics.AppEvents.UnsubscribeModalScreen
import com.daldevio.designsystem.utility.NavigationCommand
import com.daldevio.subscriptions.addsubscription.AddSubscriptionBottomSheet
import com.daldevio.subscriptions.editaddress.EditAddressBottomSheet
import com.daldevio.subscriptions.editpaymentinfo.EditPaymentBottomSheet
import com.daldevio.subscriptions.editsubscription.EditSubscriptionBottomSheet
import com.daldevio.subscriptions.enterpromocode.EnterPromoCodeBottomSheet
import com.daldevio.subscriptions.lists.createlist.CreateProductListBottomSheet
import com.daldevio.subscriptions.lists.productlistdetail.navigation.ProductListDetailDestination.ProductListDetailDestinationArgs
import com.daldevio.subscriptions.rescheduleorder.RescheduleOrderBottomSheet
import com.daldevio.subscriptions.subscriptionfrequency.EditShippingFrequencyBottomSheet
import com.daldevio.subscriptions.unsubscribe.UnsubscribeConfirmFragrancesScreen
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderViewModel
import org.koin.compose.viewmodel.koinViewModel

/** The main screen's sheet content for a subscription sheet: the sheet of that type. */
@Composable
fun SubscriptionsBottomSheetContent(
    config: SubscriptionsBottomSheetType,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
    onMiniCompanionClick: (NavigationCommand) -> Unit,
) {
    when (config) {
        is SubscriptionsBottomSheetType.AddSubscription -> AddSubscriptionBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        is SubscriptionsBottomSheetType.EditShippingFrequency -> EditShippingFrequencyBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        is SubscriptionsBottomSheetType.EditShippingAddress -> EditAddressBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        is SubscriptionsBottomSheetType.EditSubscription -> EditSubscriptionBottomSheet(config, bottomSheetNavigator, coordinatorViewModel) {
            when (it) {
                // "View queue": the queue list's detail.
                is EditSubscriptionEvent.ProductSelected -> onMiniCompanionClick(MainDestination.ProductListDetail(ProductListDetailDestinationArgs(it.list, null)))
                // The unsubscribe sheet, as the control screen shows it.
                is EditSubscriptionEvent.Unsubscribe ->
                    bottomSheetNavigator.onChangeBottomSheetType(BottomSheetType.Subscriptions(SubscriptionsBottomSheetType.Unsubscribe(it.subscription, it.action)))
            }
        }
        is SubscriptionsBottomSheetType.DiscountCode -> EnterPromoCodeBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        is SubscriptionsBottomSheetType.RescheduleOrder -> RescheduleOrderBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        is SubscriptionsBottomSheetType.CreateList ->
            CreateProductListBottomSheet(bottomSheetNavigator, coordinatorViewModel, config.existingNames, config.resetKey)
        is SubscriptionsBottomSheetType.EditEmail -> EditPaymentBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        // No sheet exists for this one.
        is SubscriptionsBottomSheetType.SubscriptionSheet -> Unit
        is SubscriptionsBottomSheetType.Unsubscribe -> UnsubscribeSheet(config, bottomSheetNavigator, coordinatorViewModel)
    }
}

/**
 * The control screen's unsubscribe sheet (UnsubscribeConfirmFragrancesScreen) for the order's subscription; once unsubscribed
 * the tab hears of the cancellation and, as in the control screen, the cancelled-subscription sheet follows. The Dive & Save
 * steps (reasons, offers) are not in the build: the order is cancelled as after them, with no reasons.
 */
@Composable
private fun UnsubscribeSheet(config: SubscriptionsBottomSheetType.Unsubscribe, bottomSheetNavigator: BottomSheetNavigator, coordinatorViewModel: CoordinatorViewModel) {
    var unsubscribed by remember(config) { mutableStateOf(false) }
    if (unsubscribed) return CancelledSubscriptionInfoSheet { bottomSheetNavigator.onCloseBottomSheet() }
    val viewModel: UnsubscribeOrderViewModel = koinViewModel()
    val order = config.subscription.order
    val flow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    LaunchedEffect(config) {
        val frequency = config.subscription.products.firstOrNull()?.purchase?.weeklyOrderFrequency
        viewModel.initialize(order.id, order.addressId, order.scheduledAt ?: return@LaunchedEffect, frequency, config.action)
    }
    UnsubscribeConfirmFragrancesScreen(
        onUnsubscribed = {
            coordinatorViewModel.postCoordinatorEvent(CoordinatorAction.CancelSubscription)
            unsubscribed = true
        },
        onOpenDiveAndSave = { viewModel.unsubscribe(false, UnsubscribeModalScreen.SELECTION, flow) },
        onCancelClick = bottomSheetNavigator.onCloseBottomSheet,
        hasBottomBar = false,
        viewModel = viewModel,
    )
}
