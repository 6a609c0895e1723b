/*
 * Emits a Spacer along the current stack's main axis, as height in a column and width in a row.
 * Nothing is emitted when spacing is zero or negative.
 */
package unnamed

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * A building block Spacer primitive.
 */
@Composable
fun Primitive.SpacerSize.Compose(modifier: Modifier) {
    if (spacing > 0.0) {
        val sizeModifier = when (LocalStackOrientation.current) {
            StackOrientation.COLUMN -> Modifier.height(Dp(spacing.toFloat()))
            StackOrientation.ROW -> Modifier.width(Dp(spacing.toFloat()))
        }
        Spacer(modifier.then(sizeModifier))
    }
}
