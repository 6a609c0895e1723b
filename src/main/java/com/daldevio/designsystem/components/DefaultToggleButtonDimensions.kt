package com.daldevio.designsystem.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.dimensionResource
import com.daldevio.base.R.dimen as DimenRes

/**
 * Resolves dimension resources during composition, so default() can only be called from a
 * composable.
 */
object DefaultToggleButtonDimensions {

    @Composable
    fun default() = ToggleButtonDimensions(
        strokeWidthDp = dimensionResource(DimenRes.toggle_button_selected_stroke_width),
        buttonHeight = dimensionResource(DimenRes.toggle_button_height),
        cornerRadiusDp = dimensionResource(DimenRes.toggle_button_corner_radius)
    )

}
