/*
 * Previews OnboardingActionPrompt inside a Box padded by the theme's content padding.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

internal val CardPreviewContent: @Composable () -> Unit = {
  val modifier = androidx.compose.foundation.layout.f.i(Modifier, AppTheme.dimensions.contentPadding)

  Box(modifier = modifier, contentAlignment = Alignment.Companion.o(), propagateMinConstraints = false) {
    // Both callbacks are no-ops, so taps in the preview do nothing.
    OnboardingActionPrompt(onConfirm = {}, onCancel = {})
  }
}
