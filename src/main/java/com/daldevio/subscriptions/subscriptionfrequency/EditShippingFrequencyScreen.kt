/*
 * Shows a sheet where the user picks a weekly shipping frequency for one order and saves it
 * through EditShippingFrequencyViewModel. The stateful screen resolves the view model from Koin,
 * logs a screen-viewed event, initializes the view model with the order id, and watches its
 * uiState to report success or show an error dialog. The stateless content keeps the pending
 * choice locally and returns it through onSave. It reports taps through a sendAnalytics callback,
 * which builds each event from the screen event plus extra properties. A save with an unchanged
 * value never reaches the view model.
 */
package com.daldevio.subscriptions.subscriptionfrequency

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsUpdateFrequencySheetViewedEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.datasources.entity.subscriptions.WeeklyOrderFrequency
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.subscriptions.SubscriptionsFlow

import org.koin.compose.currentKoinScope
import org.koin.viewmodel.defaultExtras
import org.koin.viewmodel.resolveViewModel

import androidx.lifecycle.compose.LocalLifecycleOwner as LocalAnalytics
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow
import androidx.lifecycle.viewmodel.compose.LocalViewModelStoreOwner as ViewModelStoreOwnerLocal

/**
 * Connects EditShippingFrequencyContent to the view model. onFrequencySaved(true) means the view
 * model reported a successful update, and onFrequencySaved(false) means the user saved the value
 * that was already set. Tap events get a charge_id property parsed from orderId, or -1 when
 * orderId is not an integer.
 */
@Composable
fun EditShippingFrequencyScreen(
    orderId: String,
    currentFrequency: WeeklyOrderFrequency,
    onFrequencySaved: (Boolean) -> Unit,
    onFrequencyHelpClick: () -> Unit,
    modifier: Modifier = Modifier,
    viewModel: EditShippingFrequencyViewModel = run {
        // Throws IllegalStateException when no owner is provided. The view model lives in this
        // owner's store, so the same instance is reused across recompositions.
        val viewModelStoreOwner = checkNotNull(ViewModelStoreOwnerLocal.current) {
            "No ViewModelStoreOwner was provided via LocalViewModelStoreOwner"
        }
        // Takes the store and default extras from the owner and resolves the definition against
        // the current Koin scope.
        resolveViewModel(
            EditShippingFrequencyViewModel::class,
            viewModelStoreOwner.viewModelStore,
            null,
            defaultExtras(viewModelStoreOwner),
            null,
            currentKoinScope(),
            null
        )
    },
) {
    // Reads the subscriptions flow from the composition local so the analytics events are tagged
    // with the flow that opened this sheet.
    val flow = LocalSubscriptionsFlow.current.asAnalyticsFlow()
    // Remembered without a key, so one event instance survives recomposition. The same instance is
    // passed as the source of every tap event below.
    val analyticsEvent = remember {
        SubscriptionsUpdateFrequencySheetViewedEvent(flow)
    }
    AnalyticsScreenLog(
        screenEvent = analyticsEvent, lifecycleOwner = LocalAnalytics.current
    )
    // Keyed on orderId, so initialization runs once per order id and not on every recomposition.
    LaunchedEffect(orderId) {
        viewModel.initialize(orderId)
    }

    val uiState by viewModel.uiState.collectAsState()
    // Runs each time isSuccess changes. It acts only on true, then resets the state so the flag
    // drops back to false and a later success can fire the callback again.
    LaunchedEffect(uiState.isSuccess) {
        if (uiState.isSuccess) {
            onFrequencySaved(true)
            viewModel.resetUiState()
        }
    }

    // The content's loading flag comes straight from uiState. The radio rows and the save button
    // stay disabled while a request is in flight.
    EditShippingFrequencyContent(
        frequency = currentFrequency,
        onSave = { newFrequency ->
            if (newFrequency == currentFrequency) {
                // Closes the sheet as "not changed" without sending a request.
                onFrequencySaved(false)
            } else {
                // The result comes back through uiState: isLoading while the request runs, then
                // either isSuccess or error.
                viewModel.updateShippingFrequency(newFrequency)
            }
        },
        onHelpClick = onFrequencyHelpClick,
        sendAnalytics = { analyticsEventGenerator ->
            val chargeId = orderId.toIntOrNull()
            viewModel.logEvent(
                analyticsEventGenerator.invoke(
                    analyticsEvent,
                    mapOf("charge_id" to (chargeId ?: -1))
                )
            )
        },
        modifier = modifier,
        isLoading = uiState.isLoading
    )

    // The dialog stays on screen as long as error is non-null. Both the OK button and the dismiss
    // request call resetUiState, which is what clears the error and hides the dialog.
    if (uiState.error != null) {
        PuraDialog(
            title = stringResource(R.string.edit_frequency_error_title),
            body = stringResource(R.string.edit_frequency_error_message),
            primaryButtonDetails = ButtonDetails(
                text = stringResource(R.string.global_okay),
                action = viewModel::resetUiState
            ),
            secondaryButtonDetails = null,
            onDismissRequest = viewModel::resetUiState
        )
    }
}

/**
 * Stateless sheet body. The caller owns saving and logging, while this function holds only the
 * selection the user has not yet saved.
 */
@Composable
internal fun EditShippingFrequencyContent(
    frequency: WeeklyOrderFrequency,
    onSave: (WeeklyOrderFrequency) -> Unit,
    onHelpClick: () -> Unit,
    sendAnalytics: ((DefaultScreenViewedEvent, Map<String, Any>?) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
    isLoading: Boolean = false,
) {
    // Keyed on frequency, so a new incoming frequency discards any unsaved choice and starts again
    // from the new value.
    var selected by remember(frequency) {
        mutableStateOf(frequency)
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                end = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingSmallPlus,
                bottom = PuraTheme.globalDimens.padding40
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            text = stringResource(R.string.edit_frequency_title),
            color = PuraTheme.colors.textPrimary,
            style = PuraTheme.typography.bodyXLarge
        )

        Spacer(modifier = Modifier.height(height = PuraTheme.globalDimens.paddingNormal))

        Text(
            text = stringResource(R.string.edit_frequency_description),
            color = PuraTheme.colors.textPrimary,
            style = PuraTheme.typography.body
        )

        // stringResource is composable and cannot be called inside the click lambda. The string is
        // read here so the same text serves as the label and as the analytics buttonText.
        val helpLinkText = stringResource(R.string.edit_frequency_help_link)
        Box(
            modifier = Modifier
                .clickable {
                    // The tap event is logged before navigation, so it is sent even if onHelpClick
                    // removes this sheet.
                    sendAnalytics { screenEvent, additionalInfo ->
                        DefaultButtonTappedEvent(
                            source = screenEvent,
                            buttonText = helpLinkText,
                            customProperties = additionalInfo
                        )
                    }
                    onHelpClick()
                }
                .padding(vertical = PuraTheme.globalDimens.paddingSmall)
        ) {
            Text(
                text = helpLinkText,
                modifier = Modifier.contentDescription(stringResource(R.string.cd_edit_frequency_help_link)),
                color = PuraTheme.colors.textPrimary,
                style = PuraTheme.typography.bodySmall.copy(
                    textDecoration = TextDecoration.Underline
                )
            )
        }

        Spacer(modifier = Modifier.height(height = PuraTheme.globalDimens.paddingNormal))

        // selectableGroup lets accessibility services treat the rows below as one radio group.
        Column(
            modifier = Modifier.selectableGroup(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The options are listed in enum declaration order, and every entry needs a label from
            // getFrequencyLabelRes.
            WeeklyOrderFrequency.entries.forEach { option ->
                val optionLabel = stringResource(option.getFrequencyLabelRes())
                val isSelected = selected == option
                // The whole row is the touch target, not just the radio circle. It ignores clicks
                // while isLoading, so the choice cannot change during a save.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .selectable(
                            selected = isSelected,
                            onClick = { selected = option },
                            enabled = !isLoading,
                            role = Role.RadioButton
                        )
                        .contentDescription(
                            stringResource(
                                R.string.cd_edit_frequency_radio_button,
                                optionLabel
                            )
                        )
                        .padding(vertical = PuraTheme.globalDimens.paddingSmallPlus),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // onClick is null because the enclosing row handles the selection, which
                    // avoids a second nested click target.
                    RadioButton(
                        selected = isSelected,
                        onClick = null,
                        colors = RadioButtonDefaults.colors(
                            selectedColor = PuraTheme.colors.textPrimary,
                            unselectedColor = PuraTheme.colors.textPrimary
                        )
                    )
                    Text(
                        text = optionLabel,
                        modifier = Modifier
                            .padding(start = PuraTheme.globalDimens.paddingSmall),
                        color = PuraTheme.colors.textPrimary,
                        style = PuraTheme.typography.body
                    )
                }
            }
        }

        // Read once so the button label and the tapped-event buttonText always match.
        val saveButtonText = stringResource(R.string.edit_frequency_save_button)
        // Enabled only when the choice differs from the incoming frequency and no save is running.
        // For example, if the incoming value is SIX_WEEKS and the user taps SIX_WEEKS again, the
        // button stays disabled.
        FilledButton(
            modifier = Modifier
                .padding(top = PuraTheme.globalDimens.paddingLarge)
                .contentDescription(stringResource(R.string.cd_edit_frequency_save_button)),
            horizontalPadding = 0.dp,
            enabled = frequency != selected && !isLoading,
            onClick = {
                sendAnalytics { screenEvent, additionalInfo ->
                    DefaultButtonTappedEvent(
                        source = screenEvent,
                        buttonText = saveButtonText,
                        customProperties = buildMap<String, Any> {
                            // The caller's properties, such as charge_id from the screen, are
                            // copied first. selected_option is put last, so it overwrites any
                            // caller key with the same name. A rawValue of 8 is logged as "8
                            // weeks".
                            if (additionalInfo != null) {
                                putAll(additionalInfo)
                            }
                            put(
                                "selected_option",
                                "${selected.rawValue} weeks"
                            )
                        }
                    )
                }
                onSave(selected)
            },
            content = {
                ButtonTextWithProgressIndicator(
                    text = saveButtonText,
                    showProgressIndicator = isLoading
                )
            }
        )
    }
}

/**
 * The when has no else branch, so adding a WeeklyOrderFrequency entry fails to compile until it is
 * given a label here.
 */
internal fun WeeklyOrderFrequency.getFrequencyLabelRes(): Int = when (this) {
    WeeklyOrderFrequency.FOUR_WEEKS -> R.string.edit_frequency_option_4_weeks
    WeeklyOrderFrequency.SIX_WEEKS -> R.string.edit_frequency_option_6_weeks
    WeeklyOrderFrequency.EIGHT_WEEKS -> R.string.edit_frequency_option_8_weeks
    WeeklyOrderFrequency.TEN_WEEKS -> R.string.edit_frequency_option_10_weeks
    WeeklyOrderFrequency.TWELVE_WEEKS -> R.string.edit_frequency_option_12_weeks
}
