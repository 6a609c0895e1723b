/*
 * Works like the content-state renderer but passes LoadingState.ERROR; with an idle UI state and
 * empty private callbacks, retry and the other events have no effect.
 */
package unnamed

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

/**
 * Referrals screen in its error state, sized from the BoxWithConstraints scope.
 */
internal object ErrorStateLambda {

    private fun onItemsChanged(items: List<ReferralEntry>) {}

    private fun onRetry() {}

    private fun onDismiss() {}

    private fun onAction() {}

    @Composable
    fun renderErrorState(scope: BoxWithConstraintsScope) {
        // Bounds come from the scope's constraints converted to a rect, so this must be called
        // from within BoxWithConstraints.
        referralsScreen(
            loadingState = LoadingState.ERROR,
            uiState = ReferralUiState.IdleState,
            onItemsChanged = { items -> onItemsChanged(items) },
            onRetry = { onRetry() },
            onDismiss = { onDismiss() },
            onAction = { onAction() },
            screenBounds = with(scope) { constraints.toRect() },
        )
    }
}
