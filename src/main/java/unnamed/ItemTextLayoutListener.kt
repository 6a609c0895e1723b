package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.TextUnit

/**
 * Switches to [minSize] when the laid-out text uses a font size of at most 14.45,
 * otherwise restores the size of [fallbackStyle] once the current size has dropped to that limit.
 */
internal class ItemTextLayoutListener(
    private val minSize: TextUnit,
    private val fallbackStyle: TextStyle,
    private val fontSizeState: MutableState<TextUnit>
) : (TextLayoutResult) -> Unit {
    override fun invoke(layout: TextLayoutResult) {
        // This checks the size used for this layout, not fontSizeState; setting the state triggers
        // another layout pass with the new size.
        if (layout.layoutInput.style.fontSize.value <= 14.45) {
            fontSizeState.value = minSize
        } else if (fontSizeState.value.value <= 14.45) {
            fontSizeState.value = fallbackStyle.fontSize
        }
    }
}
