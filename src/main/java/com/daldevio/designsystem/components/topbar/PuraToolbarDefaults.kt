/*
 * Fixed dp sizes for the toolbar: maximum height, default height and icon padding.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

object PuraToolbarDefaults {
    val ToolbarMaxHeight: Dp = 88.dp
    val ToolbarDefaultHeight: Dp = 56.dp
    val ToolbarIconPadding: Dp = 68.dp
}
