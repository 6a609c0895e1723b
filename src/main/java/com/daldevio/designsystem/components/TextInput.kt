/*
 * Provides the design system's text inputs as wrappers over Material TextField and
 * OutlinedTextField. Two colour builders map theme colours onto TextFieldDefaults. The filled
 * style gets a transparent background, and both styles use the theme's error colour for cursor,
 * label and indicator or border in error. Each input stacks the Material field above
 * InputSupportingLine, which chooses between error text and hint and draws nothing when there is
 * nothing to show.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.VisualTransformation
import com.daldevio.designsystem.theme.PuraTheme

/** Colours of the filled (underlined) text input of the design system. */
@Composable
fun textFieldDefaultFieldColors(
    textColor: Color = PuraTheme.colors.textPrimary,
    focusedIndicatorColor: Color = PuraTheme.colors.textPrimary,
    unfocusedIndicatorColor: Color = PuraTheme.colors.divider,
    disabledIndicatorColor: Color = PuraTheme.colors.divider,
    errorIndicatorColor: Color = PuraTheme.colors.error,
): TextFieldColors = TextFieldDefaults.textFieldColors(
    textColor = textColor,
    backgroundColor = Color.Transparent,
    cursorColor = textColor,
    errorCursorColor = PuraTheme.colors.error,
    focusedIndicatorColor = focusedIndicatorColor,
    unfocusedIndicatorColor = unfocusedIndicatorColor,
    disabledIndicatorColor = disabledIndicatorColor,
    errorIndicatorColor = errorIndicatorColor,
    focusedLabelColor = PuraTheme.colors.textSecondary,
    unfocusedLabelColor = PuraTheme.colors.textSecondary,
    errorLabelColor = PuraTheme.colors.error,
    placeholderColor = PuraTheme.colors.textSecondary,
)

/** Colours of the outlined text input of the design system. */
@Composable
fun outlinedTextFieldColors(
    textColor: Color = PuraTheme.colors.textPrimary,
    focusedBorderColor: Color = PuraTheme.colors.textPrimary,
    unfocusedBorderColor: Color = PuraTheme.colors.divider,
    focusedLabelColor: Color = PuraTheme.colors.textSecondary,
    unfocusedLabelColor: Color = PuraTheme.colors.textSecondary,
): TextFieldColors = TextFieldDefaults.outlinedTextFieldColors(
    textColor = textColor,
    cursorColor = textColor,
    errorCursorColor = PuraTheme.colors.error,
    focusedBorderColor = focusedBorderColor,
    unfocusedBorderColor = unfocusedBorderColor,
    errorBorderColor = PuraTheme.colors.error,
    focusedLabelColor = focusedLabelColor,
    unfocusedLabelColor = unfocusedLabelColor,
    errorLabelColor = PuraTheme.colors.error,
    placeholderColor = PuraTheme.colors.textSecondary,
)

/**
 * Filled text input: the field, then one line below it with the error (when [hasError]) or the
 * [hint], and the character count at the end when [showCounter]. [maxLength] is the line limit the
 * Vali inputs pass (1 when single line).
 */
@Composable
fun TextInput(
    value: String,
    onValueChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = PuraTheme.typography.body,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    hint: String = "",
    errorMessage: String? = null,
    hasError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    keyboardOptions: KeyboardOptions = KeyboardOptions.Default,
    keyboardActions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLength: Int = Int.MAX_VALUE,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: TextFieldColors = textFieldDefaultFieldColors(),
    minLines: Int = 1,
    showCounter: Boolean = false,
) {
    // modifier applies to the column holding the field and the supporting line. The field itself
    // always fills that column's width.
    Column(modifier = modifier) {
        // maxLines receives maxLength unchanged. minLines is raised to at least 1 and then capped
        // at maxLength, so minLines 3 with maxLength 2 gives 2, and minLines 0 gives 1.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            isError = hasError,
            visualTransformation = visualTransformation,
            keyboardOptions = keyboardOptions,
            keyboardActions = keyboardActions,
            singleLine = singleLine,
            maxLines = maxLength,
            minLines = minLines.coerceAtLeast(1).coerceAtMost(maxLength),
            interactionSource = interactionSource,
            colors = colors,
        )
        // When hasError is true but errorMessage is null, the hint is shown in the error colour.
        // The counter is the plain character count with no maximum, so "abc" shows 3.
        InputSupportingLine(
            text = errorMessage?.takeIf { hasError } ?: hint,
            isError = hasError,
            counter = if (showCounter) "${value.length}" else null,
        )
    }
}

/**
 * Outlined text input: the field, then the [error] (when [isError]) or the [hint] below it. With
 * [fillMaxWidth] the input takes the full width.
 */
@Composable
fun OutlinedTextInput(
    value: String,
    onTextChange: (String) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    readOnly: Boolean = false,
    textStyle: TextStyle = PuraTheme.typography.body,
    label: @Composable (() -> Unit)? = null,
    placeholder: @Composable (() -> Unit)? = null,
    leadingIcon: @Composable (() -> Unit)? = null,
    trailingIcon: @Composable (() -> Unit)? = null,
    hint: String = "",
    error: String? = null,
    isError: Boolean = false,
    visualTransformation: VisualTransformation = VisualTransformation.None,
    options: KeyboardOptions = KeyboardOptions.Default,
    actions: KeyboardActions = KeyboardActions(),
    singleLine: Boolean = false,
    maxLines: Int = Int.MAX_VALUE,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: TextFieldColors = outlinedTextFieldColors(),
    minLines: Int = 1,
    fillMaxWidth: Boolean = false,
) {
    // With fillMaxWidth both the column and the field fill the width; without it the field keeps
    // its own default width.
    Column(modifier = if (fillMaxWidth) modifier.fillMaxWidth() else modifier) {
        // singleLine forces maxLines to 1. minLines is only raised to at least 1 and is not capped
        // against maxLines.
        OutlinedTextField(
            value = value,
            onValueChange = onTextChange,
            modifier = if (fillMaxWidth) Modifier.fillMaxWidth() else Modifier,
            enabled = enabled,
            readOnly = readOnly,
            textStyle = textStyle,
            label = label,
            placeholder = placeholder,
            leadingIcon = leadingIcon,
            trailingIcon = trailingIcon,
            isError = isError,
            visualTransformation = visualTransformation,
            keyboardOptions = options,
            keyboardActions = actions,
            singleLine = singleLine,
            maxLines = if (singleLine) 1 else maxLines,
            minLines = minLines.coerceAtLeast(1),
            interactionSource = interactionSource,
            colors = colors,
        )
        // No counter is passed here. The supporting line disappears whenever the chosen text is
        // empty, for example with no shown error and the default empty hint.
        InputSupportingLine(text = error?.takeIf { isError } ?: hint, isError = isError, counter = null)
    }
}

/**
 * Shared by both inputs: the message takes the remaining width and the optional counter sits at
 * the end of the row.
 */
@Composable
private fun InputSupportingLine(text: String, isError: Boolean, counter: String?) {
    // Returning before any layout means an input with no hint, no shown error and no counter adds
    // no empty line below the field.
    if (text.isEmpty() && counter == null) return
    Row(modifier = Modifier.fillMaxWidth()) {
        // The error colour follows isError even when the text shown is the hint.
        Text(
            text = text,
            style = PuraTheme.typography.caption,
            color = if (isError) PuraTheme.colors.error else PuraTheme.colors.textSecondary,
            modifier = Modifier.weight(1f),
        )
        // The counter is always drawn in the secondary text colour, including during an error.
        if (counter != null) {
            Text(text = counter, style = PuraTheme.typography.caption, color = PuraTheme.colors.textSecondary)
        }
    }
}
