/*
 * Previews SchedulesOverviewScreen with a fixed content state and all five callbacks as no-op
 * lambdas, so interactions do nothing.
 */
package unnamed

import androidx.compose.runtime.Composable

internal val FormPreviewContent: @Composable () -> Unit = {
  SchedulesOverviewScreen(
    contentState = "",
    onAddClick = {},
    onBayTypeSelected = {},
    onItemSelected = {},
    onBayTypeDismissed = {},
    onNavigateBack = {},
  )
}
