package com.daldevio.homeonboarding.homesetup.notifications

import androidx.compose.foundation.background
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
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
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
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.designsystem.utility.onboardingTopBarModifier
import com.daldevio.devicesetup.roomprofile.refresh.common.ExitSetupConfirmationWrapper
import com.daldevio.homeonboarding.homesetup.HomeBaseViewModel
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import com.segment.analytics.kotlin.core.utilities.toContent
import kotlinx.serialization.json.JsonObject
import org.koin.androidx.compose.koinViewModel
import unnamed.HomeSetupAnalyticsScreenLog
import com.daldevio.base.R

/**
 * Composable function to display the Notifications Info screen UI.
 *
 * This screen provides information to the user about notifications
 * and prompts them to allow notification permissions.
 *
 * @param onCloseClicked Callback invoked when the close icon in the top bar is clicked.
 * @param onBackClicked Callback invoked when the back icon in the top bar is clicked.
 * @param onContinue Callback invoked when the user continues or skips the permission request.
 * @param logEvent Callback to log an event.
 */
@Composable
fun NotificationsInfoContent(
    onCloseClicked: () -> Unit,
    onBackClicked: () -> Unit,
    onContinue: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit
) {
    val permissionState = rememberPuraPermissionState(permissionType = PermissionType.NOTIFICATION)
    // Reading this local throws unless an ancestor provides it through WithScreenEvent, so this
    // content must be composed inside that wrapper.
    val screenViewEvent = LocalScreenViewedEvent.current

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background)
            .padding(bottom = getNavigationBarHeight())
            .padding(top = getStatusBarHeight()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        TopNavigationBar(
            modifier = Modifier
                .onboardingTopBarModifier(),
            onCloseClick = onCloseClicked,
            onBackClick = onBackClicked,
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

        // Holds the icon, title and description with their own horizontal padding, so the image
        // and buttons below are not indented by it.
        Column(
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Icon for the notifications info screen
            Icon(
                imageVector = ImageVector.vectorResource(R.drawable.ic_notification_hand_on_bell),
                contentDescription = stringResource(R.string.cd_global_icon_suffix),
                modifier = Modifier
                    .size(PuraTheme.globalDimens.mediumIcon)
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

            // Title for the notifications info screen
            Text(
                text = stringResource(R.string.notifications_info_title),
                style = PuraTheme.typography.bodyXLarge,
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            Text(
                text = stringResource(R.string.notifications_info_description),
                style = PuraTheme.typography.body,
            )
        }

        //Add Image
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth()
                .fillMaxSize(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Limited to 65% of the width and scaled with Fit, so the whole image stays visible
            // without cropping.
            Image(
                painter = painterResource(R.drawable.ic_notifications_info_image),
                contentDescription = stringResource(R.string.cd_notification_image),
                modifier = Modifier
                    .fillMaxWidth(0.65f),
                contentScale = ContentScale.Fit,
            )
        }
        // These labels are both the visible button text and the name logged in the tap events, so
        // changing a string also changes what analytics records.
        val primaryButtonText = stringResource(R.string.notifications_info_primary_button)
        val secondaryButtonText =
            stringResource(R.string.notifications_info_secondary_button)
        // Shared by both buttons so their spoken descriptions end the same way.
        val cdSuffix = stringResource(R.string.cd_global_button_suffix)
        // The tap is logged before the permission request is launched, so it is recorded even if
        // the request never returns a result.
        FilledButton(
            modifier = Modifier.semantics {
                // The suffix is appended directly with no separator, so any spacing has to live in
                // the suffix string itself.
                contentDescription = "${primaryButtonText}${cdSuffix}"
            }, onClick = {
                val params = (screenViewEvent.parameters()["custom_properties"] as JsonObject?)
                    ?.toContent()
                val buttonTappedEvent =
                    DefaultButtonTappedEvent(
                        screenViewEvent,
                        primaryButtonText,
                        customProperties = params
                    )
                logEvent(buttonTappedEvent)
                permissionState.launchPermissionRequest { permissionStatus ->
                    val isAccessGranted = permissionStatus == PermissionStatusEnum.GRANTED
                    // Any status other than GRANTED is reported through getState(false), so every
                    // non-granted result shares one analytics state.
                    val permissionEvent = getAnalyticsPermissionEvent(
                        permissionType = PermissionType.NOTIFICATION,
                        permissionState = PermissionState.getState(isAccessGranted),
                        permissionPlace = PermissionPlace.DEVICE_SETUP
                    )
                    logEvent(permissionEvent)
                    // Runs only inside the permission callback, so the flow moves on after the
                    // request resolves, whether or not access was granted.
                    onContinue()
                }
            }
        ) {
            ButtonText(text = primaryButtonText)
        }
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
        // Skipping logs the tap and continues right away; no permission request is made on this
        // path.
        TextButton(
            modifier = Modifier.semantics {
                // This replaces the button's semantic description with label plus suffix, like the
                // primary button above.
                contentDescription = "${secondaryButtonText}${cdSuffix}"
            },
            onClick = {
                val params = (screenViewEvent.parameters()["custom_properties"] as JsonObject?)
                    ?.toContent()
                val buttonTappedEvent =
                    DefaultButtonTappedEvent(
                        screenViewEvent,
                        secondaryButtonText,
                        customProperties = params
                    )
                logEvent(buttonTappedEvent)
                onContinue()
            }) {
            UnderlinedButtonTextNew(
                text = secondaryButtonText,
            )
        }
        // Keeps the secondary button clear of the bottom edge, on top of the navigation bar
        // padding applied to the outer column.
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
    }
}

/**
 * A preview function for the [NotificationsInfoContent] composable, allowing developers to
 * visualize its appearance in the Android Studio design preview pane.
 */
@Preview(showBackground = true)
@Composable
fun NotificationsInfoContentPreview() {
    PuraTheme {
        NotificationsInfoContent(
            onCloseClicked = { },
            onBackClicked = { },
            onContinue = { },
            logEvent = {},
        )
    }
}

/**
 * Composable function for the Notifications Info entry point. It logs the screen view,
 * wraps the content in the exit setup confirmation and provides the screen event
 * to the content.
 *
 * @param onBackClicked Callback invoked when the back icon in the top bar is clicked.
 * @param onExitConfirmed Callback invoked when the user confirms exiting the setup.
 * @param onContinue Callback invoked when the user continues or skips the permission request.
 * @param model The [HomeBaseViewModel] used for logging analytics events.
 */
@Composable
fun NotificationsInfoScreen(
    onBackClicked: () -> Unit,
    onExitConfirmed: () -> Unit,
    onContinue: () -> Unit,
    model: HomeBaseViewModel = koinViewModel(),
) {
    // The home setup flow must be provided by an ancestor; the device type and analytics flow are
    // both read from it.
    val homeSetupFlow = LocalHomeSetupFlow.current

    // The setup source in the screen event comes only from the device type of the current home
    // setup flow.
    val source = homeSetupFlow.toDiffuserSetupVersion()
    val screenViewEvent =
        Onboarding.PushNotificationsInfoScreenEvent(
            diffuserSetupVersion = source,
            flow = homeSetupFlow.toAnalyticsAppFlow()
        )

    // Logs the screen view with the current lifecycle owner, while button and exit events go through the
    // view model's logEvent.
    HomeSetupAnalyticsScreenLog(screenViewEvent)
    // This is the same mapping passed into the screen event, recomputed for the exit confirmation
    // wrapper.
    val flow = homeSetupFlow.toAnalyticsAppFlow()

    ExitSetupConfirmationWrapper(
        onExitConfirmed = { onExitConfirmed() },
        logEvent = model::logEvent,
        model = homeSetupFlow.deviceType,
        flow = flow
    ) { onCloseClicked ->
        WithScreenEvent(screenViewEvent) {
            // Composed inside WithScreenEvent so its button taps are tied to the same event that
            // logged the screen view above.
            NotificationsInfoContent(
                onCloseClicked = onCloseClicked,
                onBackClicked = onBackClicked,
                onContinue = onContinue,
                logEvent = model::logEvent
            )
        }
    }
}

/** Screen viewed event of the current screen; reading it without a provider throws. */
val LocalScreenViewedEvent = staticCompositionLocalOf<DefaultScreenViewedEvent> {
    // There is no sensible default event, so a missing provider fails at the first read instead of
    // logging under the wrong screen.
    throw IllegalStateException("No screen viewed event provided")
}

/** Provides [screenViewedEvent] through [LocalScreenViewedEvent] to [content]. */
@Composable
fun WithScreenEvent(
    screenViewedEvent: DefaultScreenViewedEvent,
    content: @Composable () -> Unit
) {
    // Because LocalScreenViewedEvent is static, providing a different event invalidates the whole
    // content subtree rather than only the places that read it.
    CompositionLocalProvider(
        LocalScreenViewedEvent provides screenViewedEvent,
        content = content
    )
}
