/*
 * Shows a single-line input, at most four characters, for a vial QR code and keeps it in step with
 * the qrCode value the caller holds. Caller changes come in through a debounced effect that writes
 * into the shared input state and revalidates it. User edits go out, uppercased and trimmed,
 * through updateQRCodeValue. A remembered dirty flag is set for a prefilled, unlocked code and
 * cleared on the first edit; while it is set, validation fails, the border turns to the error
 * color and Done does nothing.
 */
package com.daldevio.devicesetup.scanfragrance.base.refresh

import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction

import com.daldevio.designsystem.components.textFieldDefaultFieldColors
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.CollectionFactory
import com.daldevio.base.R.string as FragranceSetupStrings
import unnamed.StringPrefixes

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

/**
 * The validator uses an until range, so only lengths 3 and 4 pass; 5 is excluded, which matches
 * maxLength 4.
 */
private const val VAL_MIN_QR_LENGTH = 3
private const val VAL_MAX_QR_LENGTH = 5

@Composable
fun QRCodeValueTextField(
    modifier: Modifier,
    qrCode: String,
    isLocked: Boolean,
    updateQRCodeValue: (String) -> Unit,
    onContinueButtonClicked: () -> Unit
) {
    // This one state object is read and written by the effect below, the validator and
    // onValueChange.
    val textInputState = rememberValiTextInputState(null, false, false, false)
    // True while a prefilled code has not been edited yet.
    val isDirty = remember(isLocked) { mutableStateOf(!isLocked && qrCode.isNotBlank()) }
    val qrCodeContentDescription = stringResource(id = FragranceSetupStrings.cd_vial_code_input)

    // Keyed on qrCode, so each new caller value cancels the pending run and starts a fresh one; if
    // the code changes twice within 220 ms, only the later value is applied.
    LaunchedEffect(qrCode) {
        snapshotFlow { qrCode }
            .debounce(220)
            .collectLatest {
                // Skipping here leaves an untouched, empty field unvalidated, so it shows no error
                // at the start.
                if (textInputState.value == null && it.isEmpty()) {
                    // Nothing to show yet: both the field and the code are empty.
                } else {
                    // Caller values go through StringPrefixes.take with a count of 4, the same as
                    // maxLength.
                    textInputState.value = StringPrefixes.take(it, 4)

                    // After updating the value, cause a revalidation.
                    if (textInputState.value != null) {
                        textInputState.validate()
                    }
                }
            }
    }

        // Focus picks the label: the short label while focused, the new label otherwise.
        val isFocused = remember { mutableStateOf(false) }
        ValiOutlinedTextInput(
            modifier = modifier
                .semantics(mergeDescendants = false) {
                    contentDescription = qrCodeContentDescription
                }
                .onFocusChanged {
                    isFocused.value = it.isFocused
                },
            state = textInputState,
            validators = CollectionFactory.listOf(
                ValiTextValidator(
                    message = stringResource(id = FragranceSetupStrings.scan_fragrance_qr_code_text_field_error_label),
                    validate = { it.length in VAL_MIN_QR_LENGTH until VAL_MAX_QR_LENGTH && !isDirty.value }
                )
            ),
            onValueChange = {
                textInputState.value = it.uppercase().trim()
                isDirty.value = false

                val value = textInputState.value
                if (value != null) {
                    // Each edit first clears the dirty flag, so a prefilled code only becomes
                    // valid after the user changes it; the caller gets the normalized text, for
                    // example typing "ab1" sends "AB1".
                    updateQRCodeValue(value)
                }
            },
            label = {
                val (showShort, _) = isFocused

                if (showShort) {
                    Text(text = stringResource(id = FragranceSetupStrings.scan_fragrance_qr_code_text_field_label_short))
                } else {
                    Text(text = stringResource(id = FragranceSetupStrings.scan_fragrance_qr_code_text_field_label_new))
                }
            },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
            keyboardActions = KeyboardActions(
                onDone = {
                    if (!isDirty.value && !qrCode.isBlank()) {
                        // Done checks the caller's qrCode rather than the field text, and
                        // continues only once the code has been edited and is not blank.
                        onContinueButtonClicked.invoke()
                    }
                }
            ),
            singleLine = true,
            colors = if (!isDirty.value) {
                textFieldDefaultFieldColors(
                    textColor = PuraTheme.typography.body.color,
                )
            } else {
                // While the flag is set, the focused border uses the error color, in line with the
                // failing validator.
                textFieldDefaultFieldColors(focusedBorderColor = PuraTheme.colors.error)
            },
            maxLength = 4,
            showMaxLength = true
        )
}
