/*
 * Failure sheet with a retry and a help link. The title is a fixed string and the body is passed
 * in. The primary button only calls onTryAgainClick. The secondary button first hands an
 * INeedHelpTapped event, built on the auto-pair error screen event, to
 * onDeviceSetupHelpLinkOpened, then opens the set-up tips article whose URL comes from the remote
 * feature flags.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.stringResource
import com.daldevio.autodetect.LocalAnalyticsFlow
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.INeedHelpTapped
import com.daldevio.base.analytics.ScreenEvents.AutoPair
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.components.GeneralErrorSheetContent
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails

/**
 * Shown when the scan failed; the body is the failure's own message.
 */
@Composable
fun ErrorSheet(
    messageFromBackend: String,
    onTryAgainClick: () -> Unit,
    onDeviceSetupHelpLinkOpened: (AnalyticsEvent) -> Unit,
) {
    // Read during composition because the button action runs later, outside it, where composition
    // locals cannot be read.
    val uriHandler = LocalUriHandler.current
    // Tied to the analytics flow the enclosing screen provides; it is not remembered, so each
    // recomposition builds a new one.
    val screenEvent = AutoPair.ErrorScreenEvent(LocalAnalyticsFlow.current)
    GeneralErrorSheetContent(
        title = stringResource(R.string.error_something_went_wrong),
        body = messageFromBackend,
        primaryButtonDetails = PrimaryButtonDetails(
            buttonDetails = ButtonDetails(text = stringResource(R.string.global_try_again), action = onTryAgainClick)
        ),
        secondaryButtonDetails = ButtonDetails(text = stringResource(R.string.global_need_help_contact_us), action = {
            onDeviceSetupHelpLinkOpened(INeedHelpTapped(screenEvent))
            uriHandler.openUri(FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.setupTips)
        }),
    )
}
