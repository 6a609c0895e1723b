/*
 * Picks the sheet composable for a SubscriptionsBottomSheetType and hands it the config, the
 * bottom sheet navigator and the coordinator view model. The edit-subscription sheet's events are
 * routed here: a product selection leaves through onMiniCompanionClick as a navigation to the list
 * detail, while an unsubscribe request swaps the current sheet for the Unsubscribe type, which
 * this same function then renders through UnsubscribeSheet. SubscriptionSheet renders nothing.
 */
package unnamed

import androidx.compose.runtime.Composable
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
import com.daldevio.subscriptions.unsubscribe.UnsubscribeOrderScreen

/** The main screen's sheet content for a subscription sheet: the sheet of that type. */
@Composable
fun SubscriptionsBottomSheetContent(
    config: SubscriptionsBottomSheetType,
    bottomSheetNavigator: BottomSheetNavigator,
    coordinatorViewModel: CoordinatorViewModel,
    onMiniCompanionClick: (NavigationCommand) -> Unit,
) {
    // Each of the ten sheet types has its own branch here; most pass their whole config, while
    // CreateList passes only its existing names and resetKey.
    when (config) {
        is SubscriptionsBottomSheetType.AddSubscription -> AddSubscriptionBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        is SubscriptionsBottomSheetType.EditShippingFrequency -> EditShippingFrequencyBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        is SubscriptionsBottomSheetType.EditShippingAddress -> EditAddressBottomSheet(config, bottomSheetNavigator, coordinatorViewModel)
        is SubscriptionsBottomSheetType.EditSubscription -> EditSubscriptionBottomSheet(config, bottomSheetNavigator, coordinatorViewModel) {
            // Neither event closes the sheet first. Unsubscribe replaces the sheet type through
            // onChangeBottomSheetType, so the next composition reaches the Unsubscribe branch
            // below with the event's subscription and action.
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
 * The unsubscribe flow (UnsubscribeOrderScreen) for the order's subscription: the control screen's selection sheet, then for
 * the whole order the reasons and offers; leaving it closes the sheet and the flow's result goes to the tab's coordinator.
 */
@Composable
private fun UnsubscribeSheet(config: SubscriptionsBottomSheetType.Unsubscribe, bottomSheetNavigator: BottomSheetNavigator, coordinatorViewModel: CoordinatorViewModel) {
    // The order comes from the PurchaseSelection the Unsubscribe config carries, so its id,
    // address and date all belong to that one order.
    val order = config.subscription.order
    // An order with no scheduledAt makes the elvis return before the screen is called, so the
    // sheet shows nothing. orderFrequency is read from the first product's purchase and is null
    // when the order has no products.
    UnsubscribeOrderScreen(
        orderId = order.id,
        addressId = order.addressId,
        currentShippingDate = order.scheduledAt ?: return,
        orderFrequency = config.subscription.products.firstOrNull()?.purchase?.weeklyOrderFrequency,
        action = config.action,
        onBackClick = bottomSheetNavigator.onCloseBottomSheet,
        coordinator = coordinatorViewModel,
    )
}
