package unnamed

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.semantics
import androidx.compose.foundation.Image
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.base.R.color as ColorResources2
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableIds
import com.daldevio.base.R.string as StringResourceIds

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
    val onboardingBlue = colorResource(ColorResources2.onboarding_blue)
    val background = colorResource(ColorResources2.background)

    // The image takes 85% of the available width, padded horizontally. A circle in the onboarding
    // blue is drawn behind it (glow scale 0.9).
    OneCoreVisualOnboardingScreenTemplate(
        illustrationContent = {
            val imageModifier = Modifier
                .wrapContentSize()
                .fillMaxWidth(0.85f)
                .padding(horizontal = dimensionResource(DimenRes.padding_small_plus))
                .drawColoredNightlightCircle(
                    color = onboardingBlue,
                    backgroundColor = background,
                    alpha = 0.9f,
                )

            Image(
                painter = painterResource(DrawableIds.ic_diffuser_mini),
                contentDescription = stringResource(StringResourceIds.cd_device_setup_dialog_mini_diffuser_image),
                modifier = imageModifier,
                contentScale = ContentScale.Fit
            )
        },
        onBackButtonClicked = onBackButtonClicked,
        headerText = stringResource(StringResourceIds.device_ready_to_setup_header),
        bodyText = stringResource(StringResourceIds.device_ready_to_setup_body),
        primaryActionButtonContent = {
            val cd = stringResource(StringResourceIds.cd_continue_btn)
            FilledButton(
                onClick = onContinueButtonClicked,
                modifier = Modifier
                    .semantics { contentDescription = cd },
                content = ReadyForSetupComposables.continueButtonContent,
            )
        },
        secondaryActionButtonContent = if (onDifferentDiffuserClicked != null) {
            {
                // This content description reuses the button's label string, not a separate cd_
                // resource.
                val cd = stringResource(StringResourceIds.different_diffuser_btn)
                TextButton(
                    onClick = onDifferentDiffuserClicked,
                    modifier = Modifier
                        .semantics { contentDescription = cd },
                    content = ReadyForSetupComposables.selectDiffuserButtonContent,
                )
            }
        } else null,
    )
}
