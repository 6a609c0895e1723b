package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics

/**
 * Shows a warning illustration with try-again as the primary action and learn-more as the
 * secondary action. Back navigation is passed straight to the template.
 */
@Composable
fun ConnectionIssueMiniContent(
    issueHeaderText: String,
    issueBodyText: String,
    onLearnMoreClicked: () -> Unit,
    onTryAgainClicked: () -> Unit,
    onBackButtonClicked: () -> Unit
) {
    OneCoreVisualOnboardingScreenTemplate(
        onBackButtonClicked = onBackButtonClicked,
        illustrationContent = {
            OneCoreIllustrationType.OneCoreWarning.value
        },
        headerText = issueHeaderText,
        bodyText = issueBodyText,
        primaryActionButtonContent = {
            val tryAgainText =
                stringResource(StringResourceIds.cd_try_again_btn)
            OneCoreFilledButton(
                modifier =
                    Modifier.semantics {
                        // Screen readers announce this description instead of the visible button
                        // label, which comes from a separate string resource.
                        contentDescription = tryAgainText
                    },
                onButtonClicked = onTryAgainClicked
            ) { Text(text = stringResource(id = Res.string.common_try_again_btn)) }
        },
        secondaryActionButtonContent = {
            val learnMoreText = stringResource(StringResourceIds.cd_learn_more_btn)
            OneCoreTextButton(
                modifier =
                    Modifier.semantics {
                        contentDescription = learnMoreText
                    },
                onButtonClicked = onLearnMoreClicked
            ) { Text(text = stringResource(id = Res.string.common_learn_more_btn)) }
        },
        imageWidthRatio = 0.63f,
        imageHeightRatio = 0.33f
    )
}
