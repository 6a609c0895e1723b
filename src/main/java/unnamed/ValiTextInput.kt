/*
 * Renders a text field whose text, validity and error message live in a shared ValiTextInputState.
 * Edits go through replaceTrailingLines to cap the line count, then either go to onChange or are
 * written straight into the state. Each change of the state's name reruns the validators in a
 * coroutine. Setting isShowErrorState forces one more run and is then cleared. The error shows
 * once errorMessage holds non-blank text.
 */
package unnamed

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import kotlinx.coroutines.delay

@Composable
public fun ValiTextInput(
    modifier: Modifier = Modifier,
    textFieldState: ValiTextInputState = rememberValiTextInputState(),
    validators: List<ValiTextValidator> = emptyList(),
    onChange: ((String) -> Unit)? = null,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = AppTheme.typography.body(),
    label: (@Composable () -> Unit)? = null,
    placeholder: (@Composable () -> Unit)? = null,
    leadingIcon: (@Composable () -> Unit)? = null,
    trailingIcon: (@Composable () -> Unit)? = null,
    supportingText: String = "",
    shape: FieldShape = FieldShape.defaultShape(),
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: ValiTextFieldColors = valiTextFieldColors(),
    minLines: Int = 0,
    isPassword: Boolean = false,
): Unit {
    // Becomes true once an error has been shown and false when every validator passes; it decides
    // whether the next error waits.
    var isFirstValidationPass by remember { mutableStateOf(false) }
    // A single-line field is limited to exactly one line.
    val maxLinesState = remember(maxLines, singleLine) {
        // For example, singleLine true with maxLines 5 gives 1.
        mutableIntStateOf(if (singleLine) 1 else maxLines)
    }
    // Starts each run as valid with no message, so a passing run clears an earlier error.
    val validate: suspend (String?) -> Unit = remember(textFieldState, validators) {
        { text: String? ->
            textFieldState.errorMessage = null
            textFieldState.isValid = true

            text?.also {
                // find stops at the first failing validator, so the list order decides which
                // message appears when several fail.
                val failedRule = validators.find { !it.validator(text) }
                when (failedRule) {
                    null -> isFirstValidationPass = false
                    else -> {
                        textFieldState.isValid = false
                        // The first error appears after a short delay, later ones at once.
                        delay(if (isFirstValidationPass) 0L else 500L)
                        textFieldState.errorMessage = failedRule.error
                        isFirstValidationPass = true
                    }
                }
            }
            // Null text skips the validators. Null or blank text is marked invalid when the state
            // is not enabled, without setting a message.
            if (text.isNullOrBlank() && !textFieldState.isEnabled) {
                textFieldState.isValid = false
            }
        }
    }

    // Keyed on name, so every text change cancels the running validation and starts a new one.
    LaunchedEffect(textFieldState.name) {
        validate(textFieldState.name)
    }

    LaunchedEffect(textFieldState.isShowErrorState) {
        if (textFieldState.isShowErrorState) {
            validate(textFieldState.name)
            // Clearing the flag lets a later true value relaunch this effect.
            textFieldState.isShowErrorState = false
        }
    }

    ValiTextField(
        value = textFieldState.name.orEmpty(),
        onValueChange = { newName ->
            val name = textFieldState.name
            val modifiedName = replaceTrailingLines(
                previousValue = name.orEmpty(),
                currentValue = newName,
                maxNumberOfLines = maxLinesState.intValue,
            )

            when (onChange) {
                // With onChange set, the state is not written here, so validation runs only if the
                // caller updates name.
                null -> if (name != modifiedName) textFieldState.name = modifiedName
                else -> onChange(modifiedName)
            }
        },
        modifier = modifier,
        enabled = enabled,
        readOnly = readOnly,
        textStyle = textStyle,
        label = label,
        placeholder = placeholder,
        leadingIcon = leadingIcon,
        trailingIcon = trailingIcon,
        supportingText = supportingText,
        errorMessage = textFieldState.errorMessage,
        isError = !textFieldState.errorMessage.isNullOrBlank(),
        shape = shape,
        keyboardOptions = keyboardOptions,
        keyboardActions = keyboardActions,
        singleLine = singleLine,
        maxLines = maxLinesState.intValue,
        interactionSource = interactionSource,
        colors = colors,
        minLines = minLines,
        isPassword = isPassword,
    )
}
