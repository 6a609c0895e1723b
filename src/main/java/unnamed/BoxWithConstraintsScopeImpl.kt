/*
 * Turns a fixed set of pixel constraints into Dp sizes for box-with-constraints content. Each size
 * getter converts with the held density on every read. Alignment calls are delegated to
 * BoxScopeInstance. Equality, hashing and toString use only density and constraints.
 */
package unnamed

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxScopeInstance
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp

internal class BoxWithConstraintsScopeImpl(
    val density: Density2,
    override val constraints: Constraints
) : BoxWithConstraintsScope, BoxScope by BoxScopeInstance {
    /**
     * If the width is unbounded, the result is Dp.Unspecified rather than a converted pixel value.
     */
    override val maxWidth: Dp
        get() = with(density) {
            if (constraints.hasBoundedWidth) constraints.maxWidth.toDp() else Dp.Unspecified
        }

    override val maxHeight: Dp
        get() = with(density) {
            if (constraints.hasBoundedHeight) constraints.maxHeight.toDp() else Dp.Unspecified
        }

    override val minWidth: Dp
        get() = with(density) { constraints.minWidth.toDp() }
    override val minHeight: Dp
        get() = with(density) { constraints.minHeight.toDp() }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is BoxWithConstraintsScopeImpl) return false

        if (density != other.density) return false
        if (constraints != other.constraints) return false

        return true
    }

    override fun hashCode(): Int {
        // Combines the two hashes as density times 31 plus constraints, so hashes 2 and 5 give 67.
        return density.hashCode() * 31 + constraints.hashCode()
    }

    override fun toString(): String {
        return "BoxWithConstraintsScopeImpl(density=$density, constraints=$constraints)"
    }
}
