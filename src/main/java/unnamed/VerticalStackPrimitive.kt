/*
 * Lays out a stack's items top to bottom in a Column, spaced by the stack's spacing in dp and
 * aligned horizontally by its style, and gives them the COLUMN stack direction and the stack's
 * text style.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun EmbedContent.Stack.VerticalStackPrimitive(modifier: Modifier) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(spacing.dp, Alignment.Companion.i()),
        horizontalAlignment = style.getHorizontalAlignment(Alignment.Companion.g()),
    ) {
        CompositionLocalProvider(
            WebCompositionLocals.localStackDirection().d(StackDirection.COLUMN)
        ) {
            TextComposable(style.textStyle()) {
                // Items are composed in list order.
                items.forEach { item ->
                    item.ComposeContent()
                }
            }
        }
    }
}
