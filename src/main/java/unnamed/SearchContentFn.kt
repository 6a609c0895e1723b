/*
 * Composable wrapper that places content at the top-start of a Box inset by theme spacing.
 */
package unnamed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

class SearchContentFn(
    private val content: @Composable () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        val theme = AppTheme

        // The insets are paired: bottom reuses searchInputStart and end reuses searchInputTop, so
        // start matches bottom and top matches end.
        Box(
            modifier = Modifier.padding(
                bottom = theme.spacing.searchInputStart,
                start = theme.spacing.searchInputStart,
                top = theme.spacing.searchInputTop,
                end = theme.spacing.searchInputTop,
            ),
            contentAlignment = Alignment.TopStart,
            propagateMinConstraints = false,
            content = {
                content()
            },
        )
    }
}
