/*
 * Computes where a tooltip and its arrow sit inside a container, and builds the geometry for the
 * arrow's outline. The two offset functions share the same logic, one for the horizontal axis and
 * one for the vertical axis. Each clamps a requested center into an allowed range and records the
 * chosen alignment on tooltipSettings.position as a side effect. The arrow helpers derive the
 * arrow's height and tip offset from trigonometry on the tooltip's size. lineIntersection and
 * createArrowPath produce a corner point whose location is pushed inward along both edges' normals
 * by an offset.
 */
package unnamed

import android.graphics.PointF
import kotlin.math.PI
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.tan

/**
 * Returns the x offset paired with an edge offset of 0, -arrowOffset or +arrowOffset. Example:
 * width 300, size 20, tooltipContainerWidth 50, arrowOffset 10. This gives a range of 50..230. A
 * request of 0 gives center 140, which is CENTER at 140. A request of -110 gives center 30, which
 * is LEFT at 50. A request of -130 gives center 10, which is LEFT at 0 with the flag set. A
 * request of 110 gives 250, which is RIGHT at 230. A request of 140 gives 280, which is RIGHT at
 * 280 with the flag set.
 */
fun computeHorizontalOffset(
    containerDimens: TooltipContainerDimens,
    tooltipSettings: TooltipSettings,
    requestedOffset: Float,
    tooltipContainerWidth: Float
): Pair<Float, Float> {
    // The lower limit of the range is the tooltip container's width itself.
    val containerMinX = tooltipContainerWidth + 0f
    val availableWidth = max(containerDimens.width - tooltipSettings.size, 0f)
    // This is clamped, so in a narrow container it never falls below containerMinX.
    val containerMaxX = max(availableWidth - tooltipContainerWidth, containerMinX)

    // The arrow offset is subtracted so that the arrow, rather than the tooltip's edge, lines up
    // with the container's middle plus the request.
    val center = containerDimens.width / 2 - tooltipSettings.arrowOffset + requestedOffset

    var horizontalEdgeOffset = 0f

    // For the fixed RIGHT and LEFT positions, the offset comes only from padding, no alignment is
    // set, and the edge offset stays 0.
    val offsetX = when (tooltipSettings.position) {
        is AlignedPaddingSpec.RIGHT -> {
            containerDimens.width - tooltipSettings.padding
        }

        is AlignedPaddingSpec.LEFT -> {
            tooltipSettings.padding
        }

        else -> {
            // Inside the range, the tooltip is centered and no edge offset is applied.
            val x = if (center >= containerMinX && center <= containerMaxX) {
                tooltipSettings.position.setHorizontalAlignment(HorizontalAlignment2.CENTER, false)
                center
            } else if (center < containerMinX) {
                horizontalEdgeOffset = -tooltipSettings.arrowOffset
                // The flag is set only when center plus the arrow offset falls below half of the
                // minimum; otherwise the result is clamped to the minimum.
                if (center + tooltipSettings.arrowOffset >= containerMinX / 2) {
                    tooltipSettings.position.setHorizontalAlignment(HorizontalAlignment2.LEFT, false)
                    containerMinX
                } else {
                    tooltipSettings.position.setHorizontalAlignment(HorizontalAlignment2.LEFT, true)
                    0f
                }
            } else if (center > containerMaxX) {
                horizontalEdgeOffset = tooltipSettings.arrowOffset
                // The threshold is the midpoint between containerMaxX and availableWidth. Past it,
                // the tooltip goes fully to availableWidth with the flag set.
                if (center - tooltipSettings.arrowOffset <=
                    availableWidth - (availableWidth - containerMaxX) / 2
                ) {
                    tooltipSettings.position.setHorizontalAlignment(HorizontalAlignment2.RIGHT, false)
                    containerMaxX
                } else {
                    tooltipSettings.position.setHorizontalAlignment(HorizontalAlignment2.RIGHT, true)
                    availableWidth
                }
            } else {
                center
            }
            x
        }
    }

    return offsetX to horizontalEdgeOffset
}

/**
 * Mirrors computeHorizontalOffset on the vertical axis. BOTTOM and TOP are the fixed positions,
 * and TOP and BOTTOM are the clamped alignments. The same numbers as in the horizontal example
 * give the same results on this axis.
 */
fun computeVerticalOffset(
    containerDimens: TooltipContainerDimens,
    tooltipSettings: TooltipSettings,
    requestedOffset: Float,
    tooltipContainerHeight: Float
): Pair<Float, Float> {
    val containerMinY = tooltipContainerHeight + 0f
    val availableHeight = max(containerDimens.height - tooltipSettings.size, 0f)
    // As in the horizontal case, the maximum never drops below containerMinY.
    val containerMaxY = max(availableHeight - tooltipContainerHeight, containerMinY)

    val center = containerDimens.height / 2 - tooltipSettings.arrowOffset + requestedOffset

    var verticalEdgeOffset = 0f

    val offsetY = when (tooltipSettings.position) {
        is AlignedPaddingSpec.BOTTOM -> {
            containerDimens.height - tooltipSettings.padding
        }

        is AlignedPaddingSpec.TOP -> {
            tooltipSettings.padding
        }

        else -> {
            val y = if (center >= containerMinY && center <= containerMaxY) {
                tooltipSettings.position.setVerticalAlignment(VerticalAlignment.CENTER, false)
                center
            } else if (center < containerMinY) {
                verticalEdgeOffset = -tooltipSettings.arrowOffset
                if (center + tooltipSettings.arrowOffset >= containerMinY / 2) {
                    tooltipSettings.position.setVerticalAlignment(VerticalAlignment.TOP, false)
                    containerMinY
                } else {
                    tooltipSettings.position.setVerticalAlignment(VerticalAlignment.TOP, true)
                    0f
                }
            } else if (center > containerMaxY) {
                verticalEdgeOffset = tooltipSettings.arrowOffset
                if (center - tooltipSettings.arrowOffset <=
                    availableHeight - (availableHeight - containerMaxY) / 2
                ) {
                    tooltipSettings.position.setVerticalAlignment(VerticalAlignment.BOTTOM, false)
                    containerMaxY
                } else {
                    tooltipSettings.position.setVerticalAlignment(VerticalAlignment.BOTTOM, true)
                    availableHeight
                }
            } else {
                center
            }

            y
        }
    }

    return offsetY to verticalEdgeOffset
}

/**
 * The arrow is the triangle from (0, height) to (width/2, 0), and p1 is the slope angle of its
 * side. Because sin(p1 - PI/2) equals -cos(p1), the divisor is 1 - 2cos(p1) + 1/cos(p1). Example:
 * width 2 and height 1 give p1 = PI/4 and a divisor of 1, so the result is 1. A width near 0 makes
 * 1/cos huge, and the result approaches 0.
 */
fun computeArrowHeight(tooltipWidth: Float, tooltipHeight: Float): Float {
    val a = PointF(0f, tooltipHeight)
    val b = PointF(tooltipWidth / 2, 0f)

    val h = a.y - b.y
    val p1 = atan2(a.y, b.x)

    val sinParam = 1 + 2 * sin(p1 - PI / 2) + 1 / cos(p1)
    return h / sinParam.toFloat()
}

/**
 * Offset of the arrow tip, derived from half of the arrow's slope angle.
 */
fun computeArrowTipOffset(tooltipWidth: Float, tooltipHeight: Float, arrowHeight: Float): Float {
    // Example: width 2 and height 4 give atan2(2, 2)/2 = PI/8, whose tangent is about 0.414. With
    // arrowHeight 1, the result is about 0.828 + 2 = 2.828.
    val p1 = atan2(tooltipWidth, tooltipHeight / 2) / 2

    return tan(p1) * arrowHeight * 2 + tooltipWidth
}

/**
 *  Simple size diff
 * */
fun isContainerSize(
    containerDimens: TooltipContainerDimens?,
    size: IntSize
) = containerDimens?.let {
    // toInt truncates, so a width of 100.9 matches an IntSize width of 100. Null dimensions always
    // yield false.
    it.width.toInt() == size.width &&
        it.height.toInt() == size.height
} ?: false

/**
 * Shifts segment a→b and segment b→c each by offset along the normal (-sin, cos) of its own
 * direction, then returns where the two shifted lines cross. For a segment pointing along +x, the
 * shift is +offset in y.
 */
fun lineIntersection(a: PointF, b: PointF, c: PointF, offset: Float): PointF {
    val angle1 = atan2(b.y - a.y, b.x - a.x)
    val angle2 = atan2(c.y - b.y, c.x - b.x)
    val rotationAngle1 = Offset(-1f * sin(angle1) * offset, cos(angle1) * offset)
    val rotationAngle2 = Offset(-1f * sin(angle2) * offset, cos(angle2) * offset)

    val p1 = PointF(a.x + rotationAngle1.x, a.y + rotationAngle1.y)
    val p2 = PointF(b.x + rotationAngle1.x, b.y + rotationAngle1.y)
    val p3 = PointF(b.x + rotationAngle2.x, b.y + rotationAngle2.y)
    val p4 = PointF(c.x + rotationAngle2.x, c.y + rotationAngle2.y)

    // Get the intersection point.
    val det = (p1.x - p2.x) * (p4.y - p3.y) - (p1.y - p2.y) * (p4.x - p3.x)
    var pX = (p1.x * p2.y - p1.y * p2.x) * (p4.x - p3.x) - (p1.x - p2.x) *
        (p4.x * p3.y - p4.y * p3.x)
    pX /= det
    var pY = (p1.x * p2.y - p1.y * p2.x) * (p4.y - p3.y) - (p1.y - p2.y) *
        (p4.x * p3.y - p4.y * p3.x)
    pY /= det

    // Collinear points make both shifted lines coincide, so det and both numerators are 0 and the
    // result is NaN. For example, a=(0,0), b=(1,0), c=(2,0) give NaN, and the unshifted b is
    // returned.
    return if (pX.isNaN() || pY.isNaN()) b else PointF(pX, pY)
}

/**
 * The start and end angles are the two edges' directions rotated by -PI/2. horizontalMirror swaps
 * which of them is the start and which is the end.
 */
fun createArrowPath(
    from: PointF,
    via: PointF,
    to: PointF,
    offset: Float,
    horizontalMirror: Boolean = false,
    clockwise: Boolean = true
): CornerPoint {
    val p1 = atan2(via.y - from.y, via.x - from.x)
    val p2 = atan2(to.y - via.y, to.x - via.x)
    val p1offset = (p1 - PI / 2).toFloat()
    val p2offset = (p2 - PI / 2).toFloat()

    // When clockwise is false, the corner stays at via with offset 0, and lineIntersection is not
    // called.
    return CornerPoint(
        location = if (clockwise) lineIntersection(from, via, to, offset) else via,
        startPoint = if (horizontalMirror) p1offset else p2offset,
        endPoint = if (horizontalMirror) p2offset else p1offset,
        offset = if (clockwise) offset else 0f,
        horizontalMirror = horizontalMirror
    )
}
