/*
 * Draws the given painter with Image, taking alignment, scaling, description, alpha and color
 * filter from the receiving ImageParams.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
fun ImageParams.LandscapistImage(
    modifier: Modifier,
    painter: Painter,
) {
    Image(
        alignment = alignment,
        contentScale = contentScale,
        painter = painter,
        contentDescription = contentDescription,
        modifier = modifier,
        alpha = alpha,
        colorFilter = colorFilter,
    )
}
