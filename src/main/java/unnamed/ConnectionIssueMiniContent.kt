/*
 * Builds a connection-problem screen by filling OneCoreVisualOnboardingScreenTemplate with several
 * parts. It supplies a warning illustration, the given header and body text, a filled "try again"
 * button and a text "learn more" button. Each button's spoken label comes from a separate
 * accessibility string, not from its visible text. All three callbacks and both texts pass
 * straight through from the caller.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.base.R
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

@Composable
fun ConnectionIssueMiniContent(
    issueHeaderText: String,
    issueBodyText: String,
    onLearnMoreClicked: () -> Unit,
    onTryAgainClicked: () -> Unit,
    onBackButtonClicked: () -> Unit
) {
    // The image ratios 0.63 and 0.33 are passed to the template as they are.
    OneCoreVisualOnboardingScreenTemplate(
        onBackButtonClicked = onBackButtonClicked,
        illustrationContent = {
            Image(painter = painterResource(R.drawable.ic_status_warning), contentDescription = null)
        },
        headerText = issueHeaderText,
        bodyText = issueBodyText,
        primaryActionButtonContent = {
            val tryAgainText =
                stringResource(R.string.cd_try_again_btn)
            FilledButton(
                modifier =
                    Modifier.semantics {
                        // Screen readers announce this string in place of the button's visible
                        // text.
                        contentDescription = tryAgainText
                    },
                onClick = onTryAgainClicked
            ) { Text(text = stringResource(id = R.string.common_try_again_btn)) }
        },
        secondaryActionButtonContent = {
            val learnMoreText = stringResource(R.string.cd_learn_more_btn)
            TextButton(
                modifier =
                    Modifier.semantics {
                        // Same pattern as the try-again button: a separate accessibility string
                        // labels the learn-more button.
                        contentDescription = learnMoreText
                    },
                onClick = onLearnMoreClicked
            ) { Text(text = stringResource(id = R.string.common_learn_more_btn)) }
        },
        imageWidthRatio = 0.63f,
        imageHeightRatio = 0.33f
    )
}
