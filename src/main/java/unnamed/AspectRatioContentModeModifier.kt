/*
 * Lays out one child at a fixed width-to-height ratio. computeSize turns the incoming constraints
 * and any fixed width or height into a target size, and measure then measures the child at exactly
 * that size. If the target is zero, measure passes the incoming constraints through unchanged. The
 * intrinsic overrides answer size queries in one order: a fixed size first, then the ratio applied
 * to a finite cross size, then the child's own answer when that size is Infinity.
 */
package unnamed

import androidx.compose.ui.layout.IntrinsicMeasurable
import androidx.compose.ui.layout.IntrinsicMeasureScope
import androidx.compose.ui.layout.LayoutModifier
import androidx.compose.ui.layout.Measurable
import androidx.compose.ui.layout.MeasureResult
import androidx.compose.ui.layout.MeasureScope
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntSize
import kotlin.math.roundToInt

/**
 * A layout modifier that sizes its content to the ratioWidth:ratioHeight aspect ratio, fitting or
 * filling the incoming constraints according to [contentMode]. Fixed sizes, when given, take precedence.
 */
class AspectRatioContentModeModifier(
    val contentMode: FillDirection,
    ratioWidth: Float,
    ratioHeight: Float,
    fixedWidth: Int?,
    fixedHeight: Int?
) : LayoutModifier{
    /**
     * Width over height, so 16:9 gives about 1.778; the intrinsics and the fixed-height path
     * derive sides from it.
     */
    private val aspectRatio: Float

    /**
     * Both parts must be positive or require throws IllegalArgumentException, which keeps every
     * division by the ratio away from zero.
     */
    init {
        require(ratioWidth > 0f) { "ratioWidth $ratioWidth must be > 0" }
        require(ratioHeight > 0f) { "ratioHeight $ratioHeight must be > 0" }
        aspectRatio = ratioWidth / ratioHeight
    }

    private val ratioWidth: Float = ratioWidth
    private val ratioHeight: Float = ratioHeight
    private val fixedWidth: Int? = fixedWidth
    private val fixedHeight: Int? = fixedHeight

    override fun IntrinsicMeasureScope.minIntrinsicHeight(
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int {
        return if (fixedHeight != null) {
            fixedHeight
        } else if (width != Constraints.Infinity) {
            // With a fixed width, the height comes from that width rather than the queried one;
            // fixedWidth 320 at 16:9 gives 180.
            if(fixedWidth != null) (
                fixedWidth / aspectRatio
            ).roundToInt() else (width / aspectRatio).roundToInt()
        } else {
            measurable.minIntrinsicHeight(width)
        }
    }

    override fun IntrinsicMeasureScope.minIntrinsicWidth(
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int {
        return if (fixedWidth != null) {
            fixedWidth
        } else if (height != Constraints.Infinity) {
            (height * aspectRatio).roundToInt()
        } else {
            measurable.minIntrinsicWidth(height)
        }
    }

    override fun IntrinsicMeasureScope.maxIntrinsicHeight(
        measurable: IntrinsicMeasurable,
        width: Int
    ): Int {
        return if (fixedHeight != null) {
            fixedHeight
        } else if (width != Constraints.Infinity) {
            (width / aspectRatio).roundToInt()
        } else {
            measurable.maxIntrinsicHeight(width)
        }
    }

    override fun IntrinsicMeasureScope.maxIntrinsicWidth(
        measurable: IntrinsicMeasurable,
        height: Int
    ): Int {
        return if (fixedWidth != null) {
            fixedWidth
        } else if (height != Constraints.Infinity) {
            // Likewise a fixed height sets the width here; fixedHeight 90 at 16:9 gives 160.
            if(fixedHeight != null) (
                fixedHeight * aspectRatio
            ).roundToInt() else (height * aspectRatio).roundToInt()
        } else {
            measurable.maxIntrinsicWidth(height)
        }
    }

    fun computeSize(constraints: Constraints): IntSize {
        if(fixedWidth != null && fixedHeight != null) {
            return IntSize(fixedWidth, fixedHeight)
        }
        // A fixed height alone also wins, with the width taken from the ratio.
        if(fixedHeight != null) {
            return IntSize((fixedHeight * aspectRatio).roundToInt(), fixedHeight)
        }
        val constraintWidth = fixedWidth ?: constraints.maxWidth
        // An unbounded height is replaced by the ratio height for the chosen width, truncated by
        // toInt; width 500 at 16:9 gives 281.25, so the height is 281.
        val constraintHeight: Int =
           if(constraints.maxHeight == Constraints.Infinity) (constraintWidth / aspectRatio).toInt() else constraints.maxHeight
        val constrainedRatio = constraintWidth.toDouble() / constraintHeight
        val scale: Int = when(contentMode) {
            // FIT stays inside the box. A box narrower than the ratio is width-bound, and the when
            // returns early with the ratio height. For 16:9 in 400x400, 1.0 < 1.778, so the result
            // is 400x225.
            FillDirection.FIT -> {
                if(constrainedRatio < this.aspectRatio) {
                    val scaleFactor = constraintWidth * ratioHeight / ratioWidth
                    return IntSize(constraintWidth, scaleFactor.roundToInt())
                } else constraintHeight
            }
            // FILL covers the box, so the test flips. A narrower box keeps its height and grows
            // wide: 16:9 in 400x400 takes the height path, giving round(400 × 16 / 9) = 711, so
            // the result is 711x400.
            FillDirection.FILL -> {
                if(constrainedRatio > this.aspectRatio) {
                    val scaleFactor = constraintWidth * ratioHeight / ratioWidth
                    return IntSize(constraintWidth, scaleFactor.roundToInt())
                } else constraintHeight
            }
        }
        // Height-bound result: the width comes from the kept height and the ratio, rounded to the
        // nearest pixel.
        val calculatedRatioWidth = (scale.toFloat() * ratioWidth / ratioHeight).roundToInt()
        return IntSize(calculatedRatioWidth, scale)
    }

    override fun MeasureScope.measure(
        measurable: Measurable,
        constraints: Constraints
    ): MeasureResult {
        val size = computeSize(constraints)
        // The child gets this exact size even when it lies outside the incoming constraints, as in
        // the FILL example.
        val measuredConstraint =
            if (size != IntSize.Zero) {
                Constraints.fixed(size.width, size.height)
            } else {
                constraints
            }
        val placeable = measurable.measure(measuredConstraint)
        val width = placeable.width
        val height = placeable.height
        return layout(width, height) {
            placeable.place(0, 0)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AspectRatioContentModeModifier) return false
        // Comparing the reduced ratio makes 2:1 and 4:2 modifiers equal, though toString still
        // shows their separate parts.
        if (aspectRatio != other.aspectRatio) return false
        if (contentMode != other.contentMode) return false
        if (fixedWidth != other.fixedWidth) return false
        if (fixedHeight != other.fixedHeight) return false
        return true
    }

    /**
     * Uses the same four values that equals compares, so equal modifiers hash alike.
     */
    override fun hashCode(): Int {
        var result = aspectRatio.hashCode()
        result = 31 * result + contentMode.hashCode()
        result += (fixedWidth?.hashCode() ?: 0)
        result += (fixedHeight?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "AspectRatioContentModeModifier(contentMode=${contentMode}, " +
                "ratioWidth=$ratioWidth, " +
                "ratioHeight=$ratioHeight, " +
                "fixedWidth=$fixedWidth," +
                "fixedHeight=$fixedHeight" +
                ")"
    }
}
