/*
 * Fills the onboarding screen template for the ready-for-setup step. It supplies an illustration,
 * header and body text from string resources, a filled continue button and an optional text
 * button. The back, continue and different-diffuser callbacks are passed straight through to the
 * template and the buttons. When onDifferentDiffuserClicked is null, the secondary slot receives
 * null instead of a composable, so the template gets no secondary action.
 */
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
import com.daldevio.base.R

@Composable
fun ReadyForSetupMiniContent(
    onContinueButtonClicked: () -> Unit,
    onDifferentDiffuserClicked: (() -> Unit)?,
    onBackButtonClicked: () -> Unit,
) {
    // Both colours are resolved once in the outer composable scope and passed to the nightlight
    // circle modifier inside the illustration lambda.
    val onboardingBlue = colorResource(R.color.onboarding_blue)
    val background = colorResource(R.color.background)

    // The image takes 85% of the available width, padded horizontally. A circle in the onboarding
    // blue is drawn behind it (glow scale 0.9).
    OneCoreVisualOnboardingScreenTemplate(
        illustrationContent = {
            val imageModifier = Modifier
                .wrapContentSize()
                .fillMaxWidth(0.85f)
                .padding(horizontal = dimensionResource(R.dimen.padding_small_plus))
                .drawColoredNightlightCircle(
                    color = onboardingBlue,
                    backgroundColor = background,
                    alpha = 0.9f,
                )

            Image(
                painter = painterResource(R.drawable.ic_diffuser_mini),
                contentDescription = stringResource(R.string.cd_device_setup_dialog_mini_diffuser_image),
                modifier = imageModifier,
                contentScale = ContentScale.Fit
            )
        },
        onBackButtonClicked = onBackButtonClicked,
        headerText = stringResource(R.string.device_ready_to_setup_header),
        bodyText = stringResource(R.string.device_ready_to_setup_body),
        primaryActionButtonContent = {
            val cd = stringResource(R.string.cd_continue_btn)
            FilledButton(
                onClick = onContinueButtonClicked,
                modifier = Modifier
                    .semantics { contentDescription = cd },
                content = ReadyForSetupComposables.continueButtonContent,
            )
        },
        secondaryActionButtonContent = if (onDifferentDiffuserClicked != null) {
            {
                // The content description comes from the button's label string rather than a
                // separate cd_ resource, and it is read before the semantics block because
                // stringResource needs a composable scope.
                val cd = stringResource(R.string.different_diffuser_btn)
                // onDifferentDiffuserClicked is a function parameter, so the null check above
                // smart-casts it to a non-null callback inside this lambda.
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
