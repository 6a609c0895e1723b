/*
 * Builds the error sheet for a scan that found no diffuser. The primary button calls the caller's
 * retry callback directly. The secondary button runs three steps in order: it reports that a sheet
 * click started, hands an INeedHelpTapped event for this screen to the caller, and then opens the
 * set-up tips URL taken from the remote feature flags.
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
 * Shown when a scan ended without finding a diffuser to set up: try again, or open the set-up
 * tips (logged as a help tap).
 */
@Composable
fun NoDiffusersFoundSheet(
    onTryAgainClick: () -> Unit,
    onDeviceSetupHelpLinkOpened: (AnalyticsEvent) -> Unit,
    onSheetClickStarted: () -> Unit,
) {
    val uriHandler = LocalUriHandler.current
    // The screen event is rebuilt on each recomposition from the analytics flow provided by the
    // composition, so the help event belongs to whichever flow encloses this sheet.
    val screenEvent = AutoPair.NoDiffusersFoundScreenEvent(LocalAnalyticsFlow.current)
    GeneralErrorSheetContent(
        title = stringResource(R.string.no_diffusers_found),
        body = stringResource(R.string.no_diffusers_found_body),
        primaryButtonDetails = PrimaryButtonDetails(
            buttonDetails = ButtonDetails(text = stringResource(R.string.global_try_again), action = onTryAgainClick)
        ),
        secondaryButtonDetails = ButtonDetails(text = stringResource(R.string.global_need_help_contact_us), action = {
            onSheetClickStarted()
            onDeviceSetupHelpLinkOpened(INeedHelpTapped(screenEvent))
            uriHandler.openUri(FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.setupTips)
        }),
    )
}
