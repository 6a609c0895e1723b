/*
 * Shares one observable top-bar content offset with nested composables through a composition
 * local. The provider seeds it from the theme dimension and, when a drag state is supplied,
 * overwrites it on each recomposition with the drag offset converted from pixels to dp.
 */
package unnamed

import androidx.compose.foundation.gestures.AnchoredDraggableState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp

val LocalTopBarContentOffset = compositionLocalOf { defaultTopBarContentOffset() }

private fun defaultTopBarContentOffset() = mutableStateOf(116.dp)

@Composable
fun ProvideTopBarContentOffset(
    anchoredDraggableState: AnchoredDraggableState<DragValue2>?,
    content: @Composable () -> Unit
) {
    val initialTopBarContentOffset = AppTheme.dimens.topBarContentOffset
    val topBarContentOffset = remember {
            mutableStateOf(initialTopBarContentOffset)
        }
        if (anchoredDraggableState != null) {
            topBarContentOffset.value = with(LocalDensity.current) {
                // Fractional pixels are truncated first: 250.7 px at density 2 gives 250 px, then
                // 125 dp.
                anchoredDraggableState.offset.toInt().toDp()
            }
        }

    CompositionLocalProvider(
        LocalTopBarContentOffset provides topBarContentOffset,
        content = content
    )
}
