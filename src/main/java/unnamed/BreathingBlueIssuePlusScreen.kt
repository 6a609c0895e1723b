/*
 * Shows the plus-diffuser reset tips by filling the shared device setup tips template with this
 * issue's sticker and steps slots, its title and description strings, and a large top padding
 * above the instruction description, passing both click callbacks straight through.
 */
package unnamed

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable

@Composable
internal fun BreathingBlueIssuePlusScreen(
    onCloseButtonClicked: () -> Unit,
    onReadSupportArticleClicked: () -> Unit
) {
    deviceSetupTipsV4Template(
        onCloseButtonClicked = onCloseButtonClicked,
        onReadSupportArticleClicked = onReadSupportArticleClicked,
        stickerSlot = BreathingBlueIssuePlusComposables.tipsTemplateSlot,
        instructionsSlot = BreathingBlueIssuePlusComposables.stepsListSlot,
        titleResId = R.string.reset_plus_diffuser_title,
        descriptionResId = R.string.reset_plus_diffuser_description,
        instructionDescriptionPadding = PaddingValues(top = AppTheme.dimens.large)
    )
}
