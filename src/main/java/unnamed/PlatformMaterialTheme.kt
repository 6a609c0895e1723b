/*
 * A Composable theme wrapper that renders the given content unchanged.
 */
package unnamed

import androidx.compose.runtime.Composable

@Composable
internal fun PlatformMaterialTheme(
    content: @Composable () -> Unit
) {
    content()
}
