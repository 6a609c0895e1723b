package unnamed

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable

/**
 * BoxWithConstraints hosting the referrals screen in its content state.
 */
internal object ContentPlaceholderLambda {
    @Composable
    fun renderContentPlaceholder() {
        // Provides the constraints scope the content screen sizes itself from.
        BoxWithConstraints {
            ContentStateLambda.renderContentState(this)
        }
    }
}
