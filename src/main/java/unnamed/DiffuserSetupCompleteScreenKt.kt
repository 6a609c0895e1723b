/*
 * Shows the screen at the end of diffuser setup and records it for analytics. The current setup
 * flow is turned into a screen event, which is logged as a screen view and, inside a
 * LaunchedEffect, as an onboarding-done event through the view model. The flow's device model then
 * picks which completion layout gets the shared done callback.
 */
package unnamed

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupCompleteScreenEvent
import com.daldevio.base.analytics.OnboardingDone
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion

@Composable
fun DiffuserSetupCompleteScreen(
    deviceId: String,
    onDoneClick: () -> Unit,
    viewModel: DeviceUprightViewModel = viewModel()
) {
    val setupFlow = LocalSetupFlow.current
    val event = DiffuserSetupCompleteScreenEvent(
        diffuserSetupFlow = setupFlow.toAnalyticsFlow(),
        diffuserSetupVersion = setupFlow.toSetupVersion()
    )
    AnalyticsScreenLog(event, LocalLifecycleOwner.current)
    // Keyed on deviceId, so the onboarding-done event is sent once when the screen enters
    // composition and again only if deviceId changes, not on every recomposition.
    LaunchedEffect(deviceId) {
        val analyticsType: DiffuserAnalyticsType =
            DiffuserAnalyticsTypes.fromSetupVersion(event.diffuserSetupVersion)
        // Only the device id and analytics type are known here; the other three fields are left
        // null.
        val diffuserData = DiffuserData(deviceId, analyticsType, null, null, null)
        viewModel.logAnalyticsEvent(OnboardingDone(event, diffuserData))
    }
    // Remembered so each layout gets the same callback instance until event or onDoneClick stops
    // comparing equal.
    val flow = remember(event, onDoneClick) {
        { event.onDone(onDoneClick) }
    }
    when(setupFlow.deviceModel) {
        DiffuserModel.PURA_MINI -> DiffuserSetupCompleteMiniScreen(flow)
        DiffuserModel.PURA_PLUS -> DiffuserSetupCompletePlusScreen(flow)
        // This model reuses the wall layout but passes its own front drawable; any model not
        // matched above falls back to the wall layout's default image.
        DiffuserModel.PURA_3 -> DiffuserSetupCompleteWallScreen(flow, DrawableIds.ic_diffuser_front_v3)
        else -> DiffuserSetupCompleteWallScreen(flow)
    }
}

private fun DiffuserSetupCompleteScreenEvent.onDone(onDoneClick: () -> Unit) {
    when (diffuserSetupVersion) {
        null -> onDoneClick()
        else -> onDoneClick()
    }
}
