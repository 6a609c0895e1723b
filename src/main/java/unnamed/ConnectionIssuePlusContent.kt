/*
 * Draws a connection-error screen by filling the slots of the onboarding template. The slots hold
 * a fixed error illustration, the header and body text passed in, a filled "try again" primary
 * button and a text "learn more" secondary button. The screen keeps no state of its own. Each of
 * the three click callbacks goes straight to its button or to the template's back handling, so the
 * caller handles every outcome. Button labels and spoken descriptions are read from string
 * resources at composition.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.R
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme

@Composable
fun ConnectionIssuePlusContent(
    issueHeaderText: String,
    issueBodyText: String,
    onLearnMoreClicked: () -> Unit,
    onTryAgainClicked: () -> Unit,
    onBackButtonClicked: () -> Unit
) {
    // The illustration slot shows a static error image here.
    OneCoreVisualOnboardingScreenTemplate(
        onBackButtonClicked = onBackButtonClicked,
        illustrationContent = {
            Image(
                painter = painterResource(id = R.drawable.ic_diffuser_error),
                contentDescription = "diffuser",
                modifier = Modifier
            )
        },
        headerText = issueHeaderText,
        bodyText = issueBodyText,
        primaryActionButtonContent = {
            val cdTryAgain = stringResource(R.string.cd_try_again_btn)
            FilledButton(
                onClick = onTryAgainClicked,
                modifier = Modifier.semantics(mergeDescendants = false) {
                    // The spoken label comes from its own resource, separate from the visible
                    // text. With mergeDescendants set to false, this node does not merge its child
                    // Text's semantics into its own.
                    contentDescription = cdTryAgain
                }
            ) {
                Text(text = stringResource(R.string.try_again), style = PuraTheme.typography.button)
            }
        },
        secondaryActionButtonContent = {
            val cdLearnMore = stringResource(R.string.cd_learn_more_btn)
            TextButton(
                onClick = onLearnMoreClicked,
                modifier = Modifier.semantics(mergeDescendants = false) {
                    contentDescription = cdLearnMore
                }
            ) {
                // This uses the same pattern as the primary button, with separate resources for
                // the visible label and the accessibility description.
                Text(text = stringResource(R.string.learn_more), style = PuraTheme.typography.button)
            }
        },
        imageWidthRatio = 0.63f,
        imageHeightRatio = 0.33f
    )
}
