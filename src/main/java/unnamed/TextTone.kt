/*
 * Picks dark or light text for a packed RGB background by comparing its weighted channel
 * brightness with a threshold.
 */
package unnamed

enum class TextTone {
    LIGHT,
    DARK;

    companion object {
        private const val TEXT_COLOR_BRIGHTNESS_THRESHOLD = 205

        fun forBackground(
            color: Int,
            threshold: Int = TEXT_COLOR_BRIGHTNESS_THRESHOLD
        ): TextTone {
            // Perceived brightness from the RGB channels (luma weights)
            val brightness =
                ((color shr 16) and 0xFF) * 0.299 +
                    ((color shr 8) and 0xFF) * 0.587 +
                    (color and 0xFF) * 0.114

            // White 0xFFFFFF gives 255 > 205, so DARK; the masks ignore alpha bits.
            return if (brightness > threshold) DARK else LIGHT
        }
    }
}
