/*
 * Button content that shows the add-another-schedule prompt string as underlined text through
 * UnderlinedButtonTextNew.
 */
package unnamed

import androidx.compose.runtime.Composable

internal val TextButtonAddAnotherContent: @Composable ButtonScope.() -> Unit = {
  UnderlinedButtonTextNew(
    text = stringResource(StringResIds.schedules_overview_onboarding_action_prompt_add_another_schedule),
  )
}
