/*
 * Wraps Compose Layout with SimpleLayoutMeasurePolicy, so the children stack at the top-left and
 * the box takes the size of its largest child.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout

@Composable
fun SimpleLayout(
    modifier: Modifier = Modifier,
    content: @Composable () -> Unit
) {
    Layout(
        content = content,
        modifier = modifier,
        measurePolicy = SimpleLayoutMeasurePolicy
    )
}
