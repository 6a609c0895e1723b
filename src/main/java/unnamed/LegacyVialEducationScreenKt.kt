/*
 * Shows a full-screen education screen for legacy vials, with a bottom sheet that opens a help
 * article in an in-app web view. One analytics event, built from the current home-setup flow, is
 * logged for the screen and attached to each button tap dispatched to the view model. The "learn
 * more" button records its tap and then opens the sheet. While the sheet is open, system back
 * closes it instead of leaving the screen. The primary button records its tap and then calls
 * onContinueClick.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetLayout
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlinx.coroutines.launch
import com.daldevio.base.R
import com.daldevio.base.analytics.LearnMoreTapped
import com.daldevio.base.analytics.LegacyVialsEducationScreenEvent
import com.daldevio.base.analytics.SoundsGoodTapped
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.homeonboarding.homesetup.HomeSetupStateHolder
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

@OptIn(ExperimentalMaterialApi::class)
@Composable
fun LegacyVialEducationScreen(
  onBackButtonClick: () -> Unit,
  onContinueClick: () -> Unit,
  viewModel: DeviceUprightViewModel = viewModel(),
) {
  // The setup flow is read during composition. The same analyticsEvent instance is then shared by
  // the screen log and both tap events, so they all report the same flow and version.
  val setupFlow = HomeSetupStateHolder.getState().current
  val analyticsEvent = LegacyVialsEducationScreenEvent(
    setupFlow = setupFlow.toAnalyticsFlow(),
    setupVersion = setupFlow.toSetupVersion(),
  )
  AnalyticsScreenLog(analyticsEvent, LocalLifecycleOwner.current)
  // Both button actions run through this wrapper instead of being invoked directly.
  val clickThrottle = rememberClickDebouncer()
  val articleSheetState = rememberModalBottomSheetState(
    initialValue = ModalBottomSheetValue.Hidden,
    // Skip the half-expanded state and open the sheet fully
    skipHalfExpanded = true,
  )
  val coroutineScope = rememberCoroutineScope()
  // The dispatch and show() run in order in one launched coroutine, so the tap is recorded before
  // the sheet's show animation starts.
  val onLearnMoreClick: () -> Unit = {
    coroutineScope.launch {
      viewModel.dispatch(LearnMoreTapped(analyticsEvent))
      articleSheetState.show()
    }
  }
  // hide() is a suspend call, so it needs a coroutine. This lambda is shared by the web view's
  // close button and the back handler.
  val onHideSheet: () -> Unit = {
    coroutineScope.launch {
      articleSheetState.hide()
    }
  }
  // When the sheet is visible, back only hides it and the screen stays. When it is hidden, back
  // goes to onBackButtonClick.
  val sheetBackHandler: () -> Unit = {
    if (articleSheetState.isVisible) {
      onHideSheet()
    } else {
      onBackButtonClick()
    }
  }
  BackHandler(onBack = sheetBackHandler)
  ModalBottomSheetLayout(
    sheetContent = {
      InAppWebView(
        articleUrl = FeatureFlags.Remote.categorizedHelpArticleUrls.education.educationLegacyVial,
        onCloseClick = onHideSheet,
        userAgent = "SampleAndroidApp/v2/3.11.9 (0)",
      )
    },
    sheetState = articleSheetState,
  ) {
    // The image fills the Box underneath, and the Column is drawn on top of it. The navigation bar
    // sits at the top, and the info section is pinned to the bottom center.
    Box(
      modifier = Modifier
        .fillMaxSize()
        .background(color = colorResource(ColorIds.legacy_vial_education_screen_bg)),
      contentAlignment = Alignment.Center,
    ) {
      Image(
        painter = painterResource(id = DrawableIds.education_legacy_scent),
        contentDescription = stringResource(
          id = R.string.education_legacy_vial_message,
        ),
        modifier = Modifier.fillMaxSize(),
        alignment = Alignment.Center,
        contentScale = ContentScale.Fit,
      )
      Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
      ) {
        TopNavigationBar(onBackClick = onBackButtonClick)
        Box(
          modifier = Modifier.fillMaxSize(),
          contentAlignment = Alignment.BottomCenter,
        ) {
          EducationScreenInfoSection(
            titleResId = R.string.education_legacy_vial_title,
            messageResId = R.string.education_legacy_vial_message,
            primaryButtonTextResId = R.string.global_sounds_good,
            secondaryButtonTextResId = R.string.education_legacy_vial_underline_button,
            onPrimaryButtonClick = {
              clickThrottle {
                // The tap event is dispatched before onContinueClick is called.
                viewModel.dispatch(SoundsGoodTapped(analyticsEvent))
                onContinueClick()
              }
            },
            onSecondaryButtonClick = {
              clickThrottle {
                // Opening the sheet goes through onLearnMoreClick, which records the
                // LearnMoreTapped event first.
                onLearnMoreClick()
              }
            },
          )
        }
      }
    }
  }
}
