/*
 * Groups a center, start and end angles, radius and direction into one comparable value.
 */
package unnamed

import android.graphics.PointF

data class CornerPoint(
    val centerPoint: PointF,
    val startAngle: Float,
    val endAngle: Float,
    val radius: Float,
    val isClockWise: Boolean
)
