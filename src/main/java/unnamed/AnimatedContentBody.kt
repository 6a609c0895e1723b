/*
 * Picks which placeholder fills the screen from one DiffusersUiState: a progress view while
 * loading, a retry view, or an empty-list screen. DiffusersScreen runs it inside its
 * AnimatedContent, so each change of state fades between these views.
 */
package unnamed

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import com.daldevio.base.analytics.NoInternetConnectionRetryTapped

/**
 * Animated content body for main diffusers screen
 *
 * Shows the loading, retry or empty state for the current [DiffusersUiState].
 */
@Composable
fun AnimatedContentScope.AnimatedContentBody(
    viewModel: DiffusersViewModel,
    onEvent: (DiffusersScreenEvent) -> Unit,
    targetUiState: DiffusersUiState,
) {
    // The branches are checked in order and the first match wins. A state that is neither loading
    // nor has an empty list draws nothing here, because DiffusersScreen draws the filled list
    // itself.
    when {
        targetUiState.isLoading -> {
            ProgressPlaceholder(
                modifier = Modifier.fillMaxSize(),
                backgroundColor = colorResource(R.color.bg_splash_screen),
                progressBarThickness = R.dimen.progress_bar_thickness_medium,
                progressSizeHeight = R.dimen.progress_bar_size_xxsmall
            )
        }
        // The list is empty but the state is not flagged isEmpty. Retry logs the no-connection
        // retry event and then calls restartDataLoading.
        targetUiState.list.isEmpty() && !targetUiState.isEmpty -> {
            EmptyDiffuserListContent(
                onRetry = {
                    viewModel.logEvent(NoInternetConnectionRetryTapped())
                    viewModel.restartDataLoading()
                }
            )
        }
        // This branch is reached only when the list is empty and isEmpty is true. For example,
        // isLoading=false, list=[] and isEmpty=true land here, not on the retry view.
        targetUiState.list.isEmpty() -> {
            EmptyDiffuserListScreen(
                onSetUp = { onEvent(DiffusersScreenEvent.AddDiffuser) },
                onShop = { onEvent(DiffusersScreenEvent.OpenShop) },
                onLogEvent = viewModel::logEvent,
            )
        }
    }
}
