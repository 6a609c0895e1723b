/*
 * Lets the user push a subscription order's shipping date back by a preset number of weeks, or
 * move on to picking a custom date. RescheduleOrderOptionsScreen connects the view model's state
 * to the stateless RescheduleOrderOptionsContent, hands a successful new date to its caller and
 * shows an error dialog on failure. The content turns the current shipping date and shipping
 * window into a map of options to dates, keeps the radio selection locally, and on confirm either
 * calls onSetCustomDate or passes the chosen date to the update callback. One sheet-viewed event
 * is created per composition and reused as the source of the button-tapped events.
 */
package com.daldevio.subscriptions.rescheduleorder

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsRescheduleModalScreen
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsRescheduleSheetViewedEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import java.time.LocalDate
import com.daldevio.subscriptions.R
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import unnamed.DateFormatters

@Composable
fun RescheduleOrderOptionsScreen(
    onOrderShippingRescheduled: (LocalDate) -> Unit,
    onSetCustomDate: () -> Unit,
    viewModel: RescheduleOrderViewModel,
    modifier: Modifier = Modifier
) {
    // The flow value is read on every recomposition, but the remember below has no key, so the
    // event keeps the flow seen on first composition.
    val flow = LocalSubscriptionsFlow.current.asAnalyticsFlow()
    val analyticsEvent = remember {
        SubscriptionsRescheduleSheetViewedEvent(SubscriptionsRescheduleModalScreen.OPTIONS, flow)
    }
    // Logs the sheet-viewed event, passing LocalAnalytics.current as the second argument.
    AnalyticsScreenLog(screenEvent = analyticsEvent, LocalAnalytics.current)

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // The effect reruns only when uiState changes, so the caller's callback fires once for each
    // new state that carries an updatedShippingDate. resetUiState is called straight after it.
    LaunchedEffect(uiState) {
        val shippingDate = (uiState as? RescheduleOrderUiState.LoadedState)?.updatedShippingDate
        if (shippingDate != null) {
            onOrderShippingRescheduled(shippingDate)
            viewModel.resetUiState()
        }
    }

    // The wrapper passed as logAnalyticsEvent lets the content build its own event from this
    // screen's viewed event plus a charge_id map. A non-numeric orderId is sent as -1.
    RescheduleOrderOptionsContent(
        uiState = uiState,
        onUpdateShippingDate = viewModel::updateShippingDate,
        onSetCustomDate = onSetCustomDate,
        modifier = modifier,
        logAnalyticsEvent = { analyticsEventGenerator ->
            viewModel.logEvent(
                analyticsEventGenerator(
                    analyticsEvent,
                    mapOf("charge_id" to (viewModel.orderId.toIntOrNull() ?: -1))
                )
            )
        }
    )

    (uiState as? RescheduleOrderUiState.LoadedState)?.error?.let {
        // Shown for as long as the loaded state carries an error. Both the OK button and dismissal
        // call resetUiState.
        PuraDialog(
            title = stringResource(R.string.error_unable_update_order_title),
            body = stringResource(R.string.error_unable_update_order_message),
            primaryButtonDetails = ButtonDetails(
                text = stringResource(R.string.global_okay),
                action = viewModel::resetUiState
            ),
            secondaryButtonDetails = null,
            onDismissRequest = viewModel::resetUiState,
            textAlign = TextAlign.Start
        )
    }
}

/**
 * Stateless, so it can be driven by any RescheduleOrderUiState. logAnalyticsEvent takes a
 * generator that receives the screen event and optional parameters; when it is null, taps are not
 * logged but still act.
 */
@Composable
fun RescheduleOrderOptionsContent(
    uiState: RescheduleOrderUiState,
    onUpdateShippingDate: (LocalDate) -> Unit,
    onSetCustomDate: () -> Unit,
    modifier: Modifier = Modifier,
    logAnalyticsEvent: (((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit)? = null
) {
    // Keyed on currentShippingDate, so any selection is cleared once the order's shipping date
    // changes, for example after an update.
    var selectedDelay by remember(uiState.currentShippingDate) { mutableStateOf<OrderDelay?>(null) }

    // Week-based options past the last allowed date are left out; the custom option has no date.
    val delayDateMap = remember(uiState.currentShippingDate, uiState.shippingWindow) {
        val today = uiState.currentShippingDate.toLocalDate()
        // Options are checked against the end of the shipping window. If that end is three weeks
        // after the current shipping date, TWO_WEEKS is kept, FOUR_WEEKS is dropped and CUSTOM
        // always stays.
        val firstShippableDate = uiState.shippingWindow.end
        val orderDelays = OrderDelay.entries.mapNotNull {
            if (it.delayInWeeks != null) {
                val optionDate = today.plusWeeks(it.delayInWeeks)
                if (optionDate <= firstShippableDate) {
                    it to optionDate
                } else {
                    null
                }
            } else {
                it to null
            }
        }
        // associate keeps insertion order, so the rows appear in OrderDelay.entries order with the
        // dropped ones missing.
        orderDelays.associate { it.first to it.second }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingSmallPlus,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.padding40,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.reschedule_order_options_title),
            style = PuraTheme.typography.bodyXLarge,
            color = PuraTheme.colors.textPrimary
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
        Text(
            text = stringResource(R.string.reschedule_order_options_description),
            style = PuraTheme.typography.body,
            color = PuraTheme.colors.textPrimary
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding36))

        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            delayDateMap.forEach { entry ->
                val labelText = entry.value?.let {
                    // Week options fill their label's placeholder with the formatted target date.
                    // CUSTOM has a null date and uses its label unformatted.
                    stringResource(entry.key.getDelayLabelRes(), DateFormatters.dateFormatter().format(it))
                } ?: stringResource(entry.key.getDelayLabelRes())
                val isSelected = selectedDelay == entry.key
                // The whole row is the selectable target with the radio button role, and it is
                // disabled while loading. The RadioButton's onClick is null, so taps are handled
                // only here and announced once.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = isSelected,
                            enabled = !uiState.isLoading,
                            onClick = { selectedDelay = entry.key },
                            role = Role.RadioButton
                        )
                        .contentDescription(stringResource(entry.key.getDelayContentDescriptionRes()))
                        .padding(vertical = PuraTheme.globalDimens.paddingSmallPlus),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Both selected and unselected colours use textPrimary, so the selection state
                    // shows only through the button's fill.
                    RadioButton(
                        selected = isSelected,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(
                            selectedColor = PuraTheme.colors.textPrimary,
                            unselectedColor = PuraTheme.colors.textPrimary
                        )
                    )

                    Text(
                        text = labelText,
                        style = PuraTheme.typography.bodySmall,
                        color = PuraTheme.colors.textPrimary,
                        modifier = Modifier.padding(start = PuraTheme.globalDimens.paddingSmall)
                    )
                }
            }
        }

        // CUSTOM leads to another step, so it reads "continue". Every other state reads "confirm",
        // including when nothing is selected yet.
        val continueBtnText: String
        val continueBtnCd: String
        if (selectedDelay == OrderDelay.CUSTOM) {
            continueBtnText = stringResource(R.string.global_continue)
            continueBtnCd = stringResource(R.string.cd_global_btn_continue)
        } else {
            continueBtnText = stringResource(R.string.global_confirm)
            continueBtnCd = stringResource(R.string.cd_global_confirm_btn)
        }
        // Enabled only when an option is chosen and no update is in progress. Inside onClick,
        // selectedDelay is copied to a local val so that the smart-cast null check holds.
        FilledButton(
            onClick = {
                val delay = selectedDelay
                if (delay != null) {
                    logAnalyticsEvent?.invoke { screenViewEvent, parameters ->
                        DefaultButtonTappedEvent(
                            source = screenViewEvent,
                            buttonText = continueBtnText,
                            customProperties = buildMap {
                                // The caller's parameters, such as charge_id, are copied first.
                                // selected_option is put afterwards, so it replaces any parameter
                                // with the same key.
                                if (parameters != null) {
                                    putAll(parameters)
                                }
                                put("selected_option", delay.rawValue)
                            }
                        )
                    }

                    // CUSTOM never triggers an update here; it only hands control to
                    // onSetCustomDate.
                    if (delay == OrderDelay.CUSTOM) {
                        onSetCustomDate()
                    } else {
                        // Week options only reach the map with a non-null date. The let therefore
                        // passes that date on and skips the call when there is none.
                        delayDateMap[delay]?.let(onUpdateShippingDate)
                    }
                }
            },
            enabled = selectedDelay != null && !uiState.isLoading,
            modifier = Modifier
                .padding(top = PuraTheme.globalDimens.padding94)
                .contentDescription(continueBtnCd),
        ) {
            // While loading, the button shows a progress indicator next to its text.
            ButtonTextWithProgressIndicator(
                text = continueBtnText,
                showProgressIndicator = uiState.isLoading,
            )
        }
    }
}

/**
 * Maps each option to its row label. The when is exhaustive, so a new OrderDelay entry will not
 * compile until it gets a label here.
 */
private fun OrderDelay.getDelayLabelRes(): Int {
    return when (this) {
        OrderDelay.TWO_WEEKS -> R.string.reschedule_order_options_delay_2_weeks
        OrderDelay.FOUR_WEEKS -> R.string.reschedule_order_options_delay_4_weeks
        OrderDelay.CUSTOM -> R.string.reschedule_order_options_set_custom_date
    }
}

/**
 * Maps each option to the accessibility description set on its row, kept in step with
 * getDelayLabelRes.
 */
private fun OrderDelay.getDelayContentDescriptionRes(): Int {
    return when (this) {
        OrderDelay.TWO_WEEKS -> R.string.cd_reschedule_order_options_delay_2_weeks_btn
        OrderDelay.FOUR_WEEKS -> R.string.cd_reschedule_order_options_delay_4_weeks_btn
        OrderDelay.CUSTOM -> R.string.cd_reschedule_order_options_set_custom_date_btn
    }
}
