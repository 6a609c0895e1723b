/*
 * Renders a progress placeholder sized by the medium-thickness and extra-extra-small size
 * dimension resources, so it can be called from an animated-visibility content scope.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable
import com.daldevio.designsystem.components.ProgressPlaceholder

object ProgressBarLambda {
    @Composable
    fun invoke(visibleState: AnimatedVisibilityScope) {
        ProgressPlaceholder(
            thicknessRes = R.dimen.progress_bar_thickness_medium,
            sizeRes = R.dimen.progress_bar_size_xxsmall,
        )
    }
}
