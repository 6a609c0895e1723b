/*
 * Binding functions that set and read a CustomTextInputV2's text and error and forward its text
 * changes.
 */
package com.daldevio.baseui.widget

import unnamed.TextAttrChanged

fun bindTextChangedListener(
    textInput: CustomTextInputV2,
    textAttrChanged: TextAttrChanged
) {
    // Ignores the changed text and only signals that a change happened.
    textInput.onTextChangedListener = CustomTextInputV2.OnTextChangedListener { textAttrChanged.onChanged() }
}

fun setText(textInput: CustomTextInputV2, newValue: String?) {
    textInput.text = newValue
}

fun setError(textInput: CustomTextInputV2, newValue: String?) {
    textInput.error = newValue
}

fun getText(textInput: CustomTextInputV2): String? = textInput.text
