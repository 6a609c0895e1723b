/*
 * Exposes the overview screen's button contents and previews as properties of one object, each
 * pointing to the matching top-level composable val.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object OverviewComposableSingletons {
  /**
   * These four take a ButtonScope receiver and can only be invoked inside a button's content
   * scope.
   */
  val addIconButtonLambda: @Composable ButtonScope.() -> Unit = AddIconButtonContent
  val filledButtonLambda: @Composable ButtonScope.() -> Unit = FilledButtonFinishSetupContent
  val textButtonLambda: @Composable ButtonScope.() -> Unit = TextButtonAddAnotherContent
  val dismissTextButtonLambda: @Composable ButtonScope.() -> Unit = TextButtonDismissContent

  /**
   * These three take no receiver and are the preview composables.
   */
  val formPreviewLambda: @Composable () -> Unit = FormPreviewContent
  val dialogPreviewLambda: @Composable () -> Unit = DialogPreviewContent
  val cardPreviewLambda: @Composable () -> Unit = CardPreviewContent
}
