/*
 * Builds a connection-problem screen by filling the onboarding template's slots with an
 * illustration, caller-supplied header and body text, a filled try-again button and a text
 * learn-more button. Each button click and the back action go straight to the caller's lambdas, so
 * this composable keeps no state of its own. It also passes an image width ratio of 0.63 and a
 * height ratio of 0.33 to the template.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.foundation.Image
import com.daldevio.base.R
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton

@Composable
fun ConnectionIssueWallContent(
    issueHeaderText: String,
    issueBodyText: String,
    onLearnMoreClicked: () -> Unit,
    onTryAgainClicked: () -> Unit,
    onBackButtonClicked: () -> Unit,
    @DrawableRes drawableRes: Int = R.drawable.ic_wall_diffuser_with_phone_bluetooth,
) {
    // The image slot carries the artwork, which defaults to the diffuser-with-phone Bluetooth drawable.
    OneCoreVisualOnboardingScreenTemplate(
        onBackButtonClicked = onBackButtonClicked,
        illustrationContent = {
            Image(
                painter = painterResource(id = drawableRes),
                contentDescription = stringResource(id = R.string.cd_device_setup_diffuser_with_phone_image),
                modifier = Modifier.fillMaxWidth(),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit
            )
        },
        headerText = issueHeaderText,
        bodyText = issueBodyText,
        primaryActionButtonContent = {
            val contentDescription = stringResource(id = R.string.cd_try_again_btn)
            FilledButton(
                modifier = Modifier
                    .semantics {
                        // The screen-reader description and the visible label below come from the
                        // same string resource, so editing cd_try_again_btn changes both what is
                        // announced and what is shown.
                        this.contentDescription = contentDescription
                    },
                onClick = onTryAgainClicked,
            ) {
                Text(text = contentDescription)
            }
        },
        secondaryActionButtonContent = {
            val contentDescription = stringResource(id = R.string.cd_learn_more_btn)
            TextButton(
                modifier = Modifier
                    .semantics {
                        // This follows the same pairing as the try-again button: cd_learn_more_btn
                        // supplies both the announced description and the visible text.
                        this.contentDescription = contentDescription
                    },
                onClick = onLearnMoreClicked,
            ) {
                Text(text = contentDescription)
            }
        },
        imageWidthRatio = 0.63f,
        imageHeightRatio = 0.33f,
    )
}
