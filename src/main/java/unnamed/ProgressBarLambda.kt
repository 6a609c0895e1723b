package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

object ProgressBarLambda {
    @Composable
    fun invoke(visibleState: AnimatedVisibilityScope) {
        // Every caller gets the same fixed thickness and size, whatever the scope.
        ProgressPlaceholder(
            thickness = R.dimen.progress_bar_thickness_medium,
            size = R.dimen.progress_bar_size_xxsmall,
        )
    }
}
