package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext

/**
 * Remembers a painter state for the given target and options, built on the application context.
 */
@Composable
internal fun rememberLoadedPainter(
    target: Painter,
    imageOptions: ImageParams,
    crossfade: Boolean
): Painter {
    val context = LocalContext.current
    // The state is keyed on target and imageOptions only, so a change to crossfade alone reuses
    // the existing state.
    val state = remember(target, imageOptions) {
        ImagePainterState(context.applicationContext, target, crossfade)
    }
    return state.painter
}
