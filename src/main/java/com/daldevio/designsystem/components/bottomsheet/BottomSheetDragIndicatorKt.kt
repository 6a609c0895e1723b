/*
 * Draws a small rounded bar in the given color, sized from dimension resources.
 */
@file:JvmName("BottomSheetDragIndicatorKt")

package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import com.daldevio.base.R

/** 默认的drag状态标识 */
@Composable
fun BottomSheetDragIndicator(
    modifier: Modifier = Modifier, color: Color = Color.Black.copy(alpha = 0.6f)
) {
    // The height is read once because both the size and the corner radius depend on it.
    val height = dimensionResource(R.dimen.bottom_sheet_drag_indicator_height)
    // A corner radius of half the height makes the short ends semicircles; for example, a 4dp
    // height gives 2dp corners.
    Box(
        modifier = modifier
            .size(width = dimensionResource(R.dimen.bottom_sheet_drag_indicator_width), height = height)
            .clip(RoundedCornerShape(height / 2))
            .background(color = color)
    )
}
