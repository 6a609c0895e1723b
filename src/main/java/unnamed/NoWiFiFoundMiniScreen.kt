/*
 * Shows the onboarding empty state for when no Wi-Fi network is found with a mini diffuser, with a
 * fixed header, body and illustration, a try-again button and a learn-more link.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.daldevio.base.R

@Composable
fun NoWiFiFoundMiniScreen(
    onTryAgainClick: () -> Unit,
    onLearnMoreClick: () -> Unit
) {
    val title = stringResource(OnboardingStrings.select_wifi_empty_state_header)
    val body = stringResource(OnboardingStrings.select_wifi_empty_state_body)
    val button = ButtonConfig(
        text = stringResource(R.string.global_try_again),
        action = onTryAgainClick,
    )
    // The trailing lambda supplies the learn-more link, and the first slot is passed as null.
    TwoCoreVisualsOnboardingScreenTemplate(
        null,
        DrawableIds.ic_diffuser_mini,
        Illustrations.Mini.illustration,
        title,
        body,
        button,
    ) { LearnMoreLinks.Link(action = onLearnMoreClick) }
}
