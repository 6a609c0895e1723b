/*
 * Shows the last screen of car diffuser onboarding and runs the hand-off steps when it appears. On
 * first composition it stores the current BLE connection flag in the view model's diffuser
 * details. It then asks the view model to trigger a notification if connected, and moves the BLE
 * manager into a scope keyed by the colon-free MAC address. A lifecycle observer logs an
 * onboarding-done analytics event, and the finish button logs a tap event before calling the
 * caller's callback. All of these work on one view model taken from
 * CarOnboardingVMScopeManager.vmScope.
 */
package com.daldevio.cardiffuseronboarding.diffusersetupcomplete.car.refresh

import android.content.Context
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DiffuserAnalyticsType
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.OnboardingDone
import com.daldevio.base.analytics.ScreenEvents.CarOnboarding
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.getEnglishString
import com.daldevio.baseui.utility.HapticFeedbackOnLoad
import com.daldevio.baseui.utility.removeColons
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffuseronboarding.CarSetupFlow
import com.daldevio.cardiffuseronboarding.CarSetupFlowLocal
import com.daldevio.cardiffuseronboarding.DiffuserOnboardingCarViewModel
import com.daldevio.cardiffuseronboarding.utility.CarOnboardingVMScopeManager
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.base.R
import unnamed.DiffuserAnalyticsMapper
import unnamed.CarSetupFlowMapper

@Composable
fun CarDiffuserSetupCompleteScreen(onFinishClicked: () -> Unit) {
    // remember has no keys, so the scope lookup runs once when the screen enters composition, and
    // every recomposition reuses the same view model.
    val diffuserSetupViewModel = remember {
        CarOnboardingVMScopeManager.vmScope.get<DiffuserOnboardingCarViewModel>()
    }
    val flow: CarSetupFlow = CarSetupFlowLocal.current
    // Rebuilt on every recomposition from the current flow. The cast throws ClassCastException if
    // the mapper returns any other setup version for this diffuser type.
    val screen = CarOnboarding.SetupCompleteScreen(
        CarSetupFlowMapper.map(flow),
        DiffuserAnalyticsMapper.map(flow.diffuserType) as DiffuserSetupVersion.CarDiffuserSetup,
    )
    AnalyticsScreenLog(screen, LocalLifecycleOwner.current)
    HapticFeedbackOnLoad()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current

    // Keyed on Unit, so the block runs once per entry into composition and recomposition does not
    // restart it. The steps run in order: the details are updated first, then the notification,
    // then the scope transfer.
    LaunchedEffect(Unit) {
        // Store the current BLE connection state in the diffuser details
        diffuserSetupViewModel.updateDiffuserDetailsDataNew { data: DiffuserDetailsData ->
            data.copy(isConnected = diffuserSetupViewModel.isConnectedToBLEDevice())
        }
        diffuserSetupViewModel.tryTriggerMediatorNotificationIfConnected()
        // The MAC address has its colons stripped, the same form logOnboardingDone sends to
        // analytics.
        diffuserSetupViewModel.transferBleManagerFromOnboardingScopeToDiffuserIdScope(
            diffuserSetupViewModel.diffuserMACAddress.removeColons(),
        )
    }

    // Keyed on lifecycleOwner. If the owner changes, onDispose removes the old observer and a new
    // one is added for the new owner.
    DisposableEffect(lifecycleOwner) {
        observeLifecycle(lifecycleOwner, diffuserSetupViewModel, screen)
    }

    // The lambda captures screen and context, so the tap event names the same screen object that
    // is passed to AnalyticsScreenLog.
    SetupCompleteContent(
        onFinishClicked = { onFinishTapped(diffuserSetupViewModel, screen, context, onFinishClicked) },
        model = flow.diffuserType,
    )
}

@Composable
@Suppress("LongMethod")
internal fun SetupCompleteContent(onFinishClicked: () -> Unit, model: DiffuserModel) {
    // The background image fills the Box under the Column. Crop scales it to cover the whole area
    // and keeps its aspect ratio, cutting off what overflows.
    Box(modifier = Modifier.fillMaxSize()) {
        Image(
            painter = painterResource(R.drawable.ic_setup_complete_background),
            contentDescription = stringResource(R.string.cd_global_bg_image),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
        )
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // weight(1f, fill = false) lets the image use the height left after the title, button
            // and spacers are measured, without forcing it to fill that space. fillMaxWidth(0.5f)
            // caps its width at half the screen.
            ImagePartColumn(
                model,
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(0.5f)
                    .padding(bottom = PuraTheme.globalDimens.paddingLarge)
                    .weight(1f, fill = false),
            )
            Text(
                text = stringResource(R.string.car_diffuser_setup_complete_screen_title),
                style = PuraTheme.typography.body,
            )
            Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
            FilledButton(
                onClick = onFinishClicked,
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                    .fillMaxWidth()
                    .shadow(
                        elevation = PuraTheme.globalDimens.elevation2,
                        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal),
                    ),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                enabled = true,
            ) {
                Text(text = stringResource(R.string.global_finish))
            }
            // The bottom spacer adds the navigation bar height, so the button sits above the
            // system navigation bar.
            Spacer(Modifier.height(PuraTheme.globalDimens.padding40 + getNavigationBarHeight()))
        }
    }
}

@Composable
private fun ImagePartColumn(model: DiffuserModel, modifier: Modifier = Modifier) {
    val data = DiffuserSetupCompleteCarData.DiffuserSetupFinalCompleteCarData(model)
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // imageComponent is a composable, which is invoked here inside the column.
        data.imageComponent()
    }
}

/**
 * Previews render the content alone with a no-op click, one for each car model, without the view
 * model or the effects.
 */
@Composable
@Preview
fun SetupCompleteContentPreviewCarV1() {
    PuraTheme {
        SetupCompleteContent(onFinishClicked = {}, model = DiffuserModel.PURA_CAR)
    }
}

@Composable
@Preview
fun SetupCompleteContentPreviewCarPro() {
    PuraTheme {
        SetupCompleteContent(onFinishClicked = {}, model = DiffuserModel.PURA_CAR_PRO)
    }
}

private fun DisposableEffectScope.observeLifecycle(
    lifecycleOwner: LifecycleOwner,
    model: DiffuserOnboardingCarViewModel,
    screen: CarOnboarding.SetupCompleteScreen,
): DisposableEffectResult {
    // When a LifecycleEventObserver is added, it receives catch-up events up to the owner's
    // current state. So ON_CREATE reaches it even if the owner is already resumed, and it fires
    // again each time the observer is re-added for a new owner.
    val observer = LifecycleEventObserver { owner, event ->
        logOnboardingDone(model, screen, owner, event)
    }
    lifecycleOwner.lifecycle.addObserver(observer)
    return onDispose {
        lifecycleOwner.lifecycle.removeObserver(observer)
    }
}

private fun logOnboardingDone(
    model: DiffuserOnboardingCarViewModel,
    screen: CarOnboarding.SetupCompleteScreen,
    lifecycleOwner: LifecycleOwner,
    event: Lifecycle.Event,
) {
    // Only ON_CREATE logs. Every other lifecycle event is ignored.
    if (event == Lifecycle.Event.ON_CREATE) {
        // Reads the current snapshot of the details. The model type is mapped to its analytics
        // type, and hw and fw are passed through unchanged.
        val value = model.diffuserDetailsData.value
        val macAddress = model.diffuserMACAddress.removeColons()
        val type: DiffuserAnalyticsType = DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(value.diffuserModel)
        val diffuserName = model.diffuserName
        val hw = value.hw
        val fw = value.fw
        val data = DiffuserData(macAddress, type, hw, fw, diffuserName)
        model.logEvent(OnboardingDone(screen, data))
    }
}

private fun onFinishTapped(
    model: DiffuserOnboardingCarViewModel,
    screen: CarOnboarding.SetupCompleteScreen,
    context: Context,
    onFinishClicked: () -> Unit,
) {
    // The tap event is logged before the caller's callback runs, so it is recorded whatever the
    // callback then does.
    model.logEvent(DefaultButtonTappedEvent(screen, context.getEnglishString(R.string.global_finish)))
    onFinishClicked()
}
