/*
 * Shows the last step of home setup: a full-screen background, an image of the configured
 * diffuser, a success header and a finish button. SetupCompleteScreen connects the layout to
 * FirstDiffusionViewModel. When the host lifecycle reaches created, it asks the view model to
 * start a first timer diffusion for the device, and it collects the resulting request state. A tap
 * on the button only records intent; onDoneClick runs once that state is not Loading, and until
 * then the button shows a progress indicator. Screen-view and onboarding-done analytics are logged
 * from the same setup flow values read from LocalHomeSetupFlow.
 */
package com.daldevio.homeonboarding.homesetup.setupcomplete.refresh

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.OnboardingDone
import com.daldevio.base.analytics.ScreenEvents.DiffuserSetupCompleteScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.HapticFeedbackOnLoad
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.diffusername.getShadowScaleFactor
import com.daldevio.designsystem.components.diffusername.getShadowShapeRatio
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.devicesetup.utility.drawEllipticalShadow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import com.daldevio.homeonboarding.homesetup.firstdiffusion.FirstDiffusionViewModel
import com.daldevio.homeonboarding.homesetup.firstdiffusion.FirstTimerRequestState
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.foundation.layout.PaddingValues
import com.daldevio.base.R
import unnamed.DiffuserAnalyticsMapper
import unnamed.DiffuserModelPreviewProvider

/**
 * deviceId identifies the diffuser that gets the first timer request and appears in the
 * onboarding-done event. onDoneClick is called by the effect below, never directly by the button.
 */
@Composable
internal fun SetupCompleteScreen(
    deviceId: String,
    onDoneClick: () -> Unit,
    firstDiffusionViewModel: FirstDiffusionViewModel = koinViewModel()
) {
    // The setup flow supplies the analytics flow, the setup version and the device type that picks
    // the image, so all three come from one source.
    val setupFlowState = LocalHomeSetupFlow.current
    val analyticsLifecycle = LocalLifecycleOwner.current
    // Rebuilt on each recomposition from the current flow values. The same value is used as the
    // logged screen event and as the source of the onboarding-done event.
    val screenEvent = DiffuserSetupCompleteScreenEvent(
        flow = setupFlowState.toAnalyticsAppFlow(),
        diffuserSetupVersion = setupFlowState.toDiffuserSetupVersion()
    )

    AnalyticsScreenLog(
        screenEvent,
        analyticsLifecycle
    )

    // Collection pauses while the lifecycle is below started, so timerRequest keeps its last value
    // during that time.
    val timerRequest by firstDiffusionViewModel
        .firstTimerRequestState
        .collectAsStateWithLifecycle()
    // Held with remember rather than saved state, so a configuration change clears the tap and the
    // user must tap again.
    val isWasDoneButtonClicked = remember { mutableStateOf(false) }

    // True only while the user has tapped and the request is still loading; it drives the spinner
    // and blocks further taps. Example: a tap during Loading gives true; when the state leaves
    // Loading it turns false and the effect below navigates.
    val isDoneReadyForNavigation by remember(timerRequest, isWasDoneButtonClicked.value) {
        derivedStateOf {
            timerRequest is FirstTimerRequestState.Loading && isWasDoneButtonClicked.value
        }
    }

    HapticFeedbackOnLoad()

    // A newly added observer on a lifecycle already at CREATED or later still receives ON_CREATE
    // as it catches up, so the trigger fires once each time this effect starts. Whether a repeated
    // call does anything is decided by tryTriggerFirstTimerDiffusion.
    DisposableEffect(analyticsLifecycle) {
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_CREATE) {
                firstDiffusionViewModel.tryTriggerFirstTimerDiffusion(deviceId)
            }
        }

        analyticsLifecycle.lifecycle.addObserver(observer = observer)
        // Removing the observer stops the trigger being delivered to an owner that this screen no
        // longer uses, or after the screen leaves composition.
        onDispose {
            analyticsLifecycle.lifecycle.removeObserver(observer = observer)
        }
    }

    // Keyed on deviceId, so the onboarding-done event is sent when the screen enters composition
    // and again only if a different device id is passed.
    LaunchedEffect(deviceId) {
        firstDiffusionViewModel.logEvent(
            event = OnboardingDone(
                source = screenEvent,
                diffuser = DiffuserData(
                    deviceId,
                    DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlowState.deviceType),
                    null,
                    null,
                    null
                )
            )
        )
    }

    // Finish once the user tapped the button and the first timer request is no longer loading
    LaunchedEffect(key1 = isWasDoneButtonClicked.value, key2 = timerRequest) {
        // Any state other than Loading counts as finished, including one that never started
        // loading. Example: a tap while Loading does nothing here. The next non-Loading emission
        // changes the key, the effect restarts, and onDoneClick runs. A tap while the state is
        // already non-Loading navigates at once.
        if (
            isWasDoneButtonClicked.value &&
            timerRequest !is FirstTimerRequestState.Loading
        ) {
            onDoneClick()
        }
    }

    // The callback only sets the tap flag. Navigation is left to the effect above, so it waits for
    // the timer request to settle.
    SetupCompleteContent(
        onDoneClick = {
            screenEvent.diffuserSetupVersion
            isWasDoneButtonClicked.value = true
        },
        model = setupFlowState.deviceType,
        isLoading = isDoneReadyForNavigation
    )
}

/**
 * Stateless layout used by both the screen and the preview. isLoading both shows the button
 * spinner and turns taps into no-ops.
 */
@Composable
private fun SetupCompleteContent(
    onDoneClick: () -> Unit,
    model: DiffuserModel,
    isLoading: Boolean
) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Crop scales the background to cover the whole box and cuts off whatever does not fit the
        // screen's aspect ratio. It is drawn first, so the column sits on top.
        Image(
            painter = painterResource(id = R.drawable.ic_setup_complete_background),
            contentDescription = stringResource(id = R.string.cd_global_bg_image),
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )

        // Status and navigation bar heights are applied as padding, so the content clears the
        // system bars while the background still runs behind them.
        Column(
            modifier = Modifier
                .padding(bottom = getNavigationBarHeight())
                .padding(top = getStatusBarHeight()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // With fill set to false, the image area takes at most the height left after the
            // header, spacers and button, and may end up shorter.
            ImagePartColumn(
                model = model,
                modifier = Modifier
                    .fillMaxSize()
                    .weight(weight = 1f, fill = false)
            )

            Text(
                text = stringResource(id = R.string.device_setup_success_header),
                style = PuraTheme.typography.body
            )

            Spacer(
                modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge)
            )

            // While isLoading is true the tap flag is already set, so skipping the callback
            // changes nothing but avoids redundant state writes.
            FilledButton(
                onClick = {
                    if (!isLoading) {
                        onDoneClick()
                    }
                },
                modifier = Modifier
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                    .fillMaxWidth()
                    .shadow(
                        elevation = PuraTheme.globalDimens.elevation2,
                        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal),
                        clip = false
                    ),
                contentPadding = PaddingValues(PuraTheme.globalDimens.paddingNone),
                content = {
                    ButtonTextWithProgressIndicator(showProgress = isLoading) {
                        ButtonText(text = stringResource(id = R.string.global_finish))
                    }
                }
            )

            // Keeps a fixed gap between the button and the bottom padding reserved for the
            // navigation bar.
            Spacer(
                modifier = Modifier.height(PuraTheme.globalDimens.padding40)
            )
        }
    }
}

/**
 * Picks a drawable and width fraction for each diffuser model. It gives the image most of the
 * column height and leaves a weighted spacer below it.
 */
@Composable
private fun ImagePartColumn(
    model: DiffuserModel,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The image has weight 0.83 against the spacer's 0.12, so it gets about 87% of the height
        // (0.83 / 0.95). Only PURA_PLUS uses 0.1, giving about 89% (0.83 / 0.93). Width fractions
        // are 0.5, 0.6, 0.65 and 0.45 for the named models, and 0.6 for all others.
        when (model) {
            DiffuserModel.PURA_MINI -> {
                // The elliptical shadow takes its ratio and horizontal scale from the model, so
                // each drawable gets a shadow sized for it in the grey_steel colour.
                Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_mini),
                    contentDescription = stringResource(id = R.string.cd_global_bg_image),
                    modifier = Modifier
                        .fillMaxWidth(0.5f)
                        .fillMaxHeight()
                        .weight(weight = 0.83f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                            colorRes = R.color.grey_steel
                        ),
                    contentScale = ContentScale.Fit
                )

                Spacer(
                    modifier = Modifier.weight(weight = 0.12f)
                )
            }

            DiffuserModel.PURA_3 -> {
                Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_front_v3),
                    contentDescription = stringResource(id = R.string.cd_global_bg_image),
                    modifier = Modifier
                        .fillMaxWidth(0.6f)
                        .fillMaxHeight()
                        .weight(weight = 0.83f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                            colorRes = R.color.grey_steel
                        ),
                    contentScale = ContentScale.Fit
                )

                Spacer(
                    modifier = Modifier.weight(weight = 0.12f)
                )
            }

            DiffuserModel.PURA_5 -> {
                Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_front_v5),
                    contentDescription = stringResource(id = R.string.cd_global_bg_image),
                    modifier = Modifier
                        .fillMaxWidth(0.65f)
                        .fillMaxHeight()
                        .weight(weight = 0.83f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                            colorRes = R.color.grey_steel
                        ),
                    contentScale = ContentScale.Fit
                )

                Spacer(
                    modifier = Modifier.weight(weight = 0.12f)
                )
            }

            DiffuserModel.PURA_PLUS -> {
                Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_plus),
                    contentDescription = stringResource(id = R.string.cd_global_bg_image),
                    modifier = Modifier
                        .fillMaxWidth(0.45f)
                        .fillMaxHeight()
                        .weight(weight = 0.83f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                            colorRes = R.color.grey_steel
                        ),
                    contentScale = ContentScale.Fit
                )

                // The smaller spacer weight gives this model's image a larger share of the column
                // height than the other branches.
                Spacer(
                    modifier = Modifier.weight(weight = 0.1f)
                )
            }

            else -> {
                // Any DiffuserModel value not named above falls back to this drawable, with the
                // same weights and a 0.6 width fraction.
                Image(
                    painter = painterResource(id = R.drawable.ic_diffuser_front_v4),
                    contentDescription = stringResource(id = R.string.cd_global_bg_image),
                    modifier = Modifier
                        .fillMaxWidth(0.6f)
                        .fillMaxHeight()
                        .weight(weight = 0.83f)
                        .drawEllipticalShadow(
                            ratio = getShadowShapeRatio(model),
                            scaleX = getShadowScaleFactor(model),
                            colorRes = R.color.grey_steel
                        ),
                    contentScale = ContentScale.Fit
                )

                Spacer(
                    modifier = Modifier.weight(weight = 0.12f)
                )
            }
        }
    }
}

/**
 * Renders the stateless content once for each model the provider yields, with the button idle and
 * a no-op callback.
 */
@Preview
@Composable
private fun SetupCompleteContentPreview(
    @PreviewParameter(
        provider = DiffuserModelPreviewProvider::class
    ) model: DiffuserModel
) = PuraTheme {
    SetupCompleteContent(
        onDoneClick = {},
        model = model,
        isLoading = false
    )
}
