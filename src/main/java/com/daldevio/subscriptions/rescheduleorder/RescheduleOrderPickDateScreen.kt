/*
 * Shows a bottom-sheet style screen where the user picks a new shipping date for an order and
 * confirms it. RescheduleOrderPickDateScreen reads the ViewModel's state, logs a screen-view event
 * and hands state and callbacks to RescheduleOrderPickDateContent. The content keeps the picked
 * date in local Compose state and sends it to the ViewModel only when Confirm is tapped. Once a
 * loaded state reports an updated date, the screen passes it to the caller and resets the
 * ViewModel. A loaded state with an error shows a dialog that also resets it.
 */
package com.daldevio.subscriptions.rescheduleorder

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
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

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.subscriptions.R
import unnamed.SubscriptionsFlowLocal

/** Lets the user pick a new shipping date for the order */
@Composable
private fun RescheduleOrderPickDateContent(
    uiState: RescheduleOrderUiState,
    onConfirm: (newShippingDate: LocalDate) -> Unit,
    onBackClick: () -> Unit,
    onLogAnalytics: ((analyticsEventGenerator: (DefaultScreenViewedEvent, Map<String, Any?>?) -> AnalyticsEvent) -> Unit)? =
        null
) {
    // Null means the user has not picked a date yet. Keying remember on the order's current date
    // drops any earlier pick when that date changes.
    var selectedShippingDate: LocalDate? by
        remember(uiState.currentShippingDate) { mutableStateOf<LocalDate?>(null) }
    // The conversion is cached and only redone when uiState.currentShippingDate changes, so
    // recompositions caused by loading or selection reuse it.
    val currentShippingDate =
        remember(uiState.currentShippingDate) { uiState.currentShippingDate.toLocalDate() }

    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(
                    start = PuraTheme.globalDimens.paddingLarge,
                    top = PuraTheme.globalDimens.paddingSmall,
                    end = PuraTheme.globalDimens.paddingLarge
                ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Box(
            contentAlignment = Alignment.TopStart,
            modifier =
                Modifier.clickable {
                    // Back navigation is ignored while a request is in progress
                    if (!uiState.isLoading) {
                        onBackClick()
                    }
                }
                    .padding(vertical = PuraTheme.globalDimens.paddingNormal)
        ) {
            // The label is resolved here because stringResource is composable and cannot be called
            // inside the non-composable semantics block. The Icon's own contentDescription is
            // null, so screen readers get the label from this semantics modifier.
            val backButtonDescription = stringResource(R.string.cd_sheet_back_button)
            Icon(
                painter = painterResource(id = R.drawable.ic_chevron_left_24),
                contentDescription = null,
                modifier =
                    Modifier.semantics {
                        contentDescription = backButtonDescription
                    }
            )
        }

        Text(
            text = stringResource(R.string.reschedule_order_pick_date_title),
            style = PuraTheme.typography.bodyXLarge,
            modifier =
                Modifier.padding(
                    top = PuraTheme.globalDimens.paddingXxsmall,
                    bottom = PuraTheme.globalDimens.paddingLarge
                )
        )

        Text(
            text = stringResource(R.string.reschedule_order_pick_date_description),
            style = PuraTheme.typography.body,
            modifier = Modifier.padding(bottom = PuraTheme.globalDimens.paddingSmall)
        )

        // With no pick yet, the calendar gets the current date as both original and current, so it
        // shows the existing shipping day as selected. Taps are disabled while a request is
        // loading.
        RescheduleOrderCalendarView(
            originalDeliveryDate = currentShippingDate,
            currentDeliveryDate = selectedShippingDate ?: currentShippingDate,
            onDateSelected = { newDate -> selectedShippingDate = newDate },
            shippingWindow = uiState.shippingWindow,
            enabled = !uiState.isLoading,
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))

        // Resolved once so the button label and the analytics buttonText are the same string, and
        // so the non-composable onClick lambda can use it.
        val confirmText = stringResource(R.string.global_confirm)

        // Confirm is enabled only for a real change while nothing is loading. For example, if the
        // user picks the same day as the current shipping date, the button stays disabled.
        FilledButton(
            enabled =
                selectedShippingDate != null &&
                    selectedShippingDate != currentShippingDate &&
                    uiState.isLoading.not(),
            onClick = {
                selectedShippingDate?.let { selectedDate ->
                    onLogAnalytics?.invoke { screenEvent, map ->
                        DefaultButtonTappedEvent(
                            source = screenEvent,
                            buttonText = confirmText,
                            customProperties = map,
                        )
                    }
                    onConfirm(selectedDate)
                }
            },
            modifier =
                Modifier.contentDescription(
                    stringResource(R.string.cd_global_confirm_btn)
                )
        ) {
            // The label is swapped for or paired with a progress indicator while uiState.isLoading
            // is true, so the user sees the request running.
            ButtonTextWithProgressIndicator(
                text = confirmText,
                showProgressIndicator = uiState.isLoading,
            )
        }

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
    }
}

@Composable
fun RescheduleOrderPickDateScreen(
    onOrderShippingRescheduled: (LocalDate) -> Unit,
    onBackClick: () -> Unit,
    viewModel: RescheduleOrderViewModel
) {
    val subscriptionsFlow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // Remembered so the same event instance is reused across recompositions, both for the
    // screen-view log and as the source of button-tap events.
    val screenViewedEvent = remember {
        SubscriptionsRescheduleSheetViewedEvent(
            modalScreen = SubscriptionsRescheduleModalScreen.DATE_PICKER,
            flow = subscriptionsFlow
        )
    }
    AnalyticsScreenLog(screenViewedEvent, AnalyticsLocal.current)

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    // Keyed on uiState, so the effect runs again for each new state. Only a LoadedState with a
    // non-null updatedShippingDate triggers navigation. The caller is notified first, and then the
    // ViewModel is asked to reset its state.
    LaunchedEffect(uiState) {
        (uiState as? RescheduleOrderUiState.LoadedState)?.let { loadedState ->
            if (loadedState.updatedShippingDate != null) {
                onOrderShippingRescheduled(loadedState.updatedShippingDate)
                viewModel.resetUiState()
            }
        }
    }

    // onLogAnalytics lets the content build a tap event from this screen's view event plus a
    // charge_id property holding viewModel.orderId, and then passes it to viewModel.logEvent.
    RescheduleOrderPickDateContent(
        uiState = uiState,
        onConfirm = viewModel::updateShippingDate,
        onBackClick = onBackClick,
        onLogAnalytics = { analyticsEventGenerator ->
            viewModel.logEvent(
                analyticsEventGenerator(
                    screenViewedEvent,
                    mapOf("charge_id" to viewModel.orderId)
                )
            )
        }
    )
    (uiState as? RescheduleOrderUiState.LoadedState)?.let { loadedState ->
        if (loadedState.error != null) {
            // Shown on top of the content for as long as the loaded state carries an error. Both
            // the OK button and dismissing the dialog call resetUiState.
            PuraDialog(
                title = stringResource(R.string.error_unable_update_order_title),
                body = stringResource(R.string.error_unable_update_order_message),
                primaryButtonDetails =
                    ButtonDetails(
                        text = stringResource(R.string.global_okay),
                        action = { viewModel.resetUiState() }
                    ),
                secondaryButtonDetails = null,
                onDismissRequest = { viewModel.resetUiState() },
                textAlign = TextAlign.Start
            )
        }
    }
}
