/*
 * Draws referralsScreen in its content loading state with an idle UI state; each callback forwards
 * to an empty private method, so no event changes anything.
 */
package unnamed

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.runtime.Composable

/**
 * Referrals screen in its content state, sized from the BoxWithConstraints scope.
 */
internal object ContentStateLambda {

    private fun onItemsChanged(items: List<ReferralEntry>) {}

    private fun onRetry() {}

    private fun onDismiss() {}

    private fun onAction() {}

    @Composable
    fun renderContentState(scope: BoxWithConstraintsScope) {
        // constraints is a BoxWithConstraintsScope member, so the caller must run this inside
        // BoxWithConstraints to supply the bounds.
        referralsScreen(
            loadingState = LoadingState.CONTENT,
            uiState = ReferralUiState.IdleState,
            onItemsChanged = { items -> onItemsChanged(items) },
            onRetry = { onRetry() },
            onDismiss = { onDismiss() },
            onAction = { onAction() },
            screenBounds = with(scope) { constraints.toRect() },
        )
    }
}
