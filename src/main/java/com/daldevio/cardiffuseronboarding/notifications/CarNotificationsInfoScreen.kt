/*
 * Renders the car onboarding screen that asks the user to allow notifications, and reports
 * analytics for it. CarNotificationsInfoScreen builds a screen-viewed event from the current setup
 * flow, logs the view, and hands the event to descendants through screenViewedEventLocal by way of
 * WithScreenEvent. CarNotificationsInfoContent reads that event back and wires two buttons. The
 * primary button logs a tap, requests the notification permission and, once a result arrives, logs
 * the outcome and continues. The secondary button logs a tap and continues at once. Every
 * analytics event goes through the logEvent callback, which the screen binds to the view model.
 */
package com.daldevio.cardiffuseronboarding.notifications

import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.PermissionPlace
import com.daldevio.base.analytics.PermissionState
import com.daldevio.base.analytics.ScreenEvents.Onboarding
import com.daldevio.base.analytics.getAnalyticsPermissionEvent
import com.daldevio.base.entities.PermissionStatusEnum
import com.daldevio.base.entities.PermissionType
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.onboardingTopBarModifier
import kotlinx.serialization.json.JsonObject
import com.segment.analytics.kotlin.core.utilities.toContent
import unnamed.CarSetupFlowMapper
import com.daldevio.base.R
import unnamed.DiffuserAnalyticsMapper

/**
 * Has no usable default, so reading it outside a WithScreenEvent block throws from this factory;
 * the static local suits a value that is set once per screen.
 */
val screenViewedEventLocal = staticCompositionLocalOf<DefaultScreenViewedEvent> {
    error("No screen viewed event provided")
}

@Composable
fun CarNotificationsInfoScreen(
    onBackClicked: () -> Unit,
    onCloseClicked: () -> Unit,
    onContinue: () -> Unit,
) {
    // remember keeps the first instance fetched from the scope across recompositions instead of
    // looking it up on every pass.
    val vm = remember { CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>() }
    val flow = CarSetupFlowLocal.current
    // The diffuser type and the mapped flow both feed the event, so each recomposition rebuilds
    // the event from the current CarSetupFlowLocal value.
    val analyticsDiffuserType = DiffuserAnalyticsMapper.map(flow.diffuserType)
    val screenViewedEvent = Onboarding.PushNotificationsInfoScreenEvent(
        diffuserSetupVersion = analyticsDiffuserType,
        flow = CarSetupFlowMapper.map(flow),
    )
    // The owner comes from the composition, so view logging follows this screen's lifecycle rather
    // than any earlier one.
    AnalyticsScreenLog(screenEvent = screenViewedEvent, lifecycleOwner = LocalLifecycleOwner.current)

    // The content reads the event from the composition local, so it must stay inside this
    // provider; the button handlers use it as the source of their tap events.
    WithScreenEvent(screenViewedEvent) {
        CarNotificationsInfoContent(
            onCloseClicked = onCloseClicked,
            onBackClicked = onBackClicked,
            onContinue = onContinue,
            logEvent = vm::logEvent
        )
    }
}

@Composable
fun WithScreenEvent(
    screenViewedEvent: DefaultScreenViewedEvent,
    content: @Composable () -> Unit
) {
    // Any composable called inside content, at any depth, resolves screenViewedEventLocal to this
    // value until a nested provider overrides it.
    CompositionLocalProvider(screenViewedEventLocal provides screenViewedEvent) {
        content()
    }
}

/**
 * Callbacks are passed in rather than read from the view model, so this composable depends only on
 * its parameters and the provided screen event.
 */
@Composable
fun CarNotificationsInfoContent(
    onCloseClicked: () -> Unit,
    onBackClicked: () -> Unit,
    onContinue: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {
    // Held across recompositions, so the primary button's click always launches the request
    // through the same permission state.
    val puraPermissionState = rememberPuraPermissionState(permissionType = PermissionType.NOTIFICATION)
    // Read during composition and captured by both click lambdas, so taps are attributed to the
    // screen that was provided when this content was composed.
    val screenViewed = screenViewedEventLocal.current

    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopNavigationBar(
            modifier = Modifier.onboardingTopBarModifier(),
            onCloseClick = onCloseClicked,
            onBackClick = onBackClicked,
        )
        Spacer(
            Modifier.height(PuraTheme.globalDimens.paddingLarge)
        )

        // Top content, image and text
        Column(
            modifier = Modifier.padding(
                horizontal = PuraTheme.globalDimens.paddingLarge
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {

            // Icon
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_notification_hand_on_bell),
                contentDescription = stringResource(R.string.cd_global_icon_suffix),
                modifier = Modifier.size(PuraTheme.globalDimens.mediumIcon),
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))

            // Title
            Text(
                text = stringResource(R.string.notifications_info_title),
                style = PuraTheme.typography.bodyXLarge,
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))

            // Description
            Text(
                text = stringResource(R.string.notifications_info_description),
                style = PuraTheme.typography.body,
            )
        }

        // Center content, notification image
        Column(
            modifier = Modifier
                .weight(weight = 1f, fill = false)
                .fillMaxWidth()
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Image(
                painter = painterResource(id = R.drawable.ic_notifications_info_image),
                contentDescription = stringResource(id = R.string.cd_notification_image),
                modifier = Modifier.fillMaxWidth(0.65f),
                contentScale = ContentScale.Fit,
            )
        }

        // Bottom content, buttons
        val primaryButtonText = stringResource(id = R.string.notifications_info_primary_button)
        val secondaryButtonText = stringResource(id = R.string.notifications_info_secondary_button)
        // Shared by both buttons' semantics blocks.
        val cdSuffix = stringResource(id = R.string.cd_global_button_suffix)

        // The button label and the analytics button text come from the same resolved string, so
        // the tap event reports exactly what the user saw.
        FilledButton(
            onClick = {
                onPrimaryClicked(logEvent, screenViewed, primaryButtonText, puraPermissionState, onContinue)
            },
            modifier = Modifier.semantics {
                primaryButtonSemantics(primaryButtonText, cdSuffix, semantics = this)
            }
        ) {
            ButtonText(text = primaryButtonText)
        }
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
        TextButton(
            onClick = {
                onSecondaryClicked(logEvent, screenViewed, secondaryButtonText, onContinue)
            },
            modifier = Modifier.semantics {
                secondaryButtonSemantics(secondaryButtonText, cdSuffix, semantics = this)
            }
        ) {
            UnderlinedButtonTextNew(secondaryButtonText)
        }
        Spacer(Modifier.height(PuraTheme.globalDimens.padding32))
    }
}

@Preview(showBackground = true)
@Composable
fun NotificationsInfoContentPreview() {
    PuraTheme {
        CarNotificationsInfoContent({}, {}, {}, { })
    }
}

/**
 * Runs only from the permission callback, so continuing waits until the user has answered the
 * request.
 */
private fun onPermissionResult(
    logEvent: (AnalyticsEvent) -> Unit,
    onContinue: () -> Unit,
    it: PermissionStatusEnum,
) {
    logEvent(
        getAnalyticsPermissionEvent(
            permissionType = PermissionType.NOTIFICATION,
            permissionState = PermissionState.getState(
                it == PermissionStatusEnum.GRANTED
            ),
            permissionPlace = PermissionPlace.DEVICE_SETUP
        )
    )
    // Runs whatever the outcome, so a denial still moves the flow forward, after its analytics
    // event has been logged.
    onContinue()
}

private fun SemanticsPropertyReceiver.primaryButtonSemantics(
    primaryButtonText: String,
    cdSuffix: String,
    semantics: SemanticsPropertyReceiver,
) {
    // No-op
}

private fun SemanticsPropertyReceiver.secondaryButtonSemantics(
    secondaryButtonText: String,
    cdSuffix: String,
    semantics: SemanticsPropertyReceiver,
) {
    // No-op
}

private fun onSecondaryClicked(
    logEvent: (AnalyticsEvent) -> Unit,
    screenViewed: DefaultScreenViewedEvent,
    secondaryButtonText: String,
    onContinue: () -> Unit,
) {
    // The safe cast yields null when the key is missing; a value of another type would throw
    // ClassCastException. With null, the tap event carries no custom properties.
    val customProperties = screenViewed.parameters()["custom_properties"] as JsonObject?
    logEvent(
        DefaultButtonTappedEvent(
            source = screenViewed,
            buttonText = secondaryButtonText,
            customProperties = customProperties?.toContent(),
        )
    )
    // Continues straight away and does not request the permission.
    onContinue()
}

private fun onPrimaryClicked(
    logEvent: (AnalyticsEvent) -> Unit,
    screenViewed: DefaultScreenViewedEvent,
    primaryButtonText: String,
    puraPermissionState: PuraPermissionState,
    onContinue: () -> Unit,
) {
    // Same lookup as the secondary handler, so both taps carry identical custom properties from
    // the screen event.
    val customProperties = screenViewed.parameters()["custom_properties"] as JsonObject?
    logEvent(
        DefaultButtonTappedEvent(
            source = screenViewed,
            buttonText = primaryButtonText,
            customProperties = customProperties?.toContent(),
        )
    )
    // The tap is logged before the request is launched, so the button event always comes before
    // the permission-result event in the log.
    puraPermissionState.launchPermissionRequest {
        onPermissionResult(logEvent, onContinue, it)
    }
}
