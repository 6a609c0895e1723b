/*
 * Adapts PaddingValues2 and Density2 to Compose's PaddingValues. Each side is read from insets
 * together with density, and left and right also use the layout direction. Each result is then
 * passed through density.E. Equality and the hash both use the two fields, so instances built from
 * equal fields compare equal.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection

class InsetsPaddingValues(
    private val insets: PaddingValues2,
    private val density: Density2,
) : PaddingValues {

    /**
     * Only left and right depend on layoutDirection; top and bottom ignore it.
     */
    override fun calculateLeftPadding(layoutDirection: LayoutDirection): Dp {
        return density.E(insets.d(density, layoutDirection))
    }

    override fun calculateTopPadding(): Dp {
        return density.E(insets.a(density))
    }

    override fun calculateRightPadding(layoutDirection: LayoutDirection): Dp {
        return density.E(insets.b(density, layoutDirection))
    }

    override fun calculateBottomPadding(): Dp {
        return density.E(insets.c(density))
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is InsetsPaddingValues) return false

        if (insets != other.insets) return false
        return density == other.density
    }

    override fun hashCode(): Int {
        var result = insets.hashCode()
        // The usual 31-multiplier combination, which keeps the hash consistent with equals.
        result = 31 * result + density.hashCode()
        return result
    }

    override fun toString(): String {
        return "InsetsPaddingValues(insets=$insets, density=$density)"
    }
}
