/*
 * Chooses a light or dark text theme for a packed RGB color by its weighted brightness.
 */
package com.daldevio.designsystem.utility

enum class TextColorTheme {
    LIGHT,
    DARK;

    companion object {
        private const val TEXT_COLOR_BRIGHTNESS_THRESHOLD = 205

        fun getThemeForColor(
            color: Int,
            brightnessThreshold: Int = TEXT_COLOR_BRIGHTNESS_THRESHOLD
        ): TextColorTheme {
            val r = color shr 16 and 0xFF
            val g = color shr 8 and 0xFF
            val b = color and 0xFF
            val luminance = 0.299 * r + 0.587 * g + 0.114 * b
            // White (255,255,255) scores 255 > 205, giving DARK; pure red scores about 76, giving
            // LIGHT.
            return if (luminance > brightnessThreshold) {
                DARK
            } else {
                LIGHT
            }
        }
    }
}
