/*
 * Serializable indicator kinds: back and discard, each with an inverse variant, each mapped to a
 * drawable; INDICATOR_NONE carries -1 instead.
 */
package com.daldevio.designsystem.components

import kotlinx.serialization.Serializable
import unnamed.R

@Serializable
enum class IndicatorType(val indicatorRes: Int) {
    INDICATOR_NONE(-1),
    INDICATOR_BACK(R.drawable.ic_back),
    INDICATOR_BACK_INVERSE(R.drawable.ic_back_inverse),
    INDICATOR_DISCARD(R.drawable.ic_close),
    INDICATOR_DISCARD_INVERSE(R.drawable.ic_close_inverse),
}
