/*
 * Holds two composable lambdas as fields of a single object, so each is built once and reused
 * wherever it is passed: a trailing chevron icon, and a sample diffuser list item whose callbacks
 * all do nothing.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource

internal object DiffuserListItemSingletons {

  val chevronLambda: @Composable () -> Unit = {
    Icon(
      painter = painterResource(id = R.drawable.ic_chevron_right_thin),
      contentDescription = "",
      tint = colorResource(id = R.color.grey_clint)
    )
  }

  /**
   * Top padding takes its own dimension, while start, end and bottom share the item padding.
   */
  val previewLambda: @Composable () -> Unit = {
    DiffuserListItem(
      state = DiffuserListItemState(
        diffuser = HomeDiffuser(""),
        isUnassociated = false
      ),
      controlPeriodText = { _, _ -> },
      onBayChange = { _, _, _ -> },
      onBayCreation = { _, _, _ -> },
      onQuickBayAction = { },
      onInsightsClick = {},
      onItemClick = {},
      padding = PaddingValues(
        start = AppTheme.dimensions.itemPadding,
        end = AppTheme.dimensions.itemPadding,
        top = AppTheme.dimensions.itemTopPadding,
        bottom = AppTheme.dimensions.itemPadding
      )
    )
  }
}
