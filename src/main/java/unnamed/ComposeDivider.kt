/*
 * Draws a horizontal divider as a full-width Box filled with a color, optionally inset from the
 * start edge. The default color is the theme's onSurface at 12% alpha. For a hairline thickness at
 * density 2.0, the height becomes 1 / 2.0 = 0.5.dp, which is one physical pixel.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun Divider(
    modifier: Modifier = Modifier,

    color: Color =
        MaterialThemeHolder.colors.onSurface.let {
            it.copy(alpha = DividerAlpha)
        },

    thickness: Dp = 1.dp,
    indent: Dp = 0.dp
) {
    // A zero indent adds no padding. Otherwise the start padding shifts the line, and fillMaxWidth
    // spans only the remaining width.
    val indentMod =
        if (indent.value == 0f) {
            Modifier
        } else {
            Modifier.padding(start = indent)
        }

    // A hairline divider is drawn exactly one physical pixel thick.
    Box(
        modifier
            .then(indentMod)
            .fillMaxWidth()
            .height(if (thickness == Dp.Hairline) (1f / LocalDensity.current.density).dp else thickness)
            .background(color = color)
    )
}

/**
 * Alpha applied to onSurface for the default divider color.
 */
private const val DividerAlpha = 0.12f
