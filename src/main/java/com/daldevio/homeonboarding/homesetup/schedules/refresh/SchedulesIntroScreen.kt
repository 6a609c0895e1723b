/*
 * Shows the onboarding step that introduces scent schedules: a header, a diffuser picture chosen
 * from the setup flow's device type, and buttons to continue or be reminded later.
 * SchedulesIntroScreen wraps the caller's continue and remind-later callbacks so each first logs
 * an analytics event through HomeBaseViewModel, and it logs the screen view itself. It also tracks
 * whether the screen has resumed and only then lets system back act, closing the exit-setup bottom
 * sheet before navigating back. The top bar's close button opens that sheet. SchedulesIntroContent
 * is the stateless layout, and the previews render it directly.
 */
package com.daldevio.homeonboarding.homesetup.schedules.refresh

import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.viewmodel.compose.viewModel
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.RemindMeLaterTapped
import com.daldevio.base.analytics.CreateScentScheduleScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.diffusername.getShadowScaleFactor
import com.daldevio.designsystem.components.diffusername.getShadowShapeRatio
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.designsystem.utility.onboardingTopBarModifier
import com.daldevio.devicesetup.utility.drawEllipticalShadow
import com.daldevio.homeonboarding.homesetup.HomeBaseViewModel
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.common.ExitSetupSheet
import kotlinx.coroutines.launch
import com.daldevio.homeonboarding.R
import unnamed.DiffuserModelPreviewProvider
import unnamed.WifiConfigurationHeader
import androidx.activity.compose.BackHandler
import androidx.compose.ui.platform.LocalLifecycleOwner

@Composable
fun SchedulesIntroScreen(
    onContinueClick: () -> Unit,
    onRemindLater: () -> Unit,
    onBackClick: () -> Unit,
    onExitSetupConfirmed: () -> Unit,
    model: HomeBaseViewModel = viewModel(),
) {
    // The flow from the composition local drives both the analytics setup version and the device
    // type that picks the picture.
    val flow = LocalHomeSetupFlow.current
    // The event is rebuilt on every recomposition, and the remember calls below are keyed on it.
    // Whether the wrapped lambdas are reused therefore depends on this object's equality with the
    // previous one.
    val screenLog = CreateScentScheduleScreenEvent(
        diffuserSetupVersion = flow.toDiffuserSetupVersion(),
        flow = flow.toAnalyticsAppFlow(),
    )
    // Shadows the parameter. Inside the block, onContinueClick still means the parameter, because
    // a local val is not in scope within its own initializer.
    val onContinueClick = remember(model, screenLog, onContinueClick) {
        {
            // The event is logged before the caller's callback runs, so it is recorded before any
            // navigation that callback triggers.
            model.logEvent(
                ContinueTapped(
                    source = screenLog,
                    variant = screenLog.diffuserSetupVersion.serializedName,
                )
            )
            onContinueClick.invoke()
        }
    }
    val onRemindLater = remember(model, screenLog, onRemindLater) {
        {
            model.logEvent(
                RemindMeLaterTapped(
                    source = screenLog,
                    variant = screenLog.diffuserSetupVersion.serializedName,
                )
            )
            onRemindLater.invoke()
        }
    }
    // Not remembered and not logged, so a new lambda is made on each recomposition. Back presses
    // send no analytics event.
    val onBackClick = { onBackClick.invoke() }

    // The screen-view event is tied to the same lifecycle owner that the resume tracking below
    // observes.
    AnalyticsScreenLog(
        screenEvent = screenLog,
        lifecycleOwner = LocalLifecycleOwner.current,
    )

    // Starts false and only ever becomes true. Every event other than ON_RESUME is ignored, so
    // pausing the screen later does not reset it.
    val isScreenResumed = remember { mutableStateOf(false) }
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the lifecycle owner. If the owner changes, the old observer is removed and a new
    // one is registered.
    DisposableEffect(lifecycleOwner) {
        // A newly added androidx Lifecycle observer is sent the events that catch it up to the
        // current state. If the owner is already resumed, ON_RESUME arrives at once and sets the
        // flag.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_RESUME -> isScreenResumed.value = true
                else -> {}
            }
        }

        lifecycleOwner.lifecycle.addObserver(observer)

        // Removing the observer when the effect leaves composition stops the lifecycle from
        // holding this lambda and its captured state.
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    val scope = rememberCoroutineScope()
    // The sheet starts hidden. skipHalfExpanded asks that showing it go straight to Expanded with
    // no half-open stop.
    val modalBottomSheetState = rememberModalBottomSheetStateWrapper(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true,
    )
    // hide and show suspend while the sheet animates, so they run in a scope that is cancelled
    // when this screen leaves composition.
    val hideBottomSheet: () -> Unit = {
        scope.launch { modalBottomSheetState.hide() }
    }
    val showBottomSheet: () -> Unit = {
        scope.launch { modalBottomSheetState.show() }
    }
    // Back only acts once the screen has resumed; an open sheet is closed first
    BackHandler {
        // Before the first resume, the handler is still enabled and consumes back presses without
        // doing anything. This avoids acting on a back press during the entry transition.
        if (isScreenResumed.value) {
            if (modalBottomSheetState.isVisible()) {
                hideBottomSheet.invoke()
            } else onBackClick.invoke()
        }
    }

    // Sheet content is composed only while the sheet is visible or moving toward an open state.
    // While the sheet is fully hidden, ExitSetupSheet is not composed at all.
    ModalBottomSheetLayout(
        sheetContent = {
            if (modalBottomSheetState.isVisible() ||
                modalBottomSheetState.targetValue == ModalBottomSheetValue.Expanded ||
                modalBottomSheetState.targetValue == ModalBottomSheetValue.HalfExpanded
            ) {
                // Confirming exit calls the caller's callback directly, with no analytics event.
                // The other action only hides the sheet and stays on this screen.
                ExitSetupSheet(
                    onExitSetupClicked = onExitSetupConfirmed,
                    onContinueWiFiSetupClicked = hideBottomSheet
                )
            }
        },
        sheetState = modalBottomSheetState,
        sheetGesturesEnabled = true,
    ) {
        Column {

            // Close in the top bar opens the exit sheet instead of leaving setup. Back goes
            // through onBackClick.
            SchedulesIntroContent(
                model = flow.deviceType,
                onContinueClick = onContinueClick,
                onBackClick = onBackClick,
                onCloseClick = showBottomSheet,
                onRemindLater = onRemindLater,
            )
        }
    }
}

/**
 * Lays out, from top to bottom: the navigation bar, the header text, a flexible picture area and
 * the two buttons. It holds no state, so previews can call it with no-op callbacks.
 */
@Composable
private fun SchedulesIntroContent(
    model: DiffuserModel,
    onContinueClick: () -> Unit,
    onBackClick: () -> Unit,
    onCloseClick: () -> Unit,
    onRemindLater: () -> Unit,
) {
    val header = stringResource(R.string.device_setup_create_schedule_header)
    val description =
        stringResource(R.string.device_setup_create_schedule_description)
    // Bottom and top padding equal to the navigation and status bar heights keep the content
    // between the system bars.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.surface)
            .padding(bottom = getNavigationBarHeight())
            .padding(top = getStatusBarHeight()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        TopNavigationBar(
            modifier = Modifier.onboardingTopBarModifier(),
            onBackClick = onBackClick,
            onCloseClick = onCloseClick,
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
        WifiConfigurationHeader(
            header = header,
            body = description,
            modifier = Modifier.wrapContentHeight()
        )

        // weight(1f, fill = false) gives the picture area at most the height left after the header
        // and buttons, but lets it be shorter. The buttons stay at the bottom either way.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The weights 0.25, 0.5 and 0.25 sum to 1, so the picture gets half of the area's
            // height, with equal space above and below. For example, a 400dp area gives 100dp,
            // 200dp and 100dp.
            Spacer(modifier = Modifier.weight(0.25f))
            // Each model has its own drawable. PURA_3, PURA_5 and the else branch share the
            // wall-diffuser description, and the else branch covers any other model with the v4
            // picture.
            when (model) {
                // PURA_PLUS fills the height of its slot and is drawn without the elliptical
                // shadow the other branches add.
                DiffuserModel.PURA_PLUS -> Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_plus),
                    contentDescription = stringResource(id = R.string.cd_device_setup_dialog_plus_diffuser_image),
                    contentScale = ContentScale.FillHeight,
                    modifier = Modifier.weight(0.5f)
                )

                // Width is limited to a fraction of the column, and a shadow shaped by the model's
                // ratio and scale is drawn under the picture. wrapContentSize comes last so the
                // picture keeps its own size within those bounds.
                DiffuserModel.PURA_MINI -> Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_mini),
                    contentDescription = stringResource(id = R.string.cd_device_setup_dialog_mini_diffuser_image),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .weight(0.5f)
                        .fillMaxWidth(0.48f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                        )
                        .wrapContentSize(),
                )

                DiffuserModel.PURA_3 -> Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_front_v3),
                    contentDescription = stringResource(id = R.string.cd_device_setup_dialog_wall_diffuser_image),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .weight(0.5f)
                        .fillMaxWidth(0.55f)
                        .fillMaxWidth(0.48f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                        )
                        .wrapContentSize(),
                )

                DiffuserModel.PURA_5 -> Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_front_v5),
                    contentDescription = stringResource(id = R.string.cd_device_setup_dialog_wall_diffuser_image),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .weight(0.5f)
                        .fillMaxWidth(0.6f)
                        .fillMaxWidth(0.48f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                        )
                        .wrapContentSize(),
                )

                else -> Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_front_v4),
                    contentDescription = stringResource(id = R.string.cd_device_setup_dialog_wall_diffuser_image),
                    contentScale = ContentScale.Fit,
                    modifier = Modifier
                        .weight(0.5f)
                        .fillMaxWidth(0.6f)
                        .fillMaxWidth(0.48f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                        )
                        .wrapContentSize(),
                )
            }
            Spacer(modifier = Modifier.weight(0.25f))
        }

        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            val continueDescription = stringResource(id = R.string.cd_global_btn_continue)
            // The button's semantics description uses the same string resource as its visible
            // label.
            FilledButton(
                onClick = onContinueClick,
                modifier = Modifier.fillMaxWidth().semantics {
                    contentDescription = continueDescription
                },
            ) {
                Text(text = stringResource(id = R.string.cd_global_btn_continue))
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            // Calls the wrapped remind-later callback, which logs RemindMeLaterTapped before
            // deferring.
            TextButton(
                onClick = onRemindLater,
            ) {
                Text(text = stringResource(id = R.string.cd_reusable_btn_remind_me_later))
            }
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
        }
    }
}

/**
 * The two annotations render the layout at font scales 1.8 and 1.0, each once for every model the
 * preview provider supplies.
 */
@Preview(fontScale = 1.8f)
@Preview(fontScale = 1.0f)
@Composable
fun SchedulesIntroContentPreview(
    @PreviewParameter(DiffuserModelPreviewProvider::class) diffuserModel: DiffuserModel,
) {
    PuraTheme {
        // Needs no view model, because the content takes the model and all callbacks as plain
        // parameters.
        SchedulesIntroContent(
            model = diffuserModel,
            onContinueClick = {},
            onRemindLater = {},
            onBackClick = {},
            onCloseClick = {},
        )
    }
}
