/*
 * Renders a two-step ship-now sheet: a confirmation step where the user places an order, and a
 * success step that shows the arrival date and a close button. ShipNowScreen chooses the step from
 * flowStep, reads uiState from ShipNowViewModel and sends the place-order tap to
 * viewModel.shipNow. When uiState.isSuccess turns true it calls onOrderPlaced and then resets the
 * state, and a non-null error shows a dialog. Each button tap passes an event builder into
 * logAnalytics: the screen supplies the current step's viewed event and a charge_id parameter, and
 * the view model logs the DefaultButtonTappedEvent that the builder returns, before the button's
 * own action runs.
 */
package com.daldevio.subscriptions.shipnow

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsShipNowModalScreen
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsShipNowSheetViewedEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

import java.time.LocalDateTime

import com.daldevio.subscriptions.R
import unnamed.LabelValueRow
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import unnamed.DateFormatters

/**
 * Confirmation step. logAnalytics takes a builder that turns the screen event and params into an
 * AnalyticsEvent; when it is null, a tap still calls onPlaceOrder but logs nothing. isProcessing
 * both disables the button and switches its label to the progress indicator.
 */
@Composable
fun ShipNowContent(
    time: LocalDateTime,
    onPlaceOrder: () -> Unit,
    modifier: Modifier = Modifier,
    isProcessing: Boolean = false,
    logAnalytics: (
        (((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent) -> Unit)?
    ) = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = PuraTheme.globalDimens.paddingLarge
            ),
    ) {
        Text(
            text = stringResource(R.string.ship_now_ship_it_title),
            style = PuraTheme.typography.bodyXLarge,
            modifier = Modifier.padding(
                top = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.paddingNormal
            )
        )
        // Only this inner column scrolls, so the title above stays in place while the body and
        // button scroll beneath it.
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState())
        ) {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

            val getItByText = buildAnnotatedString {
                append(stringResource(R.string.ship_now_get_it_by))
                withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                    // The leading space keeps the bold date apart from the plain label text in
                    // front of it.
                    append(" ${DateFormatters.deliveryDate().format(time)}")
                }
            }
            Text(
                text = getItByText,
                style = PuraTheme.typography.body
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(
                text = stringResource(R.string.ship_now_processing_description),
                style = PuraTheme.typography.body,
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding40)
            )
            LabelValueRow(
                label = stringResource(R.string.ship_now_get_it_by),
                value = DateFormatters.deliveryDate().format(time),
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding56)
            )

            Text(
                text = stringResource(R.string.ship_now_payment_notice),
                style = PuraTheme.typography.caption.copy(color = PuraTheme.colors.textSecondary),
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(
                    start = PuraTheme.globalDimens.paddingLarge,
                    end = PuraTheme.globalDimens.paddingLarge,
                    bottom = PuraTheme.globalDimens.paddingSmallPlus
                )
            )

            // stringResource is composable and cannot be called inside onClick, so the text is
            // read here; the same string is the button label and the tapped event's buttonText.
            val placeOrderText = stringResource(R.string.ship_now_place_order_button)
            // Disabled while isProcessing is true, so the order cannot be placed again while a
            // request is loading.
            FilledButton(
                onClick = { handlePlaceOrderClick(logAnalytics, onPlaceOrder, placeOrderText) },
                horizontalPadding = 0.dp,
                enabled = !isProcessing,
                modifier = Modifier.contentDescription(
                    stringResource(R.string.cd_place_order_button)
                )
            ) { PlaceOrderButtonLabel(placeOrderText, isProcessing) }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
        }
    }
}

/**
 * Logs first, then runs the action; the caller's logAnalytics decides which screen event and
 * params are passed to the builder.
 */
private fun handlePlaceOrderClick(
    logAnalytics: (
        (((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent) -> Unit)?
    )?,
    onPlaceOrder: () -> Unit,
    text: String
) {
    logAnalytics?.invoke { screenEvent, params ->
        createPlaceOrderTappedEvent(text, screenEvent, params)
    }
    onPlaceOrder()
}

/**
 * params go through unchanged as customProperties, so the charge_id added by the screen lands on
 * the tapped event.
 */
private fun createPlaceOrderTappedEvent(
    text: String, screenEvent: DefaultScreenViewedEvent, params: Map<String, Any>
): AnalyticsEvent {
    return DefaultButtonTappedEvent(
        source = screenEvent,
        buttonText = text,
        customProperties = params
    )
}

/**
 * Called from FilledButton's content lambda, which supplies the RowScope receiver this extension
 * needs.
 */
@Composable
private fun RowScope.PlaceOrderButtonLabel(
    text: String,
    isProcessing: Boolean
) {
    ButtonTextWithProgressIndicator(text, isProcessing)
}

/**
 * Stateful entry point: the view model owns loading, success and error, and this function maps
 * them onto the chosen step's content and the error dialog.
 */
@Composable
fun ShipNowScreen(
    flowStep: ShipNowFlowStep,
    estimatedDeliveryDate: LocalDateTime,
    onOrderPlaced: () -> Unit,
    onCloseClick: () -> Unit,
    viewModel: ShipNowViewModel,
    modifier: Modifier = Modifier
) {

    val flow = LocalSubscriptionsFlow.current.asAnalyticsFlow()
    // Keyed on flowStep so the viewed event is rebuilt when the step changes, for example SHIP_IT
    // gives CONFIRMATION and SUCCESS gives SUCCESS.
    val screenEvent = remember(flowStep) {
        SubscriptionsShipNowSheetViewedEvent(
            modalScreen = when (flowStep) {
                ShipNowFlowStep.SHIP_IT -> SubscriptionsShipNowModalScreen.CONFIRMATION
                ShipNowFlowStep.SUCCESS -> SubscriptionsShipNowModalScreen.SUCCESS
            },
            flow = flow
        )
    }

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Keyed on isSuccess, so the effect runs only when the flag changes; resetting after
    // onOrderPlaced sets it back to false, so a later success is again a change and triggers the
    // effect.
    LaunchedEffect(uiState.isSuccess) {
        if (uiState.isSuccess) {
            onOrderPlaced()
            viewModel.resetUiState()
        }
    }

    // The closure captures the current step's screenEvent, so taps in either content are reported
    // against the step that is showing.
    val logAnalytics: ((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent) -> Unit = { analyticsEventGenerator ->
        sendAnalyticsEvent(screenEvent, viewModel, analyticsEventGenerator)
    }

    when (flowStep) {
        ShipNowFlowStep.SHIP_IT -> {
            // Each branch logs its own screenEvent, which matches the step being drawn.
            AnalyticsScreenLog(screenEvent, LocalAnalytics.current)
            ShipNowContent(
                time = estimatedDeliveryDate,
                onPlaceOrder = viewModel::shipNow,
                isProcessing = uiState.isLoading,
                modifier = modifier,
                logAnalytics = logAnalytics
            )
        }

        ShipNowFlowStep.SUCCESS -> {
            AnalyticsScreenLog(screenEvent, LocalAnalytics.current)
            ShipNowSuccessContent(
                time = estimatedDeliveryDate,
                onClose = onCloseClick,
                modifier = modifier,
                logAnalytics = logAnalytics
            )
        }
    }

    // Drawn after the step content, so it appears over either step. The OK button and dismissal
    // both call resetUiState, and nothing else on this screen removes the dialog.
    uiState.error?.let {
        PuraDialog(
            title = stringResource(R.string.ship_now_error_title),
            body = stringResource(R.string.ship_now_error_message),
            primaryButtonDetails = ButtonDetails(
                text = stringResource(R.string.global_okay),
                action = { viewModel.resetUiState() }
            ),
            secondaryButtonDetails = null,
            textAlign = TextAlign.Start,
            onDismissRequest = { viewModel.resetUiState() }
        )
    }
}

/**
 * Builds the tapped event by handing the builder this screen's viewed event and a params map, then
 * passes the result to viewModel.logEvent.
 */
private fun sendAnalyticsEvent(
    screenEvent: SubscriptionsShipNowSheetViewedEvent, viewModel: ShipNowViewModel,
    eventGenerator: (DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent
) {
    // orderId is parsed with toIntOrNull, so "123" gives 123, while "abc" or a value past Int
    // range such as "3000000000" gives -1.
    viewModel.logEvent(
        eventGenerator(
            screenEvent,
            // -1 when the order id is not a number
            mapOf("charge_id" to (viewModel.orderId.toIntOrNull() ?: -1))
        )
    )
}

/**
 * Success step. It has no processing state, so its close button is never disabled; logAnalytics
 * behaves as in ShipNowContent.
 */
@Composable
fun ShipNowSuccessContent(
    time: LocalDateTime,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
    logAnalytics: (
        (
        ((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent) -> Unit
    )?
    ) = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = PuraTheme.globalDimens.paddingLarge
            ),
    ) {
        Text(
            text = stringResource(R.string.ship_now_success_title),
            style = PuraTheme.typography.bodyXLarge,
            modifier = Modifier.padding(
                top = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.paddingNormal
            )
        )
        Column(
            modifier = Modifier.verticalScroll(rememberScrollState())
        ) {
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
            Text(
                text = stringResource(R.string.ship_now_being_processed_description),
                style = PuraTheme.typography.body,
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding40)
            )
            // Uses the same deliveryDate formatter as the confirmation step, so both steps show
            // the date in one format.
            LabelValueRow(
                label = stringResource(R.string.ship_now_arriving_by),
                value = DateFormatters.deliveryDate().format(time),
                modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding94)
            )

            // Read during composition for the same reason as placeOrderText; it serves as both the
            // label and the logged buttonText.
            val closeText = stringResource(R.string.global_close)
            FilledButton(
                onClick = { handleSuccessCloseClick(logAnalytics, onClose, closeText) },
                horizontalPadding = 0.dp,
                modifier = Modifier.contentDescription(stringResource(R.string.cd_global_btn_close))
            ) { CloseButtonLabel(closeText) }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
        }
    }
}

/**
 * Same order as the place-order handler: the optional tap log comes first, then onClose.
 */
private fun handleSuccessCloseClick(
    logAnalytics: (
        (
        ((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent) -> Unit
    )?
    )?,
    onClose: () -> Unit,
    text: String
) {
    logAnalytics?.invoke { screenEvent, params ->
        createCloseTappedEvent(text, screenEvent, params)
    }
    onClose()
}

/**
 * Builds the same kind of event as the place-order tap; only the buttonText differs.
 */
private fun createCloseTappedEvent(
    text: String, screenEvent: DefaultScreenViewedEvent, params: Map<String, Any>
): AnalyticsEvent {
    return DefaultButtonTappedEvent(
        source = screenEvent,
        buttonText = text,
        customProperties = params
    )
}

/**
 * Plain label without a progress indicator, because closing starts no work that needs one.
 */
@Composable
private fun RowScope.CloseButtonLabel(text: String) {
    ButtonText(text = text)
}
