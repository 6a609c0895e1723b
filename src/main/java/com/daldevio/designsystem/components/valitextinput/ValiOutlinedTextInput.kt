/*
 * A Compose outlined text input that keeps its text in a ValiTextInputState and checks it against
 * a list of validators. The first failing validator's error, and a validity flag, are written back
 * to the state. Edits pass through trimNewlineChars, capped by the effective max lines, and then
 * go either to the caller's onValueChange or straight into state.value. A LaunchedEffect keyed on
 * the value and on the state's validation trigger reruns validation whenever either changes. The
 * error and an isError flag derived from it are handed to OutlinedTextInput.
 */
package com.daldevio.designsystem.components.valitextinput

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.TextFieldColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.designsystem.components.OutlinedTextInput
import com.daldevio.designsystem.components.outlinedTextFieldColors
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.trimNewlineChars

import kotlinx.coroutines.delay

@Composable
fun ValiOutlinedTextInput(
    modifier: Modifier = Modifier,
    state: ValiTextInputState = rememberValiTextInputState(),
    validators: List<ValiTextValidator> = listOf(),
    onValueChange: ((value: String) -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = PuraTheme.typography.body,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    hint: String = "",
    transformation: VisualTransformation = VisualTransformation.None,
    options: KeyboardOptions = KeyboardOptions.Default,
    actions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: TextFieldColors = outlinedTextFieldColors(),
    minLines: Int = 0,
    fillMaxWidth: Boolean = false,
) {

    // Records whether the last run found an error, so only the first automatic error after a clean
    // run waits 500 ms before it shows.
    var hasPreviousError by remember { mutableStateOf(false) }
    // Keyed on singleLine and maxLines so the limit is recomputed when either changes; singleLine
    // forces it to 1.
    var currentMaxLines by remember(singleLine, maxLines) {
        mutableIntStateOf(
            if (singleLine) 1 else maxLines
        )
    }

    // Rebuilt only when the state or the validators list instance changes, so passing a new list
    // each recomposition gives a new lambda each time.
    val validate: suspend (String?) -> Unit = remember(state, validators) {
        // Checks the value against the validators in order and updates the state's error and validity.
        { value: String? ->

            // Reset States
            state.error = null
            state.isValid = true

            val isAutoValidated = state.isAutomaticValidationEnabled
            // A null value under automatic validation skips the validators entirely, but it can
            // still end up invalid through the canBeEmpty check below.
            val isMissingAndAutoValidated = value == null && isAutoValidated
            if (!isMissingAndAutoValidated) {
                // Find the first rule the value fails
                val firstInvalidValidator = validators.firstOrNull { !it.validator(value ?: "") }

                if (firstInvalidValidator == null) {
                    hasPreviousError = false
                } else {
                    state.isValid = false
                    // Only the first error of an automatic validation is delayed
                    val errorDelay = if (hasPreviousError || !isAutoValidated) 0L else 500L
                    // This suspends inside the LaunchedEffect, so a newer value arriving within
                    // the 500 ms cancels the run before the error is set, while isValid has
                    // already become false.
                    delay(errorDelay)
                    // Set error for consumer to show
                    if (state.displayValidationErrorOnEmpty || value == null || value.isNotBlank()) {
                        // A blank, non-null value shows no error unless
                        // displayValidationErrorOnEmpty is set; for example, a cleared field under
                        // a required rule stays invalid but quiet.
                        state.error = firstInvalidValidator.error
                    }
                    hasPreviousError = true
                }
            }

            // Runs after the validators, so with an empty validators list and canBeEmpty false, ""
            // or "  " still ends invalid.
            if (value.isNullOrBlank() && !state.canBeEmpty) {
                state.isValid = false
            }
        }
    }

    // Reads false until the flow emits.
    val validationTrigger by state.validationTrigger.collectAsStateWithLifecycle(false)

    LaunchedEffect(key1 = state.value, key2 = validationTrigger) {
        val isManuallyValidated = validationTrigger
        if (isManuallyValidated) {
            validate(state.value)
            // Called only after validate returns, including any error delay, which still applies
            // here when automatic validation is also enabled.
            state.onValidationCompleted()
        } else if (state.isAutomaticValidationEnabled) {
            validate(state.value)
        }
    }

    val handleOnChange = { newValue: String ->
        val currentValue = state.value
        val trimmedValue = trimNewlineChars(currentValue ?: "", newValue, currentMaxLines)
        if (onValueChange != null) {
            // With a callback present, the component never writes state.value itself, so the field
            // only changes if the caller updates the state.
            onValueChange(trimmedValue)
        } else if (currentValue != trimmedValue) {
            // Skipping an unchanged write keeps the validation effect from restarting needlessly.
            state.value = trimmedValue
        }
    }

    // isError is true only for a non-null, non-blank error string.
    OutlinedTextInput(
        modifier = modifier,
        value = state.value ?: "",
        onTextChange = handleOnChange,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        hint = hint,
        error = state.error,
        isError = !state.error.isNullOrBlank(),
        visualTransformation = transformation,
        options = options,
        actions = actions,
        singleLine = singleLine,
        maxLines = currentMaxLines,
        interactionSource = interactionSource,
        colors = colors,
        minLines = minLines,
        fillMaxWidth = fillMaxWidth
    )
}
