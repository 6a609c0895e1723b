/*
 * Renders the sheet for entering, applying and removing a subscription promo code, and connects it
 * to EnterPromoCodeViewModel. EnterPromoCodeScreen collects the view model's state and update
 * events. It passes them to the stateless EnterPromoCodeContent. That content shows PromoCodeInput
 * while the state has no promo code, and AppliedPromoCodeComponent once it has one. Effects react
 * to each apply or remove result: a success clears the input and resets the state, an
 * InvalidPromoCodeException becomes an inline field error, and any other error opens a dialog
 * whose buttons reset the state. A screen-viewed event is logged once, and button taps are logged
 * through onLogEvent, which attaches the charge and address ids.
 */
package com.daldevio.subscriptions.enterpromocode

import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsEditPromoCodeSheetViewedEvent
import com.daldevio.datasources.entity.subscriptions.InvalidPromoCodeException
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiTextInputState
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.subscriptions.R
import com.daldevio.subscriptions.enterpromocode.EnterPromoCodeUiState.EditPromoCodeOperation

import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalyticsLogger
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow

/** The Edit Promo Code screen.
 *
 * @param initialPromoCode The initial value of the promo code input.
 */
@Composable
internal fun EnterPromoCodeScreen(
    onPromoCodeUpdated: () -> Unit,
    onDoneClick: () -> Unit,
    viewModel: EnterPromoCodeViewModel,
    modifier: Modifier = Modifier,
    initialPromoCode: String? = null
) {
    // The analytics flow is read from the LocalSubscriptionsFlow composition local, so the
    // screen-viewed event is tagged with whichever subscriptions flow hosts this sheet.
    val eventFlow: AnalyticsAppFlow = LocalSubscriptionsFlow.current.asAnalyticsFlow()
    // Remembered so that one event instance survives recompositions; onLogEvent later passes this
    // same instance as the parent screen of every tap event.
    val screenViewedEvent = remember {
        SubscriptionsEditPromoCodeSheetViewedEvent(eventFlow)
    }
    AnalyticsScreenLog(screenViewedEvent, LocalAnalyticsLogger.current)

    // Collection pauses while the lifecycle is below STARTED, so results arriving in the
    // background are handled only after the screen is visible again.
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    // The input is seeded with initialPromoCode; inputState is kept outside the content so the
    // result effect below can clear it or set errors on it.
    val inputState = rememberValiTextInputState(initialPromoCode, false)

    // Notify the caller whenever the promo code is updated.
    val context = LocalContext.current
    // Keyed on viewModel, so the collector is started once per view model instance and calls
    // onPromoCodeUpdated for every emitted update.
    LaunchedEffect(viewModel) {
        viewModel.onUpdateEvent.collect {
            onPromoCodeUpdated()
        }
    }

    // React to the result of an apply or remove operation.
    LaunchedEffect(uiState.value) {
        // Reruns each time a state unequal to the previous one arrives; a repeated equal state
        // does not trigger it again.
        when (val currentState = uiState.value) {
            is EditPromoCodeOperation -> {
                when {
                    // Clearing the input before the reset means a later return to input mode
                    // starts empty. The operation's promo code is passed to resetUiState so the
                    // reset state carries it forward.
                    currentState.isSuccess -> {
                        // Success! Wipe and reset state. If the operation was an apply, fire the
                        // done event.
                        inputState.value = null
                        viewModel.resetUiState(currentState.promoCode)
                        // Only an APPLY closes the sheet via onDoneClick; a successful REMOVE
                        // keeps the sheet open.
                        if (currentState.operation == EditPromoCodeOperation.Operation.APPLY) {
                            onDoneClick()
                        }
                    }
                    // An invalid code is shown as a field error only; the dialog check below
                    // excludes this exception.
                    currentState.error is InvalidPromoCodeException -> {
                        inputState.setError(
                            context.getString(R.string.edit_promo_code_input_error_message))
                    }
                    else -> inputState.resetError()
                }
            }
            else -> inputState.resetError()
        }
    }

    // onLogEvent builds each tap event from the remembered screen event plus ids parsed as Int.
    // For example, an order id of "42" becomes 42, and a non-numeric id such as "abc" becomes -1.
    // Note that charge_id comes from getOrderId.
    EnterPromoCodeContent(
        state = uiState.value,
        codeInputState = inputState,
        onApplyCode = viewModel::applyPromoCode,
        onRemoveCode = viewModel::removePromoCode,
        onDoneClick = onDoneClick,
        onLogEvent = { analyticsEventGenerator ->
            // Analytics event
            val chargeId = viewModel.getOrderId().toIntOrNull() ?: -1
            val addressId = viewModel.getAddressId().toIntOrNull() ?: -1
            val eventProperties = mapOf(
                "charge_id" to chargeId,
                "address_id" to addressId
            )

            viewModel.logEvent(
                analyticsEventGenerator(screenViewedEvent, eventProperties)
            )
        },
        modifier = modifier
    )

    // On error state.
    val currentState = uiState.value as? EditPromoCodeOperation
    val error = currentState?.error
    // The dialog stays composed as long as the state holds a non-invalid-code error; both the OK
    // button and dismissal call resetUiState with the current promo code.
    if (error != null && error !is InvalidPromoCodeException) {
        val title = stringResource(id = R.string.edit_promo_code_error_title)
        val message = stringResource(id = R.string.edit_promo_code_error_message)
        val okay = stringResource(id = com.daldevio.designsystem.R.string.global_okay)
        PuraDialog(
            title = title,
            body = message,
            primaryButtonDetails = ButtonDetails(okay, { viewModel.resetUiState(uiState.value.promoCode) }),
            secondaryButtonDetails = null,
            onDismissRequest = { viewModel.resetUiState(uiState.value.promoCode) },
            textAlign = TextAlign.Start
        )
    }
}

/** A properly themed screen body with a promo code input OR a display of a promo code. */
@Composable
fun EnterPromoCodeContent(
    state: EnterPromoCodeUiState,
    codeInputState: ValiTextInputState,
    onApplyCode: (String) -> Unit,
    onRemoveCode: (String) -> Unit,
    onDoneClick: () -> Unit,
    onLogEvent: ((analyticsEventGenerator: (DefaultScreenViewedEvent, Map<String, Any?>?) -> AnalyticsEvent) -> Unit),
    modifier: Modifier = Modifier
) {
    val currentFocus = LocalFocusManager.current
    // A null promoCode selects input mode; a non-null one selects the applied-code display and
    // turns the main button into Done.
    val promoCode = state.promoCode

    // The same text is used as the button label and as the analytics label of the tap event.
    val buttonText = if (promoCode == null) {
        stringResource(id = com.daldevio.designsystem.R.string.global_submit)
    } else {
        stringResource(id = com.daldevio.designsystem.R.string.global_done)
    }

    // Define button actions here because they are used by both buttons and callbacks.
    val onApply = {
        currentFocus.clearFocus()
        if (codeInputState.isValid) {
            // Logging and applying happen only when the input is valid; with invalid input, a tap
            // just clears focus.
            onLogEvent { screenEvent, map ->
                DefaultButtonTappedEvent(screenEvent, buttonText, map)
            }
            // nonNullValue holds the text as stored by PromoCodeInput, which trims surrounding
            // whitespace on every change.
            onApplyCode.invoke(codeInputState.nonNullValue)
        }
    }
    // The guard makes this a no-op without a code; it is only wired to AppliedPromoCodeComponent,
    // which is shown only when promoCode is non-null. That component logs the remove tap itself.
    val onRemove = {
        if (promoCode != null) {
            currentFocus.clearFocus()
            onRemoveCode.invoke(promoCode)
        }
    }

    // The caller's modifier is chained after the fixed padding, so anything it adds applies inside
    // that padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingSmallPlus,
                end = PuraTheme.globalDimens.paddingLarge,
                bottom = PuraTheme.globalDimens.padding40
            )
            .then(modifier),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(id = R.string.edit_promo_code_title),
            style = PuraTheme.typography.bodyXLarge
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))

        Text(
            text = stringResource(id = R.string.edit_promo_code_apply_one_at_time),
            style = PuraTheme.typography.bodySmall
        )

        if (promoCode == null){
            PromoCodeInput(
                state = codeInputState,
                onKeyboardDone = onApply,
                modifier = Modifier.wrapContentHeight()
            )
        } else {
            AppliedPromoCodeComponent(
                promoCode = promoCode,
                onRemoveDone = onRemove,
                onLogEvent = onLogEvent,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = PuraTheme.globalDimens.padding20,
                        bottom = PuraTheme.globalDimens.padding40
                    )
            )
        }

        // While an operation is in progress, the button is disabled and shows a progress indicator
        // in place of a separate loading view.
        val isButtonDisabled = state.isInProgress
        // Examples: in progress gives disabled in every case; no code with invalid input gives
        // disabled; no code with valid input gives Submit enabled; an applied code gives Done
        // enabled whatever the input holds.
        val canButtonWork =
            !isButtonDisabled && (promoCode != null || codeInputState.isValid)

        // Each path logs exactly one tap. onApply logs on its own, so only the Done path logs
        // here, before closing.
        val doButtonAction = {
            if (promoCode == null) {
                onApply.invoke()
            } else {
                onLogEvent { screenEvent, map ->
                    DefaultButtonTappedEvent(screenEvent, buttonText, map)
                }
                onDoneClick.invoke()
            }
        }

        FilledButton(
            onClick = doButtonAction,
            horizontalPadding = 0.dp,
            enabled = canButtonWork
        ) {
            ButtonTextWithProgressIndicator(buttonText, isButtonDisabled)
        }
    }
}

/** Input for a new promo code. */
@Composable
private fun PromoCodeInput(
    state: ValiTextInputState,
    onKeyboardDone: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Resolved here because stringResource is composable and cannot be called inside the semantics
    // block.
    val contentDescription = stringResource(id = R.string.cd_edit_promo_code_input)

    Column (
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

        // The keyboard's Done action runs the same onApply as the Submit button, so validation,
        // logging and focus clearing behave identically for both.
        ValiOutlinedTextInput(
            modifier = Modifier
                .semantics {
                    this.contentDescription = contentDescription
                },
            state = state,
            onValueChange = {
                state.value = it.trim()
            },
            label = {
                Text(text = stringResource(id = R.string.edit_promo_code_input_label))
            },
            placeholder = {
                Text(text = stringResource(id = R.string.edit_promo_code_input_placeholder))
            },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Characters,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Done
            ),
            actions = KeyboardActions(
                onDone = { onKeyboardDone.invoke() }
            ),
            singleLine = true
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
    }
}

/**
 * Shows a check icon, a message containing the applied code, and an underlined remove link.
 * Tapping the link logs a tap labelled with the remove text, then calls onRemoveDone.
 */
@Composable
private fun AppliedPromoCodeComponent(
    promoCode: String,
    onRemoveDone: () -> Unit,
    onLogEvent: ((analyticsEventGenerator: (DefaultScreenViewedEvent, Map<String, Any?>?) -> AnalyticsEvent) -> Unit),
    modifier: Modifier = Modifier
) {
    Row (
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingXsmall),
        verticalAlignment = Alignment.Bottom
    ) {
        // The icon is pinned to the top while the row aligns its other children to the bottom; it
        // has no content description because the text beside it states the applied code.
        Image(
            imageVector = ImageVector.vectorResource(id = R.drawable.ic_check_24),
            contentDescription = null,
            modifier = Modifier.align(Alignment.Top)
        )

        // weight(1f) gives the message all width left after the icon and the remove link, so a
        // long code is ellipsized instead of pushing the link out of the row.
        Text(
            text = stringResource(id = R.string.edit_promo_code_applied, promoCode),
            modifier =
                Modifier
                    .padding(vertical = PuraTheme.globalDimens.paddingXxsmall)
                    .weight(1f),
            style = PuraTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis
        )

        val removeText = stringResource(id = R.string.edit_promo_code_remove)
        Box(
            modifier = Modifier
                .clickable {
                    // The tap is logged before onRemoveDone runs, so the event is recorded even
                    // though the removal then changes the state.
                    onLogEvent { screenEvent, map ->
                        DefaultButtonTappedEvent(screenEvent, removeText, map)
                    }
                    onRemoveDone()
                }
                .padding(bottom = PuraTheme.globalDimens.paddingXsmall)

        ) {
            UnderlinedButtonTextNew(
                text = removeText,
                gap = PuraButtonDefaults.underlinedButtonGapSmall
            )
        }
    }
}
