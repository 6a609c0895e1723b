/*
 * Provides two full-width Compose dividers. Divider fills a Box of the given height with a
 * background color, while HorizontalDivider strokes a line across a Canvas of that height.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.DividerDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

@Composable
fun Divider(modifier: Modifier = Modifier, thickness: Dp = DividerDefaults.Thickness, color: Color = DividerDefaults.color) {
    // Dp.Hairline becomes exactly one physical pixel: at density 2.75 that is 1/2.75, about 0.36
    // dp.
    val targetThickness = if (thickness == Dp.Hairline) {
        (1f / LocalDensity.current.density).dp
    } else {
        thickness
    }
    Box(modifier
        .fillMaxWidth()
        .height(targetThickness)
        .background(color = color))
}

@Composable
fun HorizontalDivider(modifier: Modifier = Modifier, thickness: Dp = DividerDefaults.Thickness, color: Color = DividerDefaults.color) {
    // Draws a line centered vertically within the divider's height
    Canvas(modifier.fillMaxWidth().height(thickness)) {
        // The stroke width equals the canvas height and the line sits at half that height, so the
        // stroke covers the full height. A 2 dp divider at density 3 draws a 6 px stroke at y = 3
        // px.
        drawLine(
            color = color,
            strokeWidth = thickness.toPx(),
            start = Offset(0f, thickness.toPx() / 2),
            end = Offset(size.width, thickness.toPx() / 2)
        )
    }
}
