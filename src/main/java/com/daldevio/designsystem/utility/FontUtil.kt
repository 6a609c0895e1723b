package com.daldevio.designsystem.utility

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp
import kotlin.math.sqrt

/**
 * Example: scale 1.3 adjusts to 1.17, so 14sp becomes about 11.97sp and renders near 15.6sp. At
 * scales up to 1.15 the text renders at its raw size.
 */
val TextUnit.customScaledSp: TextUnit
    @Composable
    get() {
        val scale = LocalDensity.current.fontScale
        val adjustedScale = when {
            scale <= 1.15f -> scale // No adjustment for small scales
            scale <= 1.4f -> scale * 0.9f // 90% of the scale
            else -> sqrt(scale) / 1.1f // sqrt scaling, damped by 1.1
        }
        return (value / adjustedScale).sp
    }

val TextUnit.nonScaledSp: TextUnit
    @Composable
    get() = (value / LocalDensity.current.fontScale).sp

/** The given size grown with the user's font scale, for boxes that hold scaled text. */
@Composable
fun getScaledWithFontScale(dp: Dp): Dp = dp * LocalDensity.current.fontScale
