/*
 * Provides a composition local for text selection colors. Its default uses one color at full
 * opacity for handles and at 40% alpha for the selection background.
 */
package unnamed

object TextSelectionColorsDefaults {
    private val defaultSelectionColor = Color(0xFF4286F4)

    private val localSelectionColors = compositionLocalOf<TextSelectionColors?> {
        getDefaultSelectionColors()
    }

    private val defaultTextSelectionColors = TextSelectionColors(
        handleColor = defaultSelectionColor,
        backgroundColor = defaultSelectionColor.copy(alpha = 0.4f)
    )

    fun getLocalSelectionColors(): ProvidableCompositionLocal<TextSelectionColors?> {
        return localSelectionColors
    }

    fun getDefaultSelectionColors(): TextSelectionColors {
        return defaultTextSelectionColors
    }
}
