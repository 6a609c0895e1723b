package unnamed

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.runtime.Composable

/**
 * BoxWithConstraints hosting the referrals screen in its error state.
 */
internal object ErrorSurfaceLambda {
    @Composable
    fun renderErrorSurface() {
        // Supplies the scope whose constraints become the error screen's bounds.
        BoxWithConstraints {
            ErrorStateLambda.renderErrorState(this)
        }
    }
}
