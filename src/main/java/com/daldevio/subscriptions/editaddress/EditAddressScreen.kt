/*
 * Shows an address edit form for a subscription, seeded from an existing ShippingAddress, and
 * sends the edited copy to EditAddressViewModel.updateAddress. EditAddressScreen handles the view
 * model side: it collects uiState, logs the screen view and button taps, runs onAddressUpdated
 * when an update succeeds, and shows an error dialog. EditAddressContent keeps the five input
 * states, works out whether anything changed, and builds the new address when the button is
 * tapped. uiState.isLoading reaches the form as isUpdating, which locks every field and the button
 * while a request runs. After a success or a shown error, the view model's state is reset through
 * resetUiState.
 */
package com.daldevio.subscriptions.editaddress

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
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
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.SubscriptionsEditAddressSheetViewedEvent
import com.daldevio.base.utility.contentDescription
import com.daldevio.datasources.entity.InvalidShippingAddressException
import com.daldevio.datasources.entity.subscriptions.ShippingAddress
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.dropdownmenu.DropdownMenuItemData
import com.daldevio.designsystem.components.dropdownmenu.PuraDropdownMenu
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.subscriptions.common.UsState

import com.daldevio.subscriptions.R
import androidx.lifecycle.compose.LocalLifecycleOwner
import unnamed.SubscriptionsFlowLocal as LocalSubscriptionsFlow

/**
 * Binds the form to the view model: the form's update click goes straight to
 * viewModel.updateAddress, and the success and error fields of uiState decide what happens after
 * the request finishes.
 */
@Composable
internal fun EditAddressScreen(
    currentAddress: ShippingAddress,
    onAddressUpdated: () -> Unit,
    viewModel: EditAddressViewModel,
    modifier: Modifier = Modifier,
) {
    val subscriptionsFlow = LocalSubscriptionsFlow.current.asAnalyticsFlow()
    // The event is remembered so the same instance is used for the screen log and as the parent
    // event of every button tap logged below.
    val analyticsEvent =
        remember { SubscriptionsEditAddressSheetViewedEvent(subscriptionsFlow) }
    AnalyticsScreenLog(analyticsEvent, LocalLifecycleOwner.current)

    val uiState by viewModel.uiState.collectAsStateWithLifecycle()

    val isUpdated = uiState.isSuccess
    // Keyed on the success flag, so this effect only restarts when isSuccess changes value, not on
    // every recomposition; the check inside reads the current state again before acting.
    LaunchedEffect(isUpdated) {
        if (uiState.isSuccess) {
            // trigger any other actions that should occur if the address was updated successfully
            onAddressUpdated.invoke()
            // The reset comes after the callback, so the caller has already reacted; if the reset
            // clears isSuccess, the key flips back and a later success triggers this again.
            viewModel.resetUiState()
        }
    }

    EditAddressContent(
        currentAddress = currentAddress,
        onUpdateClick = viewModel::updateAddress,
        isUpdating = uiState.isLoading,
        logEvent = { analyticsEventGenerator ->
            viewModel.logEvent(
                analyticsEventGenerator(
                    analyticsEvent,
                    mapOf(
                        "charge_id" to (viewModel.orderId.toIntOrNull() ?: -1),
                        "address_id" to (viewModel.addressId.toIntOrNull() ?: -1)
                    )
                )
            )
        },
        modifier = Modifier
            .padding(
                start = PuraTheme.globalDimens.paddingLarge,
                end = PuraTheme.globalDimens.paddingLarge,
                top = PuraTheme.globalDimens.paddingSmall,
                bottom = PuraTheme.globalDimens.padding40
            )
            .then(modifier)
    )

    // The dialog stays on screen while uiState.error is non-null; the Okay button and dismissing
    // the dialog both call resetUiState.
    uiState.error?.let { error ->
        val isInvalidError = error is InvalidShippingAddressException
        val title = stringResource(
            if (isInvalidError)
                R.string.edit_address_invalid_title
            else
                R.string.edit_address_error_title
        )

        val message = stringResource(
            if (isInvalidError)
                R.string.edit_address_invalid_message
            else
                R.string.edit_address_error_message
        )

        val okayButtonText = stringResource(id = R.string.global_okay)

        PuraDialog(
            title = title,
            body = message,
            primaryButtonDetails = ButtonDetails(
                text = okayButtonText,
                action = { viewModel.resetUiState() }
            ),
            secondaryButtonDetails = null,
            onDismissRequest = { viewModel.resetUiState() },
            textAlign = TextAlign.Start
        )
    }
}

/**
 * Holds the editable copy of the address in local input states and reports back only through
 * onUpdateClick and logEvent. The update button is enabled only when nothing is in flight, at
 * least one field differs from currentAddress and every field state reports isValid.
 */
@Composable
internal fun EditAddressContent(
    currentAddress: ShippingAddress,
    onUpdateClick: (ShippingAddress) -> Unit,
    isUpdating: Boolean,
    logEvent: ((DefaultScreenViewedEvent, Map<String, Any>) -> AnalyticsEvent) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The stored state may be a full name or an abbreviation, so the name lookup runs first, then
    // the abbreviation lookup, and the result is always the abbreviation; a value matching neither
    // becomes "". It is keyed on currentAddress so a different address resolves again.
    val resolvedState = remember(currentAddress) {
        (UsState.fromName(currentAddress.state)
            ?: UsState.fromAbbreviation(currentAddress.state))
            ?.abbreviation
            ?: ""
    }

    val streetAddress1 = rememberValiTextInputState(
        initialValue = currentAddress.address1
    )
    // Street address 2 is the only field created with canBeEmpty = true, and its initial value may
    // be null.
    val streetAddress2 = rememberValiTextInputState(
        initialValue = currentAddress.address2,
        canBeEmpty = true
    )
    val city = rememberValiTextInputState(
        initialValue = currentAddress.city
    )
    val stateAbbreviation = rememberValiTextInputState(
        initialValue = resolvedState
    )
    val zipCode = rememberValiTextInputState(
        initialValue = currentAddress.zipCode
    )
    val focusManager = LocalFocusManager.current
    // Starts false, so the button stays disabled until the effect below finds a difference.
    var isUpdated by remember { mutableStateOf(false) }

    // check if any data was altered (trimmed when checking)
    LaunchedEffect(
        streetAddress1.value,
        streetAddress2.value,
        city.value,
        stateAbbreviation.value,
        zipCode.value
    ) {
        // Text fields are compared after trimming, so "12 Main St  " in the field still counts as
        // unchanged against "12 Main St". A null address2 and a null field value both count as "".
        // State is compared untrimmed with resolvedState because only the dropdown writes it.
        isUpdated = (currentAddress.address1.trim() != streetAddress1.value?.trim())
                || ((currentAddress.address2 ?: "").trim() != (streetAddress2.value?.trim() ?: ""))
                || currentAddress.city.trim() != (city.value?.trim())
                || stateAbbreviation.value != resolvedState
                || currentAddress.zipCode.trim() != zipCode.value?.trim()
    }

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(modifier),
        verticalArrangement = Arrangement.Top
    ) {
        Text(
            text = stringResource(R.string.edit_address_title),
            modifier = Modifier.padding(bottom = PuraTheme.globalDimens.padding32),
            style = PuraTheme.typography.bodyXLarge,
        )

        val streetAddress1Description =
            stringResource(R.string.cd_edit_address_street_address_1_input)
        // Each text field is disabled during an update, and its Next action moves focus down to
        // the field below.
        ValiOutlinedTextInput(
            state = streetAddress1,
            enabled = !isUpdating,
            modifier = Modifier
                .semantics {
                    contentDescription = streetAddress1Description
                },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            ),
            actions = KeyboardActions(
                onNext = { focusManager.moveFocus(FocusDirection.Down) }
            ),
            onValueChange = { streetAddress1.value = it },
            label = { Text("Street address 1") },
            singleLine = true
        )

        val streetAddress2Description =
            stringResource(R.string.cd_edit_address_street_address_2_input)
        ValiOutlinedTextInput(
            state = streetAddress2,
            enabled = !isUpdating,
            modifier = Modifier
                .semantics {
                    contentDescription = streetAddress2Description
                },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            ),
            actions = KeyboardActions(
                onNext = { focusManager.moveFocus(FocusDirection.Down) }
            ),
            onValueChange = { streetAddress2.value = it },
            label = { Text("Street address 2") },
            singleLine = true
        )

        val cityDescription = stringResource(R.string.cd_edit_address_city_input)
        ValiOutlinedTextInput(
            state = city,
            enabled = !isUpdating,
            modifier = Modifier
                .semantics {
                    contentDescription = cityDescription
                },
            options = KeyboardOptions(
                capitalization = KeyboardCapitalization.Sentences,
                keyboardType = KeyboardType.Text,
                imeAction = ImeAction.Next
            ),
            actions = KeyboardActions(
                onNext = { focusManager.moveFocus(FocusDirection.Down) }
            ),
            onValueChange = { city.value = it },
            label = { Text("City") },
            singleLine = true
        )

        // State and zip code share one row in equal widths through weight(1f) on each side.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingNormal),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(modifier = Modifier.weight(1f)) {
                // Menu visibility follows focus: the menu opens when the read-only State field
                // gains focus and closes when it loses focus.
                var isStateMenuOpen by remember { mutableStateOf(false) }

                val stateDescription = stringResource(R.string.cd_edit_address_state_dropdown)
                // readOnly with no onValueChange, so the only way to change the state is the
                // dropdown's item clicks.
                ValiOutlinedTextInput(
                    state = stateAbbreviation,
                    enabled = !isUpdating,
                    readOnly = true,
                    modifier = Modifier
                        .semantics {
                            contentDescription = stateDescription
                        }
                        .onFocusChanged { focusState ->
                            isStateMenuOpen = focusState.hasFocus
                        },
                    options = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                        keyboardType = KeyboardType.Text,
                        imeAction = ImeAction.Next
                    ),
                    actions = KeyboardActions(
                        onNext = { focusManager.moveFocus(FocusDirection.Down) }
                    ),
                    label = { Text("State") },
                    trailingIcon = {
                        Icon(
                            imageVector = Icons.Filled.ArrowDropDown,
                            contentDescription = null
                        )
                    },
                    singleLine = true
                )

                // Dismissing clears focus as well as closing the menu, so the State field can gain
                // focus again and reopen the menu on the next tap.
                PuraDropdownMenu(
                    expanded = isStateMenuOpen,
                    onDismiss = {
                        focusManager.clearFocus()
                        isStateMenuOpen = false
                    },
                    menuItems = UsState.entries.map { usState ->
                        DropdownMenuItemData(
                            text = usState.abbreviation,
                            onClick = {
                                stateAbbreviation.value = usState.abbreviation
                            }
                        )
                    }
                )
            }

            val zipCodeDescription = stringResource(R.string.cd_edit_address_zip_code_input)
            // Asks for a numeric keyboard, and the value filter below also rejects anything that
            // is not a digit.
            ValiOutlinedTextInput(
                state = zipCode,
                enabled = !isUpdating,
                modifier = Modifier
                    .semantics {
                        contentDescription = zipCodeDescription
                    }
                    .weight(1f),
                options = KeyboardOptions(
                    capitalization = KeyboardCapitalization.None,
                    keyboardType = KeyboardType.Number,
                    imeAction = ImeAction.Next
                ),
                actions = KeyboardActions(
                    onNext = { focusManager.moveFocus(FocusDirection.Down) }
                ),
                onValueChange = { newValue ->
                    // only digits are accepted
                    if (newValue.all { it.isDigit() }) {
                        // all() is true for an empty string, so deleting every digit still updates
                        // the field. A pasted "12-34" is rejected as a whole and the old value
                        // stays.
                        zipCode.value = newValue
                    }
                },
                label = { Text("Zip code") },
                singleLine = true
            )
        }

        // Fixed gap between the last input row and the update button.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding44))

        // The same text is shown on the button and used as the button name in the tap analytics
        // event.
        val updateButtonText = if (isUpdating)
            stringResource(R.string.edit_address_updating_button)
        else stringResource(R.string.global_update)

        // Builds the new address with copy, so fields not shown here are kept from currentAddress.
        // The abbreviation is turned back into capitalizedName, or "" if it does not match. The
        // tap is logged, then focus is cleared, then the update is requested.
        FilledButton(
            onClick = {
                val newAddress =
                    currentAddress.copy(
                        address1 = streetAddress1.nonNullValue.trim(),
                        address2 = streetAddress2.value?.trim(),
                        city = city.nonNullValue.trim(),
                        state = UsState.fromAbbreviation(stateAbbreviation.nonNullValue)
                            ?.capitalizedName
                            ?: "",
                        zipCode = zipCode.nonNullValue.trim()
                    )

                logEvent { screenEvent, map ->
                    DefaultButtonTappedEvent(screenEvent, updateButtonText, map)
                }
                focusManager.clearFocus()
                onUpdateClick(newAddress)
            },
            horizontalPadding = 0.dp,
            enabled = !isUpdating
                    && isUpdated
                    && streetAddress1.isValid
                    && streetAddress2.isValid
                    && city.isValid
                    && stateAbbreviation.isValid
                    && zipCode.isValid,
            modifier = Modifier.fillMaxWidth().contentDescription(
                stringResource(R.string.cd_edit_address_update_button)
            ),
        ) {
            // Shows the Updating text with a progress indicator while the request is in flight.
            ButtonTextWithProgressIndicator(
                text = updateButtonText,
                showProgressIndicator = isUpdating
            )
        }
    }
}
