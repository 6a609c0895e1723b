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
import com.daldevio.designsystem.components.TextInput
import com.daldevio.designsystem.components.textFieldDefaultFieldColors
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.trimNewlineChars
import kotlinx.coroutines.delay

/**
 * Validating text input text field - as [String]
 *
 * @param modifier the [Modifier] to be applied to this style of this component
 * @param state default value for [ValiTextInputState]
 * @param validators list of [ValiTextValidator]
 * @param onValueChange callback triggered on value change, internal input can be observed
 * @param enabled controls the enabled state of this style of the input. When `false`, this component will not respond to user input,
 * @param readOnly controls the editable state of the [ValiTextInput]. When `true`, the text field can not be modified,
 * @param textStyle the style to be applied to the input text
 * @param label the optional label to be displayed with this text field for input value in small size
 * @param placeholder the optional placeholder to be displayed when the text field for input value is empty
 * @param leadingIcon the optional leading icon to be displayed at the leading edge of the text field, ex- a search icon
 * @param trailingIcon the optional trailing icon to be displayed at the trailing edge of the container
 * @param hint string feedback for valid value
 * @param visualTransformation transforms the visual representation of the input value.
 * For example, you can use [PasswordVisualTransformation] to create a password text field
 * @param keyboardOptions software keyboard options that contains configuration such as [KeyboardType] and [ImeAction]
 * @param keyboardActions when the input service emits an IME action, the corresponding callback is called. Note that this IME action
 * may be different from what you specified in [KeyboardOptions.imeAction]
 * @param singleLine when true, this text field becomes a single horizontally scrolling text field instead of wrapping onto multiple
 * lines will strip new line characters for ime actions
 * @param maxLength limits the length of input; forced to 1 when [singleLine] is true.
 * @param interactionSource the [MutableInteractionSource] representing the stream of [Interaction]s for this input.
 * You can create and pass in your own remembered [MutableInteractionSource] if you want to observe [Interaction]s and customize
 * the appearance / behavior of this input for different [Interaction]s
 * @param colors [TextFieldColors] that will be used to resolve the color used for this [ValiTextInput]
 * in different states. You can create and pass one in using [textFieldDefaultFieldColors]
 * @param minLines minimum number of lines to be shown, usually for multiline text fields
 * @param showCounter shows a character counter for the input.
 */
@Composable
fun ValiTextInput(
    modifier: Modifier = Modifier,
    state: ValiTextInputState = rememberValiTextInputState(),
    validators: List<ValiTextValidator> = emptyList(),
    onValueChange: ((String) -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = PuraTheme.typography.body,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    hint: String = "",
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: TextFieldColors = textFieldDefaultFieldColors(),
    minLines: Int = 0,
    showCounter: Boolean = false,
) {
    // Lets the first failure after a pass (or on first use) wait 500 ms before showing its
    // message, while later failures show at once. A passing value resets it.
    var hasPreviousError by remember { mutableStateOf(false) }
    // With singleLine the limit is 1, whatever maxLength says. It is rebuilt only when singleLine
    // or maxLength changes.
    val maxLengthState = remember(singleLine, maxLength) { mutableIntStateOf(if (singleLine) 1 else maxLength) }

    // Every run clears the error and marks the value valid before checking. Only the first failing
    // validator in list order sets the error, so list order sets which message wins.
    val validate: suspend (String?) -> Unit = remember(state, validators) {
        { value: String? ->
            state.error = null
            state.isValid = true

            value?.let { text ->
                validators.firstOrNull { !it.validator.invoke(text) }?.let { violation ->
                    state.isValid = false
                    // This runs inside the LaunchedEffect below, so a new state.value cancels it
                    // during this delay. The first error then appears only after a 500 ms pause in
                    // typing, while valid is already false.
                    delay(if (hasPreviousError) 0L else 500L)
                    state.error = violation.error
                    hasPreviousError = true
                } ?: run {
                    hasPreviousError = false
                }
            }

            // A null or blank value fails without any error message unless canBeEmpty is set. A
            // null value skips the validators entirely.
            if (value.isNullOrBlank() && !state.canBeEmpty) state.isValid = false
        }
    }

    // Starts as false, and new values are collected only while the lifecycle is at least STARTED.
    val externalValidationTriggerState = state.validationTrigger.collectAsStateWithLifecycle(false)
    val hasExternalValidationTriggerValue = externalValidationTriggerState.value

    // Relaunches, cancelling any run still in progress, whenever the value or the trigger changes.
    LaunchedEffect(key1 = state.value, key2 = hasExternalValidationTriggerValue) {
        when {
            // An external trigger takes priority over automatic validation. onValidationCompleted
            // runs only after validate returns, including its delay.
            externalValidationTriggerState.value -> {
                validate(state.value)
                state.onValidationCompleted()
            }

            // With automatic validation off and no trigger, value changes are not validated.
            state.isAutomaticValidationEnabled -> {
                validate(state.value)
            }
        }
    }

    val value = state.value.orEmpty()
    val onChange: (String) -> Unit = remember(state, onValueChange, maxLengthState) { { newValue: String ->
        val currentText = state.value
        val sanitisedNewText = trimNewlineChars(
            currentText.orEmpty(),
            newValue,
            maxLengthState.intValue
        )
        // When a callback is given, state.value is not written here, so the caller must store the
        // value. Otherwise the state is written only when the text actually changed.
        if (onValueChange != null) onValueChange(sanitisedNewText)
        else if (currentText != sanitisedNewText) state.value = sanitisedNewText
    } }
    // A blank error string counts as no error.
    val hasError = state.error.isNullOrBlank().not()

    TextInput(
        value = value,
        onValueChange = onChange,
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        hint = hint,
        errorMessage = state.error,
        hasError = hasError,
        visualTransformation = visualTransformation,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLength = maxLengthState.intValue,
        interactionSource = interactionSource,
        colors = colors,
        minLines = minLines,
        showCounter = showCounter,
    )
}
