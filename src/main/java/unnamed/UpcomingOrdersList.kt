package unnamed

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.daldevio.datasources.entity.subscriptions.ProductPurchaseOption
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.SubscriptionsAction

/**
 * The upcoming orders: each shows its shipping date and its purchases (title and quantity); a tap opens the order's
 * details, a tap on a purchase the sheet that edits it; below them the order's own sheets (reschedule, frequency, address,
 * payment info, promo code, add a fragrance). An order's actions go to onOrderAction when given, else to onAction.
 */
@Composable
fun UpcomingOrdersList(
    orders: List<PurchaseSelection>,
    onAction: (SubscriptionsAction) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    onOrderAction: ((SubscriptionsAction) -> Unit)? = null,
) {
    val send = onOrderAction ?: onAction
    LazyColumn(
        modifier = modifier,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal),
    ) {
        items(items = orders, key = { it.order.id }) { selection ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { send(SubscriptionsAction.OpenSubscriptionDetails(selection.order.id, selection)) },
                verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingXsmall),
            ) {
                selection.order.scheduledAt?.let {
                    Text(text = it.toLocalDate().toString(), style = PuraTheme.typography.bodySemiBold)
                }
                selection.products.forEach {
                    Text(
                        text = "${it.purchase.title} (${it.purchase.quantity})",
                        modifier = Modifier.clickable { send(SubscriptionsAction.EditSubscription(it.purchase.id, ProductPurchaseOption.SUBSCRIPTION)) },
                        style = PuraTheme.typography.body,
                    )
                }
                // The order's sheets, as the main screen opens them for these actions.
                listOfNotNull(
                    R.string.reschedule_order_options_title to SubscriptionsAction.RescheduleOrder(selection.order.id, selection),
                    selection.products.firstOrNull()?.purchase?.weeklyOrderFrequency
                        ?.let { R.string.edit_frequency_title to SubscriptionsAction.EditFrequency(selection.order.id, it) },
                    R.string.edit_address_title to SubscriptionsAction.EditShippingAddress(selection),
                    R.string.edit_payment_title to SubscriptionsAction.EditEmail(selection),
                    R.string.edit_promo_code_title to SubscriptionsAction.ApplyDiscountCode(selection.order.id, selection),
                    R.string.global_add_fragrance to SubscriptionsAction.AddSubscription(selection.order),
                ).forEach { (label, action) ->
                    Text(text = stringResource(label), modifier = Modifier.clickable { send(action) }, style = PuraTheme.typography.bodySemiBold)
                }
            }
        }
    }
}
