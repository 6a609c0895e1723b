/*
 * Marker interface with a nested callback for changed, possibly null, text.
 */
package com.daldevio.baseui.widget

interface CustomTextInput {

  interface OnTextChangedListener {
    fun onTextChanged(s: CharSequence?)
  }
}
