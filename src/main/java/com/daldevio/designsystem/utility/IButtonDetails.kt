/*
 * Describes a button's label, optional accessibility text and style, opacity, click callback and
 * enabled state.
 */
package com.daldevio.designsystem.utility

import androidx.compose.ui.text.TextStyle

interface IButtonDetails {
    val contentDescription: String?
    val text: String
    val alpha: Float
    val textStyle: TextStyle?
    val action: () -> Unit
    val isEnabled: Boolean
}
