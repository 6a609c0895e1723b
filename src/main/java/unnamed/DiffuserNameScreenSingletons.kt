/*
 * Holds fixed composable lambdas: a save-button label read from a shared string resource, and
 * screen content built from constant sample values.
 */
package unnamed

import androidx.compose.runtime.Composable

internal object DiffuserNameScreenSingletons {
  public val filledButtonContent: @Composable()
  (ButtonScope.() -> Unit) = {
    ButtonText(stringResource(com.daldevio.base.R.string.global_save))}

  /**
   * The save button shows as loading, the back button is hidden, and every callback does nothing.
   */
  public val screenContent: @Composable () -> Unit =
      { DiffuserNameScreenContentWrapper(statusType = DiffuserStatusType.HIDE_STATUS, onBackClick =
      {}, diffuserIcon = R.drawable.ic_diffuser_pura_car_pro, defaultDiffuserName =
      "Testing Car Pro", onSaveDiffuserNameClick = {}, isSaveButtonLoading = true, diffuserLocation =
      "Testing", onEditDiffuserNameClick = {}, showBackButton = false, onDeviceRenamed = {},
      diffuserModel = DiffuserModel.PURA_CAR_PRO)}
}
