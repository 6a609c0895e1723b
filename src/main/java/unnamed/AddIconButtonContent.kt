/*
 * Fills a button's content with an add icon, a spacer of the theme's icon-to-text spacing, and the
 * add-new label, in that order.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

/**
 * Icon tint and label color both come from AppTheme.colors.action, the icon size comes from a
 * dimension resource, and the icon's content description is empty.
 */
internal val AddIconButtonContent: @Composable ButtonScope.() -> Unit = {
  val painter = painterResource(DrawableIds.ic_add)
  val tint = AppTheme.colors.action

  IconImage(
    iconRes = painter,
    contentDescription = "",
    modifier =
      androidx.compose.foundation.layout.g.r(
        Modifier,
        dimensionResource(DimenIds.schedules_overview_ic_add_size),
      ),
    tint = tint,
  )

  Spacer(modifier = androidx.compose.foundation.layout.g.v(Modifier, AppTheme.dimensions.iconTextSpacing))

  Text(
    text = stringResource(StringResIds.schedules_overview_add_new),
    style = AppTheme.typography.actionLabel.copy(color = AppTheme.colors.action),
  )
}
