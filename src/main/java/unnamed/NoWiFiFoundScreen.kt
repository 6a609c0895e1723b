/*
 * Shows a diffuser setup screen for when no WiFi network was found, choosing a layout by device
 * model. NoWiFiFoundScreen builds one screen event through AnalyticsScreen, which also passes it
 * to AnalyticsScreenLog. It then wraps the try-again and learn-more callbacks so each tap logs an
 * event tied to that screen event before the caller's handler runs.
 */
package unnamed

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.NoWifiFoundScreenEvent
import com.daldevio.base.analytics.ScreenEvent
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow

// Builds the screen event for the current setup flow and logs it against the lifecycle owner.
@Composable
fun AnalyticsScreen(version: DiffuserSetupVersion): NoWifiFoundScreenEvent =
    NoWifiFoundScreenEvent(
        flow = LocalHomeSetupFlow.current.toAnalyticsFlow(),
        version = version
    ).also { event ->
        AnalyticsScreenLog(event = event, lifecycleOwner = LocalLifecycleOwner.current)
    }

/**
 * A text button with square corners (0 percent rounding) and its own accessibility description, so
 * screen readers get that string rather than only the visible label.
 */
@Composable
fun NoWiFiFoundLearnMoreButton(onLearnMoreClick: () -> Unit) {
    val bottomPadding = dimensionResource(R.dimen.padding_small)
    // Resolved here because stringResource is composable and cannot be called inside the
    // non-composable semantics lambda.
    val learnMoreDescription = stringResource(R.string.cd_learn_more_btn)
    TextButton(
        onClick = onLearnMoreClick,
        modifier = Modifier
            .padding(bottom = bottomPadding)
            .semantics { contentDescription = learnMoreDescription },
        shape = RoundedCornerShape(0),
        content = {
            Text(
                text = getString(R.string.label_learn_more),
                style = PuraTextStyles.SubtitleSemiBold,
                color = PuraColors.SecondaryTintBlack700
            )
        }
    )
}

@Composable
fun NoWiFiFoundScreen(
    deviceType: DiffuserModel,
    onTryAgainClick: () -> Unit,
    onLearnMoreClick: () -> Unit,
    diffuserSetupVersion: DiffuserSetupVersion,
    logEvent: (ScreenEvent) -> Unit
) {
    // Runs on each recomposition, building the event from the current setup flow and the given
    // version.
    val event = AnalyticsScreen(diffuserSetupVersion)

    // Logs first, so the event is sent before the caller's handler runs.
    val onTryAgain = {
        logEvent(
            TryAgainTapped(
                screenEvent = event,
                newDiffuserSetup = diffuserSetupVersion.serializedName
            )
        )
        onTryAgainClick()
    }

    // Uses the same order and payload as onTryAgain: the screen event plus the version's
    // serialized name.
    val onLearnMore = {
        logEvent(
            LearnMoreTapped(
                screenEvent = event,
                newDiffuserSetup = diffuserSetupVersion.serializedName
            )
        )
        onLearnMoreClick()
    }

    // Two models get dedicated screens. The third passes a version-specific front image, and every
    // other model uses DiffuserFrontScreen's default image.
    when (deviceType) {
        DiffuserModel.PURA_PLUS -> NoWiFiFoundPuraPlusScreen(
            onTryAgainClick = onTryAgain,
            onLearnMoreClick = onLearnMore
        )
        DiffuserModel.PURA_MINI -> NoWiFiFoundMiniScreen(
            onTryAgainClick = onTryAgain,
            onLearnMoreClick = onLearnMore
        )
        DiffuserModel.PURA_3 -> DiffuserFrontScreen(
            onTryAgainClick = onTryAgain,
            onLearnMoreClick = onLearnMore,
            imageRes = R.drawable.ic_diffuser_front_v3
        )
        else -> DiffuserFrontScreen(
            onTryAgainClick = onTryAgain,
            onLearnMoreClick = onLearnMore
        )
    }
}
