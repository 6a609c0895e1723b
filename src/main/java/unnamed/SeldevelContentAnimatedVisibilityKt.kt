/*
 * Wraps AnimatedVisibility so any content placed in it shows and hides with the paginated
 * content's shared visibility state. The caller chooses only the enter and exit transitions.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

@Composable
internal fun SeldevelContentAnimatedVisibility(
    modifier: Modifier = Modifier,
    enter: EnterTransition,
    exit: ExitTransition,
    content: @Composable AnimatedVisibilityScope.() -> Unit
) {
    val visible = LocalPaginatedContentState.current.isContentVisible
    // Driving this from the state taken from the composition local means every wrapper under that
    // state animates together.
    AnimatedVisibility(
        visibleState = visible,
        modifier = modifier,
        enter = enter,
        exit = exit,
        content = content
    )
}
