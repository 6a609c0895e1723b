package com.daldevio.scheduling.intuitiveschedules.overview

import androidx.compose.foundation.gestures.snapping.SnapPosition

/**
 * With layoutSize 400, itemSize 100 and offset 0 this gives 150. Integer division rounds down, and
 * content padding is ignored.
 */
class CenteredSnapPosition(private val offset: Int) : SnapPosition {
    // Centres the item in the layout, shifted by offset
    override fun position(
        layoutSize: Int,
        itemSize: Int,
        beforeContentPadding: Int,
        afterContentPadding: Int,
        itemIndex: Int,
        itemCount: Int
    ): Int = layoutSize / 2 - itemSize / 2 + offset
}
