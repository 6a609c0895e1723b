/*
 * Button content that shows the shared global dismiss string in the theme's button-label style,
 * with its color replaced by the white color resource.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.R

internal val TextButtonDismissContent: @Composable ButtonScope.() -> Unit = {
  ButtonText(
    text = stringResource(R.string.global_dismiss),
    textStyle =
      AppTheme.typography.buttonLabel.copy(color = colorResource(ColorIds.white)),
  )
}
