package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * Contains default colors for the toggle buttons.
 *
 * These colors are, in order:
 * - the background of the toggle button
 * - the background of the selected toggle button
 * - the border stroke of the selected toggle button
 * - the theme's button color
 * - the theme's button color at 40% alpha
 */
object DefaultToggleButtonColors {

    /**
     * Arguments are positional, so their order must match the ToggleButtonColors constructor. The
     * last color is derived from the theme button color at 40% alpha rather than read from a
     * resource.
     */
    @Composable
    fun default() = ToggleButtonColors(
        colorResource(R.color.toggle_button_bg),
        colorResource(R.color.toggle_button_selected_bg),
        colorResource(R.color.toggle_button_selected_stroke),
        PuraTheme.colors.button,
        PuraTheme.colors.button.copy(alpha = 0.4f),
    )

}
