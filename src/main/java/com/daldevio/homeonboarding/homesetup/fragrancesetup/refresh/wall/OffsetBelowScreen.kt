/*
 * Returns a fixed offset, zero across and 1200 down, whatever size it is given.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

object OffsetBelowScreen : (IntSize) -> IntOffset {
    override fun invoke(size: IntSize) =
        IntOffset(x = 0, y = 1200)
}
