/*
 * Makes a translucent gray from the color's weighted luminance.
 */
@file:JvmName("ColorExtKt")

package com.daldevio.designsystem.utility

import androidx.compose.ui.graphics.Color

fun Color.applyGrayScaleEffect(alpha: Float = 0.25f): Color {
    // Pure red gives 76; the default alpha becomes 63.
    val value = (0.299 * (this.red * 255) + 0.587 * (this.green * 255) + 0.114 * (this.blue * 255)).toInt()
    return Color(value, value, value, (alpha * 255).toInt())
}
