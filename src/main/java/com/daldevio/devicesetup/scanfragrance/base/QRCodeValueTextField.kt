/*
 * Shows an editable field for a vial code, keeping a local copy of the text and passing it to the
 * caller through a debounced callback. Each edit is uppercased and trimmed, clears the error, and
 * after the pause reaches updateQRCodeValue. The caller then sends the new qrCode back, which
 * resets the local state through the remember keys. The Done key continues only when the local
 * text matches that value.
 */
package com.daldevio.devicesetup.scanfragrance.base

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.material.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction

import com.daldevio.designsystem.components.TextInput
import com.daldevio.designsystem.components.textFieldDefaultFieldColors
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

import com.daldevio.base.R

@OptIn(FlowPreview::class)
@Composable
internal fun QRCodeValueTextField(modifier: Modifier, qrCode: String, isValid: Boolean, updateQRCodeValue: (String) -> Unit, onContinueButtonClicked: () -> Unit) {
    // Keyed on qrCode, so each new value from the caller replaces the local text.
    var localQrCode by remember(qrCode) { mutableStateOf(qrCode) }
    // An error shows only when the code is invalid and not blank, so an empty field with isValid
    // false shows none. It is recomputed when either key changes.
    var isError by remember(isValid ,qrCode) { mutableStateOf(!isValid && qrCode.isNotBlank()) }


    // Read here because stringResource is composable and cannot be called inside the semantics
    // block.
    val contentDescription = stringResource(R.string.cd_vial_code_input)

    // Pushes the edited code upstream only after typing pauses for 200 ms
    LaunchedEffect(key1 = qrCode) {
        // snapshotFlow emits the current text at once. Restarting the effect on each new qrCode
        // keeps the comparison current, so a value the caller just sent back is never echoed to
        // it.
        snapshotFlow { localQrCode }
            .debounce(200)
            .collectLatest { value -> if (value != qrCode ) updateQRCodeValue(value) }
    }

    // The field takes the focus when it first shows.
    val focusRequester = remember { FocusRequester() }
    // Keyed on Unit, so the request runs once when the field enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    TextInput(
        value = localQrCode,
        onValueChange = {
            localQrCode = it.uppercase().trim()
            isError = false
        },
        modifier = modifier.focusRequester(focusRequester).semantics {
            this.contentDescription = contentDescription
        },
        placeholder = { Text(stringResource(R.string.scan_fragrance_qr_code_text_field_label_new)) },
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
        keyboardActions = KeyboardActions(
            onDone = {
                if (!isError && qrCode.isNotBlank() && localQrCode == qrCode) {
                    // Continues only once the typed text has reached the upstream qrCode, so a
                    // stale code is never used.
                    onContinueButtonClicked()
                }
            },
        ),
        hasError = isError,
        errorMessage = stringResource(R.string.scan_fragrance_qr_code_text_field_error_label),
        colors = if (isError) {
            // In the error state the text takes the theme's error color, and the error indicator
            // is a faded primary text color.
            textFieldDefaultFieldColors(
                textColor = PuraTheme.colors.error,
                errorIndicatorColor = PuraTheme.colors.textPrimary.copy(alpha = 0.4f)
            )
        } else {
            textFieldDefaultFieldColors(
                textColor = PuraTheme.typography.body.color
            )
        },
        singleLine = true,
        maxLength = 4,
    )
}
