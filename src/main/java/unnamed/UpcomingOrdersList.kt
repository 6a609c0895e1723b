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
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.SubscriptionsAction

/**
 * The upcoming orders: each shows its shipping date and its purchases (title and quantity); a tap opens the order's
 * details. An order's actions go to onOrderAction when given, else to onAction.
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
                    Text(text = "${it.purchase.title} (${it.purchase.quantity})", style = PuraTheme.typography.body)
                }
            }
        }
    }
}
