package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.Layout

/**
 * Emits a childless Layout, so it draws nothing and only takes up measured space.
 */
@Composable
fun Spacer(modifier: Modifier) {
    Layout(modifier = modifier, measurePolicy = j4g.a_4)
}
