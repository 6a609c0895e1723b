/*
 * Draws full-width strips whose vertical gradient runs from transparent at the top to a tinted
 * color at the bottom, usable as a fade over content edges. Both composables apply the caller's
 * modifier first, then their own size and background. TopShadow uses a fixed Dp height and black.
 * VerticalGradientShadow takes its height as a fraction and lets the caller pick the color.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp

/**
 * The alpha argument sets only the opacity of the bottom black stop; the top stop stays fully
 * transparent.
 */
@Composable
fun TopShadow(
    height: Dp,
    alpha: Float,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .background(
                brush = Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        Color.Black.copy(alpha = alpha)
                    )
                )
            )
    )
}

/**
 * The height argument is a fraction for fillMaxHeight, not a Dp, so 0.3f covers 30% of the
 * parent's maximum height.
 */
@Composable
fun VerticalGradientShadow(
    height: Float,
    alpha: Float = 1f,
    color: Color = Color.White,
    modifier: Modifier = Modifier,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .fillMaxHeight(height)
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Color.Transparent,
                        color.copy(alpha = alpha)
                    )
                )
            )
    )
}
