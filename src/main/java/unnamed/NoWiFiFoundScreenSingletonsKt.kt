/*
 * Keeps preview wrappers that render NoWiFiFoundScreen for three diffuser models. Each wrapper
 * passes no-op callbacks and the setup version that matches its model. Each object stores a
 * composable lambda in a field, and its Content function invokes that lambda. A public object also
 * supplies the underlined learn-more label used as filled-button content.
 */
package unnamed

import androidx.compose.runtime.Composable
import com.daldevio.base.R
import com.daldevio.base.analytics.DiffuserSetupVersion

private object Pura4NoWiFiFoundPreview {
    private val pura4PreviewLambda =
        @Composable {
            NoWiFiFoundScreen(
                deviceType = DiffuserModel.PURA_4,
                onTryAgainClick = {},
                onLearnMoreClick = {},
                diffuserSetupVersion = DiffuserSetupVersion.V4_ONBOARDING_V1,
                logEvent = {},
            )
        }

    @Composable
    fun Content() = pura4PreviewLambda()
}

private object PuraPlusNoWiFiFoundPreview {
    private val puraPlusPreviewLambda =
        @Composable {
            NoWiFiFoundScreen(
                deviceType = DiffuserModel.PURA_PLUS,
                onTryAgainClick = {},
                onLearnMoreClick = {},
                diffuserSetupVersion = DiffuserSetupVersion.PLUS_ONBOARDING_V1,
                logEvent = {},
            )
        }

    @Composable
    fun Content() = puraPlusPreviewLambda()
}

private object PuraMiniNoWiFiFoundPreview {
    private var puraMiniPreviewLambda =
        @Composable {
            NoWiFiFoundScreen(
                deviceType = DiffuserModel.PURA_MINI,
                onTryAgainClick = {},
                onLearnMoreClick = {},
                diffuserSetupVersion = DiffuserSetupVersion.MINI_ONBOARDING_V1,
                logEvent = {},
            )
        }

    @Composable
    fun Content() = puraMiniPreviewLambda()
}

object LearnMoreButtonContent {
    /**
     * The lambda's receiver is FilledButtonScope, so it can only run inside a filled button's
     * content scope.
     */
    private val learnMoreLambda: @Composable FilledButtonScope.() -> Unit =
        {
            UnderlinedButtonTextNew(StringResources3.stringResource(R.string.global_learn_more_camelcase))
        }

    @Composable
    fun RenderLearnMoreButton(button: FilledButtonScope) = learnMoreLambda(button)
}
