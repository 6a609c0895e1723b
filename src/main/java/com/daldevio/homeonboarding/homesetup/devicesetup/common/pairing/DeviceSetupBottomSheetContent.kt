/*
 * Renders the body of the device setup bottom sheet for the given sheet type. DIFFUSER_SETUP_TIPS
 * shows the setup tips screen, and every other type, DIFFERENT_DIFFUSER_MODEL_DETECTED included,
 * shows the help article in an in-app web view. The two views switch to each other through
 * showBottomSheet: the help center action on the tips screen opens READ_SUPPORT_ARTICLE, and
 * closing the article returns to DIFFUSER_SETUP_TIPS. The tips branch also logs a screen event
 * when it enters composition.
 */
package com.daldevio.homeonboarding.homesetup.devicesetup.common.pairing

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.stringResource

import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.ConnectToPuraSetupTipsScreenEvent
import com.daldevio.base.analytics.ScreenEvents.ScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow

import com.daldevio.homeonboarding.R
import unnamed.DeviceSetupTipsScreen

@Composable
fun DeviceSetupBottomSheetContent(currentBottomSheetType: DeviceSetupBottomSheetType,
                                  deviceType: DiffuserModel,
                                  onCloseClicked: () -> Unit,
                                  showBottomSheet: (DeviceSetupBottomSheetType?) -> Unit,
                                  analyticsSetupFlow: AnalyticsAppFlow,
                                  logScreenEvent: (ScreenEvent) -> Unit){
    when (currentBottomSheetType) {
        DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS -> {
            // Lets the effect below call the latest logScreenEvent lambda without restarting when
            // the caller passes a new one.
            val updatedLogScreenEvent by rememberUpdatedState(logScreenEvent)
            // The same event is both logged and handed to the tips screen. Its setup version comes
            // from the LocalHomeSetupFlow composition local.
            val screenEvent = ConnectToPuraSetupTipsScreenEvent(
                flow = analyticsSetupFlow,
                diffuserSetupVersion = LocalHomeSetupFlow.current.toDiffuserSetupVersion()
            )
            // Keyed on Unit, so the event is logged once while this branch stays composed.
            // Switching to the article and back re-enters the branch and logs again.
            LaunchedEffect(Unit) {
                updatedLogScreenEvent(screenEvent)
            }

            DeviceSetupTipsScreen(
                diffuserModel = deviceType,
                onCloseClicked = onCloseClicked,
                onHelpCenterClicked = { showBottomSheet(
                    DeviceSetupBottomSheetType.READ_SUPPORT_ARTICLE) },
                screenEvent = screenEvent,
            )
        }
        else -> {
            // The URL comes from remote feature flags and not from deviceType, so every diffuser
            // model gets the same article.
            InAppWebView(
                urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.diffusers.home.setupTips,
                onCloseButtonClicked = { showBottomSheet(DeviceSetupBottomSheetType.DIFFUSER_SETUP_TIPS)},
                topBarTitle = stringResource(R.string.device_setup_support_article_view_title)
            )
        }
    }
}
