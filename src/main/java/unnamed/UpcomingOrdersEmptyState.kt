/*
 * Shows the empty upcoming-orders state: a centred message above a filled button that sends
 * SubscriptionsAction.OpenShop to onAction, inside the caller's content padding.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.SubscriptionsAction

/** No upcoming orders: a message and a button to the shop. onOrderAction is unused here (there is no order). */
@Composable
fun UpcomingOrdersEmptyState(
    onAction: (SubscriptionsAction) -> Unit,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(),
    onOrderAction: ((SubscriptionsAction) -> Unit)? = null,
) {
    // The padding is applied after the caller's modifier, so it sits inside any size or background
    // set there.
    Column(
        modifier = modifier.padding(contentPadding),
        verticalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Centre alignment keeps each wrapped line of the message centred over the button.
        Text(
            text = stringResource(R.string.upcoming_orders_empty_message),
            style = PuraTheme.typography.body,
            textAlign = TextAlign.Center,
        )
        // The screen's only action, sent to onAction.
        FilledButton(onClick = { onAction(SubscriptionsAction.OpenShop) }) {
            ButtonText(stringResource(R.string.upcoming_orders_shop_button))
        }
    }
}
