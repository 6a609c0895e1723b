package com.daldevio.subscriptions.unsubscribe

import android.view.View
import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.input.TextFieldValue

// Speaks the placeholder text when the field has focus while it is still empty.
internal fun announceFeedbackInputField(
    accessibilityView: View,
    placeholderText: String,
    hasFocus: MutableState<Boolean>,
    textFieldValueState: MutableState<TextFieldValue>
) {
    // Once any text is typed, nothing is announced, even while the field keeps focus.
    if (hasFocus.value && textFieldValueState.value.text.isEmpty()) {
        accessibilityView.announceForAccessibility(placeholderText)
    }
}
