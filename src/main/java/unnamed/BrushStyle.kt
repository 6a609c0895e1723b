package unnamed

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ShaderBrush
import androidx.compose.ui.text.style.TextForegroundStyle

/**
 * A [TextForegroundStyle] implementation that paints with a [ShaderBrush].
 *
 * @param value the brush to paint with
 * @param alpha the opacity to be applied to [brush]
 */
internal data class BrushStyle(
    val value: ShaderBrush,
    override val alpha: Float
) : TextForegroundStyle {
    /**
     * Color is left unspecified; painting comes from brush and alpha instead.
     */
    override val color: Color get() = Color.Unspecified
    override val brush: Brush get() = value
}
