/*
 * Renders a sheet that shows the user's email address and a button that calls the view model's
 * sendEmail. It logs a screen-view event tied to the lifecycle and a button-tap event carrying
 * charge and address ids. EditPaymentInfoScreen owns the state: it collects uiState, calls
 * onPaymentInfoSent once isSuccess becomes true and then resets the state, and shows an error
 * dialog whenever an error is present. EditPaymentInfoContent is stateless. Its logEvent callback
 * takes an event builder, so the tap handler picks the event type while the screen supplies the
 * shared screen event and properties.
 */
package com.daldevio.subscriptions.editpaymentinfo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsEditPaymentInfoSheetViewedEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.subscriptions.R
import unnamed.SubscriptionsFlowLocal

@Composable
fun EditPaymentInfoScreen(
    email: String,
    onPaymentInfoSent: () -> Unit,
    viewModel: EditPaymentInfoViewModel,
) {

    val flow = SubscriptionsFlowLocal.current.asAnalyticsFlow()
    // remember keeps one event instance across recompositions, so the screen log and every tap
    // event built in logEvent share the same source object.
    val event = remember { SubscriptionsEditPaymentInfoSheetViewedEvent(flow) }
    AnalyticsScreenLog(
        screenEvent = event,
        lifecycleOwner = AnalyticsLocal.current,
    )

    val uiState by viewModel.uiState.collectAsState()

    // The effect is keyed on isSuccess, so it runs again only when that value changes. Resetting
    // right after the callback lets a later success flip the key back to true and fire the
    // callback again.
    LaunchedEffect(uiState.isSuccess) {
        if (uiState.isSuccess) {
            onPaymentInfoSent()
            viewModel.resetUiState()
        }
    }

    // The ids are parsed each time an event is logged. A numeric id such as "42" becomes 42, while
    // an empty or non-numeric one such as "abc" becomes -1.
    EditPaymentInfoContent(
        email = email,
        isSending = uiState.isLoading,
        onSendEmail = viewModel::sendEmail,
        logEvent = { getEvent ->
            viewModel.logEvent(
                getEvent.invoke(
                    event,
                    mapOf(
                        "charge_id" to (viewModel.orderId.toIntOrNull() ?: -1),
                        "address_id" to (viewModel.addressId.toIntOrNull() ?: -1),
                    )
                )
            )
        }
    )

    // The dialog stays visible as long as error is non-null. Both the OK button and dismissal call
    // resetUiState, so either one closes it.
    if (uiState.error != null) {
        val errorText = stringResource(R.string.edit_payment_error_title)
        val description = stringResource(R.string.edit_payment_error_message)
        val okayText = stringResource(R.string.global_okay)
        val buttonDetails = ButtonDetails(
            text = okayText,
            action = viewModel::resetUiState
        )
        PuraDialog(
            title = errorText,
            body = description,
            primaryButtonDetails = buttonDetails,
            secondaryButtonDetails = null,
            onDismissRequest = viewModel::resetUiState,
            textAlign = TextAlign.Start
        )
    }

}

@Composable
internal fun EditPaymentInfoContent(
    email: String,
    isSending: Boolean,
    onSendEmail: () -> Unit,
    logEvent: (((DefaultScreenViewedEvent, Map<String, Any?>) -> AnalyticsEvent) -> Unit)
) {

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                end = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingSmallPlus,
                bottom = PuraTheme.globalDimens.padding40,
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.edit_payment_title),
            style = PuraTheme.typography.bodyXLarge,
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))
        Text(
            text = stringResource(R.string.edit_payment_description, email),
            style = PuraTheme.typography.bodySmall,
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding44))

        val sendEmailButtonText = stringResource(R.string.edit_payment_send_email_button_text)
        // While isSending is true, the button is disabled and shows a progress indicator, which
        // blocks repeated sends during a request.
        FilledButton(
            onClick = { onSendEmailTapped(logEvent, onSendEmail, sendEmailButtonText) },
            modifier = Modifier.contentDescription(
                stringResource(R.string.cd_edit_payment_send_email_button)
            ),
            enabled = !isSending,
            content = { SendEmailButtonContent(sendEmailButtonText, isSending) }
        )
    }

}

/**
 * The RowScope receiver means this can only be called inside a RowScope, such as the button's
 * content lambda.
 */
@Composable
private fun RowScope.SendEmailButtonContent(
    buttonText: String,
    isSending: Boolean
) {
    ButtonTextWithProgressIndicator(
        text = buttonText,
        showProgressIndicator = isSending,
    )
}

/**
 * The tap is logged before onSendEmail runs, so the event is recorded whatever the send's outcome.
 * The builder gets the screen's viewed event as the source and the screen's id map as custom
 * properties.
 */
private fun onSendEmailTapped(
    logEvent: ((DefaultScreenViewedEvent, Map<String, Any?>) -> AnalyticsEvent) -> Unit,
    onSendEmail: () -> Unit,
    buttonText: String
) {
    logEvent { event, properties ->
        DefaultButtonTappedEvent(
            source = event,
            buttonText = buttonText,
            customProperties = properties
        )
    }
    onSendEmail()
}
