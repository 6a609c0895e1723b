/*
 * Default colors, timing and gradient size used by createShimmerBrush and
 * rememberShimmerAnimationState when callers pass none.
 */
package com.daldevio.designsystem.components.shimmer

import androidx.compose.ui.graphics.Color

object ShimmerBrushDefaults {
    val backgroundColor = Color(0xFFE8E5E1)
    val shimmerColor = Color(0xFFFBF8F5)
    const val AnimDurationMillis = 1500
    const val AnimDelayMillis = 0
    /**
     * With default duration, each cycle moves the gradient end from 0 to 500 + 1500 = 2000.
     */
    const val HeightOfShimmerBrush = 500
    const val AngleOfAxisX = 0f
}
