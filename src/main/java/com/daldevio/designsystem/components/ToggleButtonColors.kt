/*
 * Groups the background, stroke and text colors for selected and unselected toggle button states.
 */
package com.daldevio.designsystem.components

import androidx.compose.ui.graphics.Color

data class ToggleButtonColors(
    val backgroundColor: Color,
    val selectedBackgroundColor: Color,
    val selectedStrokeColor: Color,
    val selectedTextColor: Color,
    val unselectedTextColor: Color
)
