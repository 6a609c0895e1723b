/*
 * Drives the Wi-Fi connection step of home setup: ConnectingToWifiScreen collects the view model's
 * ui state, shows a modal bottom sheet for errors or for exiting, and hosts ConnectWifiContent,
 * which draws one of two layouts for the current diffuser model. State flows one way: the view
 * model's uiState decides which layout ConnectWifiContent crossfades to, and an Error state makes
 * a LaunchedEffect open the ERROR sheet. The sheet's content is chosen by bottomSheetType, a
 * remembered value that showBottomSheet sets before show() and onCloseRequest clears to null.
 * Buttons in the sheets log analytics events whose source comes from analyticsScreenError, then
 * call the navigation callbacks, ask the view model to retry, or hide the sheet. Previews feed
 * ConnectWifiContent the three states from ConnectingToWifiUiStateProvider.
 */
package com.daldevio.homeonboarding.homesetup.wificonfiguration.refresh.common

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.tooling.preview.PreviewParameter
import androidx.compose.ui.tooling.preview.PreviewParameterProvider
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.unit.dp
import com.daldevio.bluetoothapi.common.entity.BleDeviceConfigStepEnum
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserConfigurationConnectionIssueScreenEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserConfigurationNetworkConnectionIssueScreenEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserConfigurationScreenEvent
import com.daldevio.base.analytics.ScreenEvents.DiffuserConfigurationWrongNetworkPasswordScreenEvent
import com.daldevio.base.analytics.TryAgainTapped
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonText
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.designsystem.utility.onboardingTopBarModifier
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.common.ExitSetupSheet
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toDiffuserSetupVersion
import com.daldevio.homeonboarding.homesetup.toHomeDiffuserSetup
import com.daldevio.homeonboarding.homesetup.wificonfiguration.common.ConnectingToWifiUiState
import com.daldevio.homeonboarding.homesetup.wificonfiguration.common.ConnectingToWifiViewModel
import com.daldevio.homeonboarding.homesetup.wificonfiguration.common.ErrorType
import com.daldevio.homeonboarding.homesetup.wificonfiguration.refresh.sheets.ConnectingToWifiSheetType
import kotlinx.coroutines.launch
import androidx.activity.compose.BackHandler as BackHandlerEffect
import unnamed.ConnectToWifiMiniContent
import unnamed.ConnectToWifiPlusContent
import unnamed.ConnectToWifiWallContent
import unnamed.DiffuserConnectionIssueSheet
import com.daldevio.base.R
import unnamed.ExitSetupFromWiFiSheet
import unnamed.NetworkConnectionIssueSheet
import unnamed.WifiConfigurationHeader
import unnamed.WrongPasswordSheet

/**
 * Hosts the whole step: the sheet layout wraps a column with the top bar and ConnectWifiContent.
 * Navigation is left to the caller through the four callbacks, while the view model supplies
 * uiState, the configuration arguments, step retries and event logging.
 */
@Composable
fun ConnectingToWifiScreen(
    onContinueButtonClicked: (deviceUUID: String, isSelectingNewNetwork: Boolean) -> Unit,
    onReenterPassword: () -> Unit,
    onSelectDifferentNetworkClick: () -> Unit,
    onExitSetupClicked: () -> Unit,
    viewModel: ConnectingToWifiViewModel,
) {
    // Collected with the lifecycle, so the flow is only read while the screen's lifecycle is at
    // least started. Each new value recomposes the screen and restarts the uiState-keyed
    // LaunchedEffect below.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // The setup flow from the composition local feeds the analytics flow and setup version, and it
    // also feeds the diffuser model that is passed to the content.
    val flow: HomeSetupFlow = LocalHomeSetupFlow.current
    val context = LocalContext.current

    AnalyticsScreenLog(
        screenEvent = DiffuserConfigurationScreenEvent(flow.toAnalyticsAppFlow(), flow.toDiffuserSetupVersion()),
        lifecycleOwner = LocalLifecycleOwner.current,
    )
    // True only in the ChangeWifi flow. It decides the top bar title, the Done text of the button
    // and the second argument of onContinueButtonClicked.
    val isChangingNetwork by rememberUpdatedState(LocalHomeSetupFlow.current is HomeSetupFlow.ChangeWifi)
    // Starts hidden and skips the half-expanded state, so show() opens the sheet fully and hide()
    // closes it.
    val bottomSheetVisibleState =
        rememberModalBottomSheetStateWrapper(
            initialValue = ModalBottomSheetValue.Hidden,
            skipHalfExpanded = true,
        )
    val coroutineScope = rememberCoroutineScope()
    // Names the sheet to show, and null means the sheet has no content. Kept as remembered state
    // so it survives recomposition and drives the sheet content, the gesture flag and the
    // outside-click effect below.
    val bottomSheetType = remember { mutableStateOf<ConnectingToWifiSheetType?>(null) }

    // The sheet type and its outside-click rule are set before show() starts, so the sheet opens
    // with its content.
    val showBottomSheet: (ConnectingToWifiSheetType) -> Unit = { currentSheet ->
        coroutineScope.launch {
            bottomSheetType.value = currentSheet
            bottomSheetVisibleState.allowCloseByOutsideClick = currentSheet != ConnectingToWifiSheetType.ERROR
            bottomSheetVisibleState.show()
        }
    }

    // Only hides the sheet. bottomSheetType keeps its value here and is cleared only in
    // onCloseRequest.
    val hideBottomSheet: () -> Unit = {
        coroutineScope.launch {
            bottomSheetVisibleState.hide()
        }
    }

    // Retries the step that failed. The Error state carries its configStepEnum, for example
    // GET_WIFI_STATUS, and the view model is asked to rerun that same step.
    val onRetry = { uiStateAsError: ConnectingToWifiUiState.Error ->
        viewModel.onRetryStep(uiStateAsError.configStepEnum)
    }
    //region Handle back press
    BackHandlerEffect {
        // Consume the back press
    }
    //endregion
    //region Change state according to the Connecting to wifi events

    LaunchedEffect(bottomSheetType.value) {
        // Keeps the outside-click rule in step with the sheet type after every change, including
        // the reset to null by onCloseRequest, which turns outside clicks back on. Only ERROR
        // blocks closing by an outside click.
        bottomSheetVisibleState.allowCloseByOutsideClick = bottomSheetType.value != ConnectingToWifiSheetType.ERROR
    }
    // Runs each time uiState changes. When the new state is an Error, the ERROR sheet opens and
    // replaces an open exit sheet, since both share bottomSheetType. Leaving the Error state does
    // not hide the sheet here.
    LaunchedEffect(uiState) {
        if (uiState is ConnectingToWifiUiState.Error) {
            showBottomSheet(ConnectingToWifiSheetType.ERROR)
        }
    }

    //endregion

    ModalBottomSheetLayout(
        sheetContent = {
            when (bottomSheetType.value) {
                // The error sheet can only be left through its buttons, because outside clicks are
                // blocked and sheetGesturesEnabled is false for this type.
                ConnectingToWifiSheetType.ERROR -> {
                    // If uiState stops being an Error while this sheet is open, the sheet shows no
                    // content.
                    if (uiState is ConnectingToWifiUiState.Error) {
                        // The explicit cast is needed because uiState is a delegated property, and
                        // Kotlin cannot smart cast one after the is check.
                        val uiStateAsError = uiState as ConnectingToWifiUiState.Error
                        // The same screen event is the source of every button event in this sheet,
                        // so each tap is tied to the error screen it came from.
                        val defaultScreenViewedEvent = analyticsScreenError(uiStateAsError.errorType)
                        when (uiStateAsError.errorType) {
                            ErrorType.WRONG_PASSWORD -> {
                                // Both buttons log a tap event that uses the button's string as
                                // its text. Each then runs its navigation callback and hides the
                                // sheet.
                                WrongPasswordSheet(onReenterPassword = {
                                    viewModel.logEvent(
                                        DefaultButtonTappedEvent(
                                            source = defaultScreenViewedEvent,
                                            buttonText = context.getString(
                                                R.string.wrong_network_password_reenter_password,
                                            ),
                                        ),
                                    )
                                    onReenterPassword.invoke()
                                    hideBottomSheet()
                                }, onSelectDifferentNetwork = {
                                    viewModel.logEvent(
                                        DefaultButtonTappedEvent(
                                            source = defaultScreenViewedEvent,
                                            buttonText = context.getString(
                                                R.string.connecting_to_wifi_select_different_network,
                                            ),
                                        ),
                                    )
                                    onSelectDifferentNetworkClick.invoke()
                                    hideBottomSheet()
                                })
                            }

                            ErrorType.DIFFUSER_CONNECTION -> {
                                // Try again logs its own event, hides the sheet and then starts
                                // the retry of the failed step. The select-network button logs and
                                // navigates in the same way as in the wrong-password sheet.
                                DiffuserConnectionIssueSheet(onTryAgain = {
                                    viewModel.logEvent(
                                        TryAgainTapped(defaultScreenViewedEvent),
                                    )
                                    hideBottomSheet()
                                    onRetry.invoke(uiStateAsError)
                                }, onSelectDifferentNetwork = {
                                    viewModel.logEvent(
                                        DefaultButtonTappedEvent(
                                            source = defaultScreenViewedEvent,
                                            buttonText = context.getString(
                                                R.string.connecting_to_wifi_select_different_network,
                                            ),
                                        ),
                                    )
                                    onSelectDifferentNetworkClick.invoke()
                                    hideBottomSheet()
                                })
                            }

                            ErrorType.NETWORK -> {
                                // Handled like the diffuser connection sheet, with this error's
                                // screen event as the source of both logged taps.
                                NetworkConnectionIssueSheet(onTryAgain = {
                                    viewModel.logEvent(
                                        TryAgainTapped(defaultScreenViewedEvent),
                                    )

                                    hideBottomSheet()
                                    onRetry.invoke(uiStateAsError)
                                }, onSelectDifferentNetwork = {
                                    viewModel.logEvent(
                                        DefaultButtonTappedEvent(
                                            source = defaultScreenViewedEvent,
                                            buttonText = context.getString(
                                                R.string.connecting_to_wifi_select_different_network,
                                            ),
                                        ),
                                    )
                                    onSelectDifferentNetworkClick.invoke()
                                    hideBottomSheet()
                                })
                            }
                        }
                    }
                }

                // Opened from the top bar back button. The variant depends on uiState when the
                // sheet composes: Connecting shows ExitSetupSheet and any other state shows
                // ExitSetupFromWiFiSheet. In both, the continue choice only hides the sheet, while
                // exit calls onExitSetupClicked without hiding it.
                ConnectingToWifiSheetType.EXIT_SETUP -> {
                    if (uiState is ConnectingToWifiUiState.Connecting) {
                        ExitSetupSheet(onExitSetupClicked = {
                            onExitSetupClicked.invoke()
                        }, onContinueWiFiSetupClicked = {
                            hideBottomSheet()
                        })
                    }
                    else {
                        ExitSetupFromWiFiSheet(onExitSetup = {
                            onExitSetupClicked.invoke()
                        }, onContinueSetup = {
                            hideBottomSheet()
                        })
                    }
                }

                // After onCloseRequest resets the type, the sheet composes no content.
                null -> Unit
            }
        },
        sheetState = bottomSheetVisibleState,
        onCloseRequest = {
            bottomSheetType.value = null
        },
        sheetBackgroundColor = PuraTheme.colors.background,
        sheetGesturesEnabled = bottomSheetType.value != ConnectingToWifiSheetType.ERROR,
    ) {
        // Padding by the status and navigation bar heights keeps the content clear of the system
        // bars.
        Column(
            modifier =
            Modifier
                .fillMaxSize()
                .padding(bottom = getNavigationBarHeight())
                .padding(top = getStatusBarHeight()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Only the ChangeWifi flow shows a title, taken from the change-Wi-Fi string.
            val topBarTitle =
                if (isChangingNetwork) {
                    stringResource(R.string.change_wifi_navbar_title)
                } else {
                    ""
                }
            // While the state is Connected, the icons are tinted transparent and a back click does
            // nothing. In any other state, a back click opens the exit sheet.
            TopNavigationBar(
                modifier = Modifier.onboardingTopBarModifier(),
                onBackClick = {
                    if (uiState !is ConnectingToWifiUiState.Connected) {
                        showBottomSheet(ConnectingToWifiSheetType.EXIT_SETUP)
                    }
                },
                title = topBarTitle,
                iconsTintColor = if (uiState is ConnectingToWifiUiState.Connected) Color.Transparent else PuraTheme.colors.onSurface,
            )
            // The continue action passes the device MAC address from the configuration arguments
            // as the deviceUUID argument, with isChangingNetwork as the second argument.
            ConnectWifiContent(
                uiState = uiState,
                networkName = viewModel.configurationArgs.wifiAccessPoint.ssid,
                diffuserModel = LocalHomeSetupFlow.current.deviceType,
                isDone = isChangingNetwork,
                onContinueClick = {
                    onContinueButtonClicked(
                        viewModel.configurationArgs.deviceMacAddress,
                        isChangingNetwork,
                    )
                },
            )
        }
    }
}

/**
 * Renders ConnectWifiContent for PURA_MINI once for each state from the provider, with a fixed
 * network name and an empty click action.
 */
@Preview
@Composable
fun ConnectWifiPreviewMini(
    @PreviewParameter(ConnectingToWifiUiStateProvider::class) state: ConnectingToWifiUiState,
) {
    PuraTheme {
        ConnectWifiContent(
            uiState = state,
            networkName = "Fastnet",
            diffuserModel = DiffuserModel.PURA_MINI,
            isDone = false,
            onContinueClick = {
            },
        )
    }
}

/**
 * Same as the mini preview, but with the PURA_PLUS model.
 */
@Preview
@Composable
fun ConnectWifiPreviewWall(
    @PreviewParameter(ConnectingToWifiUiStateProvider::class) state: ConnectingToWifiUiState,
) {
    PuraTheme {
        ConnectWifiContent(
            uiState = state,
            networkName = "Fastnet",
            diffuserModel = DiffuserModel.PURA_PLUS,
            isDone = false,
            onContinueClick = {
            },
        )
    }
}

/**
 * Draws the body of the step for one diffuser model. A Crossfade keyed on uiState switches between
 * two column layouts that share the header, the weighted middle space and the instruction row.
 * They differ in the header and instruction strings, in whether the check mark and glow are
 * revealed, and in whether a button is shown.
 */
@Composable
fun ConnectWifiContent(
    uiState: ConnectingToWifiUiState,
    networkName: String,
    diffuserModel: DiffuserModel,
    isDone: Boolean,
    onContinueClick: () -> Unit,
) {
    // The transition runs while this composable is in the composition, whatever the state, but
    // only the non-Connecting layout reads its value.
    val infiniteTransition = rememberInfiniteTransition(label = "breathingAnimationScaleTransition")
    // For PURA_4 the scale moves from 0.85 to 1, and for every other model from 0.6 to 0.76. Each
    // leg takes 1200 ms at a linear pace and Reverse plays it back, so one full breath lasts 2400
    // ms.
    val breathingAnimationScale by infiniteTransition.animateFloat(
        // Scale range depends on the diffuser model
        initialValue = if (diffuserModel == DiffuserModel.PURA_4) 0.85f else 0.6f,
        targetValue = if (diffuserModel == DiffuserModel.PURA_4) 1f else 0.76f,
        animationSpec =
            infiniteRepeatable(
                animation = tween(1200, easing = LinearEasing),
                repeatMode = RepeatMode.Reverse,
            ),
        label = "breathingAnimationScale",
    )
    // These are the weights of the three slots in the middle column, and they sum to 1. With 400
    // dp available, the slots get 20, 300 and 80 dp.
    val preDiffuserSpace = 0.05f
    val wallDiffuserSpace = 0.75f
    val postDiffuserSpace = 0.2f
    // Fades over 800 ms whenever uiState changes to a value not equal to the current one. The
    // lambda receives the state it draws, so the outgoing layout keeps its own content while it
    // fades out.
    Crossfade(
        targetState = uiState,
        animationSpec = tween(durationMillis = 800),
        label = "connectStateCrossfade",
    ) { targetUiState ->
        val puraPaddings = PuraTheme.globalDimens
        // Only the Connecting state takes this branch, which reveals the check mark at a fixed
        // scale and shows the button. Connected and Error states take the else branch, with the
        // breathing scale and no button.
        if (targetUiState is ConnectingToWifiUiState.Connecting) {
            // Connected header, solid green light text and the continue button
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(color = PuraTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Title and subtitle
                Spacer(modifier = Modifier.height(puraPaddings.paddingLarge))
                WifiConfigurationHeader(
                    header = stringResource(R.string.connecting_to_wifi_connected_header),
                    body = stringResource(
                        R.string.selected_network_name_info_text,
                        networkName,
                    ),
                    modifier = Modifier.wrapContentHeight(),
                )
                // Middle rendering space
                Column(
                    modifier = Modifier.weight(1f, fill = false),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // PreSpace
                    Spacer(Modifier.weight(preDiffuserSpace))
                    // Each model picks its own artwork: PURA_3 and PURA_5 use their own front
                    // drawables. Any model not listed, PURA_4 among them, falls to the v4
                    // drawable.
                    when (diffuserModel) {
                        DiffuserModel.PURA_MINI -> {
                            // Uses a fixed circle scale of 0.9 here, where the other branch passes
                            // the breathing scale.
                            ConnectToWifiMiniContent(
                                revealCheckMarkWithGlow = true,
                                circleScale = 0.9f,
                                modifier = Modifier.weight(wallDiffuserSpace),
                            )
                        }
                        DiffuserModel.PURA_3 -> {
                            ConnectToWifiWallContent(
                                revealCheckMarkWithGlow = true,
                                glowRadiusScale = 1f,
                                modifier = Modifier.weight(wallDiffuserSpace),
                                drawable = R.drawable.ic_diffuser_front_v3,
                            )
                        }
                        DiffuserModel.PURA_5 -> {
                            ConnectToWifiWallContent(
                                revealCheckMarkWithGlow = true,
                                glowRadiusScale = 1f,
                                modifier = Modifier.weight(wallDiffuserSpace),
                                drawable = R.drawable.ic_diffuser_front_v5,
                            )
                        }
                        DiffuserModel.PURA_PLUS -> {
                            ConnectToWifiPlusContent(
                                revealCheckMarkWithGlow = true,
                                modifier = Modifier.weight(wallDiffuserSpace),
                            )
                        }
                        else -> {
                            ConnectToWifiWallContent(
                                revealCheckMarkWithGlow = true,
                                glowRadiusScale = 1f,
                                modifier = Modifier.weight(wallDiffuserSpace),
                                drawable = R.drawable.ic_diffuser_front_v4,
                            )
                        }
                    }

                    Spacer(Modifier.weight(postDiffuserSpace))
                }
                // Instructional text
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = puraPaddings.paddingLarge,
                            ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.light_should_be_solid_green_info_text),
                        modifier = Modifier,
                        style = PuraTheme.typography.body,
                    )
                }

                // Button
                Spacer(modifier = Modifier.height(puraPaddings.paddingLarge))
                // isDone comes from isChangingNetwork, so the ChangeWifi flow shows Done and other
                // flows show Continue. Both labels run onContinueClick.
                val buttonDetails =
                    ButtonDetails(
                        text =
                            if (isDone) {
                                stringResource(R.string.global_done)
                            } else {
                                stringResource(R.string.global_continue)
                            },
                        action = onContinueClick,
                    )
                FilledButton(
                    onClick = { buttonDetails.action.invoke() },
                    modifier = Modifier.fillMaxWidth().semantics {
                        // Screen readers get the content description, or the button text when no
                        // description is set.
                        contentDescription = buttonDetails.contentDescription ?: buttonDetails.text
                    },
                ) {
                    ButtonText(buttonDetails.text)
                }
                Spacer(modifier = Modifier.height(puraPaddings.padding40))
            }

        } else {
            // This layout covers every state except Connecting. It shows the breathing artwork and
            // the breathing-light instruction, with no button.
            Column(
                modifier =
                    Modifier
                        .fillMaxSize()
                        .background(color = PuraTheme.colors.surface),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // Title and subtitle
                Spacer(modifier = Modifier.height(puraPaddings.paddingLarge))
                WifiConfigurationHeader(
                    header = stringResource(R.string.connecting_to_wifi_connecting_header),
                    body = stringResource(
                        R.string.selected_network_name_info_text,
                        networkName,
                    ),
                    modifier = Modifier.wrapContentHeight(),
                )
                // Middle rendering space
                Column(
                    modifier = Modifier.weight(1f, fill = false),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // PreSpace
                    Spacer(Modifier.weight(preDiffuserSpace))
                    when (diffuserModel) {
                        DiffuserModel.PURA_MINI -> {
                            // The animated scale is read during composition here, so this layout
                            // recomposes on each animation frame.
                            ConnectToWifiMiniContent(
                                revealCheckMarkWithGlow = false,
                                circleScale = breathingAnimationScale,
                                modifier = Modifier.weight(wallDiffuserSpace),
                            )
                        }
                        DiffuserModel.PURA_3 -> {
                            ConnectToWifiWallContent(
                                revealCheckMarkWithGlow = false,
                                glowRadiusScale = breathingAnimationScale,
                                modifier = Modifier.weight(wallDiffuserSpace),
                                drawable = R.drawable.ic_diffuser_front_v3,
                            )
                        }
                        DiffuserModel.PURA_5 -> {
                            ConnectToWifiWallContent(
                                revealCheckMarkWithGlow = false,
                                glowRadiusScale = breathingAnimationScale,
                                modifier = Modifier.weight(wallDiffuserSpace),
                                drawable = R.drawable.ic_diffuser_front_v5,
                            )
                        }
                        DiffuserModel.PURA_PLUS -> {
                            // The Plus artwork takes no scale, so it does not follow the breathing
                            // animation.
                            ConnectToWifiPlusContent(
                                revealCheckMarkWithGlow = false,
                                modifier = Modifier.weight(wallDiffuserSpace),
                            )
                        }
                        else -> {
                            ConnectToWifiWallContent(
                                revealCheckMarkWithGlow = false,
                                glowRadiusScale = breathingAnimationScale,
                                modifier = Modifier.weight(wallDiffuserSpace),
                                drawable = R.drawable.ic_diffuser_front_v4,
                            )
                        }
                    }
                    Spacer(Modifier.weight(postDiffuserSpace))
                }
                // Instructional text
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(
                                horizontal = puraPaddings.paddingLarge,
                            ),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = stringResource(R.string.light_should_breathing_green_info_text),
                        modifier = Modifier,
                        style = PuraTheme.typography.body,
                    )
                }
                // A fixed 112 dp gap ends this layout, where the other branch has the button and
                // its spacers.
                Spacer(modifier = Modifier.height(112.dp))
            }
        }
    }
}

/**
 * Maps an error type to the screen-viewed event that becomes the source of the error sheet's
 * button taps. It is composable only so it can read LocalHomeSetupFlow, so it must be called from
 * composition. The when has no else, so a new ErrorType value needs a branch here.
 */
@Composable
fun analyticsScreenError(errorType: ErrorType): DefaultScreenViewedEvent {
    val flow = LocalHomeSetupFlow.current
    // Every event takes the same flow and setup values from the current flow. Only the event class
    // differs.
    return when (errorType) {
        ErrorType.WRONG_PASSWORD -> DiffuserConfigurationWrongNetworkPasswordScreenEvent(
            flow = flow.toAnalyticsAppFlow(),
            diffuserSetupVersion = flow.toHomeDiffuserSetup(),
        )

        ErrorType.DIFFUSER_CONNECTION -> DiffuserConfigurationConnectionIssueScreenEvent(
            flow = flow.toAnalyticsAppFlow(),
            diffuserSetupVersion = flow.toHomeDiffuserSetup(),
        )

        ErrorType.NETWORK -> DiffuserConfigurationNetworkConnectionIssueScreenEvent(
            flow = flow.toAnalyticsAppFlow(),
            diffuserSetupVersion = flow.toHomeDiffuserSetup(),
        )
    }
}

/**
 * The three states of the "connecting to Wi-Fi" screen, for its previews.
 */
class ConnectingToWifiUiStateProvider : PreviewParameterProvider<ConnectingToWifiUiState> {
    /**
     * Previews render once for each value, in this order. The Error value pairs WRONG_PASSWORD
     * with the GET_WIFI_STATUS step.
     */
    override val values = sequenceOf(
        ConnectingToWifiUiState.Connecting,
        ConnectingToWifiUiState.Connected,
        ConnectingToWifiUiState.Error(ErrorType.WRONG_PASSWORD, BleDeviceConfigStepEnum.GET_WIFI_STATUS),
    )
}
