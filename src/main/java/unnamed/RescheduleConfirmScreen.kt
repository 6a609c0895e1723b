/*
 * Confirms a finished reschedule. It logs a success screen view, shows a title and a message with
 * the formatted new date, and offers a done button. Tapping done logs a button event tagged with
 * the view model's order id, then calls onBackPressed.
 */
package unnamed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsRescheduleModalScreen
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsRescheduleSheetViewedEvent
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.rescheduleorder.RescheduleOrderViewModel
import java.time.LocalDate

/** The reschedule sheet's last step: the order's new shipping date, and a button that closes the sheet. */
@Composable
fun RescheduleConfirmScreen(newShippingDate: LocalDate, onBackPressed: () -> Unit, viewModel: RescheduleOrderViewModel) {
    val flow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // remember keeps one screen event object across recompositions, so the done button's event
    // refers to the same screen view that was logged.
    val screenEvent = remember { SubscriptionsRescheduleSheetViewedEvent(SubscriptionsRescheduleModalScreen.SUCCESS, flow) }
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)
    // Read once, so the button label and the analytics event use the same text.
    val doneText = stringResource(R.string.global_done)
    Column(Modifier.fillMaxWidth().padding(PuraTheme.globalDimens.paddingLarge)) {
        Text(stringResource(R.string.reschedule_order_success_title), style = PuraTheme.typography.bodyXLarge, color = PuraTheme.colors.textPrimary)
        Text(
            stringResource(R.string.reschedule_order_success_message, DateFormatters.dateFormatter().format(newShippingDate)),
            Modifier.padding(vertical = PuraTheme.globalDimens.paddingNormal),
            style = PuraTheme.typography.body,
            color = PuraTheme.colors.textPrimary,
        )
        // The order id is sent under the key charge_id, and the event is logged before
        // onBackPressed is called.
        FilledButton(onClick = {
            viewModel.logEvent(DefaultButtonTappedEvent(screenEvent, doneText, mapOf("charge_id" to viewModel.orderId)))
            onBackPressed()
        }, Modifier.fillMaxWidth()) { ButtonText(doneText) }
    }
}
