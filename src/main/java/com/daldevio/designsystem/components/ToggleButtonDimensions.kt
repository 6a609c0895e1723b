/*
 * Groups a toggle button's stroke width, height and corner radius as Dp values.
 */
package com.daldevio.designsystem.components

import androidx.compose.ui.unit.Dp

data class ToggleButtonDimensions(
    val strokeWidthDp: Dp,
    val buttonHeight: Dp,
    val cornerRadiusDp: Dp
)
