package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics

/**
 * Setup screen for the mini diffuser with a continue button. The second button, for choosing
 * another diffuser, appears only when onDifferentDiffuserClicked is not null.
 */
@Composable
fun ReadyForSetupMiniContent(
    onContinueButtonClicked: () -> Unit,
    onDifferentDiffuserClicked: (() -> Unit)?,
    onBackButtonClicked: () -> Unit,
) {
    val onboardingBlue = ColorResourceResolver.resolve(ColorResources2.onboarding_blue)
    val background = ColorResourceResolver.resolve(ColorResources2.background)

    // The image takes 85% of the available width, padded horizontally. A circle in the onboarding
    // blue is drawn behind it with radiusFractionOfWidth 0.9.
    OneCoreVisualOnboardingScreenTemplate(
        imageContent = {
            val imageModifier = Modifier
                .wrapContentSize()
                .fillMaxWidth(0.85f)
                .padding(horizontal = DimensionResources.dimension(DimenRes.padding_small_plus))
                .drawColoredNightlightCircle(
                    availableDiffusers = onboardingBlue,
                    background = background,
                    radiusFractionOfWidth = 0.9f,
                )

            ImageComposable(
                image = ImageResources.painter(DrawableIds.ic_diffuser_mini),
                contentDescription = StringResources3.string(StringResourceIds.cd_device_setup_dialog_mini_diffuser_image),
                modifier = imageModifier,
                imageScale = ContentScales.Companion.fit()
            )
        },
        onBackButtonClicked = onBackButtonClicked,
        headerText = StringResources3.string(StringResourceIds.device_ready_to_setup_header),
        subHeaderText = StringResources3.string(StringResourceIds.device_ready_to_setup_body),
        primaryCtaButton = {
            val cd = StringResources3.string(StringResourceIds.cd_continue_btn)
            FilledButton(
                onClick = onContinueButtonClicked,
                modifier = Modifier
                    .semantics { SemanticsHelper.setContentDescription(this, cd) },
                content = ReadyForSetupComposables.btnContent(),
            )
        },
        secondaryCtaButton = if (onDifferentDiffuserClicked != null) {
            {
                // This content description reuses the button's label string, not a separate cd_
                // resource.
                val cd = StringResources3.string(StringResourceIds.different_diffuser_btn)
                TextButton(
                    onClick = onDifferentDiffuserClicked,
                    modifier = Modifier
                        .semantics { SemanticsHelper.setContentDescription(this, cd) },
                    content = ReadyForSetupComposables.selectDiffuserBtnContent(),
                )
            }
        } else null,
    )
}
