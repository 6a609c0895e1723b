/*
 * Button content that shows the onboarding prompt's finish-setup string as ButtonText in that
 * composable's default style.
 */
package unnamed

import androidx.compose.runtime.Composable

internal val FilledButtonFinishSetupContent: @Composable ButtonScope.() -> Unit = {
  ButtonText(
    text = stringResource(StringResIds.schedules_overview_onboarding_action_prompt_finish_setup),
  )
}
