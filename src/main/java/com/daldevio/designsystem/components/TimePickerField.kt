/*
 * Shows a time as a read-only outlined text field and reports each full tap to the caller, who
 * opens the picker and passes the chosen time back in as text. A pointer handler on the field
 * detects the taps. A remembered field value is re-rendered with the current text on each
 * recomposition.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.material.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

@Composable
fun TimePickerField(
    label: String = "",
    text: String? = null,
    modifier: Modifier = Modifier,
    onTimeSelected: () -> Unit,
    isError: Boolean = false
) {
    // The remembered value is never reassigned, so only its non-text state lasts across
    // recompositions.
    val textFieldValue by remember { mutableStateOf(TextFieldValue(text ?: "")) }
    // Copying in the current text makes the shown time follow the parameter, with null shown as
    // empty.
    val displayedValue = textFieldValue.copy(text = text ?: "")
    // The gesture loop is keyed only on text, so it reads the newest callback through this state
    // instead of restarting when the callback changes.
    val currentOnTimeSelected by rememberUpdatedState(onTimeSelected)
    val secondaryTextColor = colorResource(R.color.schedules_secondary_text_color)
    val labelStyle = PuraTheme.typography.captionSmall
    OutlinedTextField(
        value = displayedValue,
        // read-only field: the value only changes through the selected time
        onValueChange = { },
        label = { Text(text = label, style = labelStyle) },
        readOnly = true,
        textStyle = PuraTheme.typography.bodySmall.copy(
            color = colorResource(R.color.schedules_primary_text_color),
            fontWeight = FontWeight.Normal
        ),
        isError = isError,
        colors = outlinedTextFieldColors(
            focusedBorderColor = if (isError) {
                // The focused border is red in error and blue otherwise; unfocused borders are
                // transparent.
                colorResource(R.color.system_error)
            } else {
                colorResource(R.color.system_information)
            },
            unfocusedBorderColor = Color.Transparent,
            focusedLabelColor = secondaryTextColor,
            unfocusedLabelColor = secondaryTextColor
        ),
        modifier = modifier
            .pointerInput(text) {
                // Handles one tap per loop, then waits for the next press.
                awaitEachGesture {
                    // The initial pass sees the press before the field's own handlers, and the
                    // press is not consumed, so the field still receives it.
                    awaitFirstDown(pass = PointerEventPass.Initial)
                    val upEvent = waitForUpOrCancellation(pass = PointerEventPass.Initial)
                    // The result is null when the gesture is cancelled, so a drag off the field or
                    // a consumed release does not open the picker.
                    if (upEvent != null)
                        currentOnTimeSelected.invoke()
                }
            }
    )
}
