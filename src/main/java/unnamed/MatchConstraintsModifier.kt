/*
 * A layout modifier node that turns optional Dp min and max sizes into pixel Constraints. It
 * measures its single child with them, reports the child's size, and places the child at the
 * origin. With matchConstraints on, the Dp limits are clamped into the incoming constraints. With
 * it off, each specified bound replaces the incoming one, and each unspecified bound comes from
 * the incoming constraints, adjusted so min never exceeds max. The intrinsic size queries apply
 * the same Dp limits so they agree with measure.
 */
package unnamed

import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.node.LayoutModifierNode
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.constrain
import androidx.compose.ui.unit.constrainHeight
import androidx.compose.ui.unit.constrainWidth

class MatchConstraintsModifier(
    var minWidth: Dp,
    var minHeight: Dp,
    var maxWidth: Dp,
    var maxHeight: Dp,
    var matchConstraints: Boolean,
) : Modifier.Node(), LayoutModifierNode {

    /**
     * An unspecified max becomes Constraints.Infinity, an unspecified min becomes 0, and negative
     * results are raised to 0. Reads the current Dp fields on every call, so changes to these vars
     * take effect at the next measure.
     */
    fun Density.computeConstraints(): Constraints {
        val viewportMaxWidth =
            if (maxWidth == Dp.Unspecified) Constraints.Infinity else maxWidth.roundToPx()
                .coerceAtLeast(0)
        val viewportMaxHeight =
            if (maxHeight == Dp.Unspecified) Constraints.Infinity else maxHeight.roundToPx()
                .coerceAtLeast(0)
        var viewportMinWidth = 0
        if (minWidth != Dp.Unspecified) {
            // The min is capped at the max. For example, at density 2, minWidth 50dp (100px) with
            // maxWidth 40dp (80px) gives min 80. A min that is still Infinity after capping, which
            // happens only when max is also Infinity, drops to 0 because Constraints does not
            // accept an infinite min.
            viewportMinWidth = minWidth.roundToPx()
                .coerceAtMost(viewportMaxWidth)
                .coerceAtLeast(0)
                .let { if (it == Constraints.Infinity) 0 else it }
        }
        var viewportMinHeight = 0
        if (minHeight != Dp.Unspecified) {
            // Same capping and Infinity handling as for width.
            viewportMinHeight = minHeight.roundToPx()
                .coerceAtMost(viewportMaxHeight)
                .coerceAtLeast(0)
                .let { if (it == Constraints.Infinity) 0 else it }
        }
        return Constraints(
            minWidth = viewportMinWidth,
            maxWidth = viewportMaxWidth,
            minHeight = viewportMinHeight,
            maxHeight = viewportMaxHeight
        )
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val viewportConstraints = computeConstraints()
        val computedConstraints = when {
            // Coerces the Dp limits into the incoming ones. For example, incoming width 0..300
            // with Dp width 100..500 gives 100..300.
            matchConstraints -> constraints.constrain(viewportConstraints)
            else -> Constraints(
                minWidth = when {
                    // With no Dp min, the incoming min is used but never above the Dp max. For
                    // example, incoming min 400 with a 300px max gives 300.
                    minWidth != Dp.Unspecified -> viewportConstraints.minWidth
                    else -> minOf(constraints.minWidth, viewportConstraints.maxWidth)
                },
                maxWidth = when {
                    // With no Dp max, the incoming max is used but never below the Dp min. For
                    // example, incoming max 150 with a 200px min gives 200. With neither bound
                    // set, this is just the incoming max, since the Dp min is 0.
                    maxWidth != Dp.Unspecified -> viewportConstraints.maxWidth
                    else -> maxOf(constraints.maxWidth, viewportConstraints.minWidth)
                },
                minHeight = when {
                    minHeight != Dp.Unspecified -> viewportConstraints.minHeight
                    else -> minOf(constraints.minHeight, viewportConstraints.maxHeight)
                },
                maxHeight = when {
                    maxHeight != Dp.Unspecified -> viewportConstraints.maxHeight
                    else -> maxOf(constraints.maxHeight, viewportConstraints.minHeight)
                },
            )
        }
        // The child may end up outside the incoming constraints when matchConstraints is off, and
        // this node reports whatever size the child takes.
        val placeable = measurable.measure(computedConstraints)
        return layout(
            width = placeable.width,
            height = placeable.height
        ) {
            placeable.placeRelative(0, 0)
        }
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int {
        val viewportConstraints = computeConstraints()
        return when {
            // A fixed width (min equal to max) is returned without asking the child; otherwise the
            // child's intrinsic width is clamped into the Dp range.
            viewportConstraints.hasFixedWidth -> viewportConstraints.maxWidth
            else -> viewportConstraints.constrainWidth(measurable.minIntrinsicWidth(height))
        }
    }

    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int {
        val viewportConstraints = computeConstraints()
        return when {
            // A fixed height is returned without asking the child; otherwise the child's answer is
            // clamped into the Dp range.
            viewportConstraints.hasFixedHeight -> viewportConstraints.maxHeight
            else -> viewportConstraints.constrainHeight(measurable.minIntrinsicHeight(width))
        }
    }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int {
        val viewportConstraints = computeConstraints()
        return when {
            // Mirrors minIntrinsicWidth, using the child's max intrinsic width.
            viewportConstraints.hasFixedWidth -> viewportConstraints.maxWidth
            else -> viewportConstraints.constrainWidth(measurable.maxIntrinsicWidth(height))
        }
    }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int {
        val viewportConstraints = computeConstraints()
        return when {
            // Mirrors minIntrinsicHeight, using the child's max intrinsic height.
            viewportConstraints.hasFixedHeight -> viewportConstraints.maxHeight
            else -> viewportConstraints.constrainHeight(measurable.maxIntrinsicHeight(width))
        }
    }
}
