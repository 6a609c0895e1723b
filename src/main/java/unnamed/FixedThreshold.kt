/*
 * Moves fromValue a fixed offset toward toValue: 10 dp at density 1 from 100 to 50 gives 90. Equal
 * values return fromValue.
 */
package unnamed

import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import kotlin.math.sign

data class FixedThreshold(private val offset: Dp) : Threshold {
    override fun computeThreshold(density: Density, fromValue: Float, toValue: Float): Float =
        with(density) { offset.toPx() * sign(toValue - fromValue) + fromValue }
}
