/*
 * Decides padding one side at a time: each calculate method asks sides.i about one abi.a flag and
 * returns the delegate's value when that is true, else 0. The left and right sides pick their flag
 * by layout direction. equals, hashCode and toString all use both delegate and sides.
 */
package unnamed

import androidx.compose.ui.unit.LayoutDirection

/* A PaddingValues2 that only applies the padding from a subset of the sides from the delegate PaddingValues2. */
internal class SidedPaddingValues(
    private val delegate: PaddingValues2,
    private val sides: abi,
) : PaddingValues2 {

    override fun calculateTop(density: Density2): Int {
        return when (sides.i(abi.a.f())) {
            true -> delegate.calculateTop(density)
            else -> 0
        }
    }

    override fun calculateLeft(density: Density2, layoutDirection: LayoutDirection): Int {
        // In Ltr, left is governed by abi.a.c() and right by abi.a.a(); in Rtl they switch to
        // abi.a.d() and abi.a.b().
        val result = if (layoutDirection == LayoutDirection.Ltr) {
            abi.a.c()
        } else {
            abi.a.d()
        }
        return when (sides.i(result)) {
            true -> delegate.calculateLeft(density, layoutDirection)
            else -> 0
        }
    }

    override fun calculateBottom(density: Density2): Int {
        return when (sides.i(abi.a.e())) {
            true -> delegate.calculateBottom(density)
            else -> 0
        }
    }

    override fun calculateRight(density: Density2, layoutDirection: LayoutDirection): Int {
        val result = if (layoutDirection == LayoutDirection.Ltr) {
            abi.a.a()
        } else {
            abi.a.b()
        }
        return when (sides.i(result)) {
            true -> delegate.calculateRight(density, layoutDirection)
            else -> 0
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SidedPaddingValues) {
            return false
        }
        return this.delegate == other.delegate && sides == other.sides
    }

    override fun hashCode(): Int {
        // Multiplying by 31 mixes both fields, matching equals, so equal instances hash alike.
        return delegate.hashCode() * 31 + sides.hashCode()
    }

    override fun toString(): String {
        // For example, this prints "(D only S)" for delegate D and sides S.
        return "(${delegate} only ${sides})"
    }
}
