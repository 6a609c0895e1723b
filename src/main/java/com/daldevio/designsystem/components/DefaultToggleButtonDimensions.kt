/*
 * Builds the toggle button's selected stroke width, height and corner radius from dimension
 * resources, so it can only be called during composition.
 */
package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import com.daldevio.base.R

object DefaultToggleButtonDimensions {

    @Composable
    fun default() = ToggleButtonDimensions(
        strokeWidthDp = dimensionResource(R.dimen.toggle_button_selected_stroke_width),
        buttonHeight = dimensionResource(R.dimen.toggle_button_height),
        cornerRadiusDp = dimensionResource(R.dimen.toggle_button_corner_radius)
    )

}
