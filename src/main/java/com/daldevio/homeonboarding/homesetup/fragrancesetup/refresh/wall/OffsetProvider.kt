/*
 * An offset function that ignores the size it is given and returns x 0, y 350, so every size
 * yields the same offset.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object OffsetProvider : (IntSize) -> IntOffset {
    override fun invoke(p1: IntSize): IntOffset {
        return getFixedOffset(p1)
    }

    private fun getFixedOffset(size: IntSize): IntOffset {
        return IntOffset(
            x = 0,
            y = 350
        )
    }
}
