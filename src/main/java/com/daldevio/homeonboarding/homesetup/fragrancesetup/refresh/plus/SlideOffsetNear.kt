/*
 * Same shape as SlideOffsetFar but returns (0, 350) for any size; invoke only forwards to
 * computeOffset.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

// Offset of (0, 350) px, whatever the size.
object SlideOffsetNear : (IntSize) -> IntOffset {
    override fun invoke(size: IntSize): IntOffset {
        return computeOffset(size)
    }

    fun computeOffset(size: IntSize): IntOffset {
        return IntOffset(0, 350)
    }
}
