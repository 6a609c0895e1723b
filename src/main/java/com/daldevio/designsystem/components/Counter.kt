/*
 * A stateless numeric stepper: the caller owns the count and gets each proposed new value through
 * onValueChange, while the field always shows count rebuilt as text on each composition. The minus
 * and plus buttons clear focus and propose count - 1 or count + 1; typed text is stripped to
 * digits and reported only when it differs from the shown count. A change that the caller does not
 * apply is undone on the next composition, because the shown text comes from count alone.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R.dimen as DimenRes

import kotlin.text.Regex

@Composable
fun Counter(
    count : Int,
    onValueChange : (Int) -> Unit
) {
    // One height drives the buttons, the field's minimum size and the box that centres the text,
    // so the three parts stay the same height.
    val minComponentHeight = dimensionResource(DimenRes.counter_height)

    // Serves both as the shown text and as the value that onTextChanged compares typed digits
    // against.
    val currentCount = count.toString()

    // Rebuilt from the current count on every composition, cursor at the end.
    val textFieldValueState = TextFieldValue(currentCount, TextRange(currentCount.length))

    val focusManager = LocalFocusManager.current

    // Focus is cleared first so the field leaves editing before the new value arrives. At count 0
    // or below nothing is reported, so the value cannot be stepped down past zero.
    fun decrementOnClick() {
        focusManager.clearFocus()
        if (count > 0)
            onValueChange(count - 1)
    }

    fun incrementOnClick() {
        focusManager.clearFocus()
        onValueChange(count + 1)
    }

    // Blank input becomes "0", so clearing the field reports 0. Typing "1a2" while count is 5
    // leaves "12" and reports 12. Text with no digits, such as "-", leaves "", which does not
    // parse, so nothing is reported. "007" with count 7 differs as text and reports 7 again. Digit
    // runs too long for Int also fail to parse and are dropped.
    fun onTextChanged(newTfv: TextFieldValue) {
        val tempValue = if(newTfv.text.isNotBlank()) newTfv.text else "0"
        // Keep digits only.
        Regex("\\D").replace(tempValue, "").let {
            if(currentCount != it)
                it.toIntOrNull()?.let(onValueChange)
        }
    }

    Row(
        modifier = Modifier
            .clip(MaterialTheme.shapes.small)
            .background(PuraTheme.colors.surface),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(
            onClick = { decrementOnClick() },
            modifier = Modifier.height(minComponentHeight),
            content = { counterMinusIconPreview() }
        )
        // The value is rebuilt from count each time, so the field holds no text of its own; edits
        // show only once the caller passes the new count back.
        BasicTextField(
            value = textFieldValueState,
            onValueChange = { onTextChanged(it) },
            modifier = Modifier
                .defaultMinSize(20.dp, minComponentHeight),
            textStyle = PuraTheme.typography.caption.copy(textAlign = TextAlign.Center),
            keyboardOptions = KeyboardOptions(
                autoCorrect = false,
                keyboardType = KeyboardType.Number,
                imeAction = ImeAction.Done
            ),
            keyboardActions = KeyboardActions(onDone = { focusManager.clearFocus() }),
            singleLine = true,
            cursorBrush = SolidColor(PuraTheme.colors.textPrimary),
            decorationBox = {innerTextField ->
                Box(modifier = Modifier.size(20.dp, minComponentHeight), contentAlignment = Alignment.Center) {
                    innerTextField()
                }
            }
        )
        IconButton(
            onClick = { incrementOnClick() },
            modifier = Modifier.height(minComponentHeight),
            content = { counterPlusIconPreview() }
        )
    }
}

/**
 * With a fixed count of 0 and a no-op callback, the buttons and typing never change what the
 * preview shows.
 */
@Preview(showBackground = true)
@Composable
private fun CounterPreview() {
    PuraTheme {
        Counter(
            count = 0,
            onValueChange = {}
        )
    }
}
