/*
 * Holds a button's text, click action and display options as IButtonDetails; imageVector is its
 * only extra field, and only action lacks a default.
 */
package com.daldevio.designsystem.utility

import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.TextStyle

data class ButtonDetails(
    override val text: String = "",
    override val action: () -> Unit,
    override val contentDescription: String? = null,
    override val isEnabled: Boolean = true,
    override val alpha: Float = 1.0f,
    override val textStyle: TextStyle? = null,
    val imageVector: ImageVector? = null,
) : IButtonDetails
