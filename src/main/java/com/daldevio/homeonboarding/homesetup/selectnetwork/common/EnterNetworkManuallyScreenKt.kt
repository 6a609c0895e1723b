/*
 * Builds a Compose screen for typing a Wi-Fi network name and password by hand during home setup,
 * with a checkbox for remembering the network. Pressing continue clears focus, builds a
 * WifiAccessPoint from the typed values, logs analytics events through the view model, and then
 * hands the point and the remember flag to the caller. A link in the note text sets the bottom
 * sheet type and then shows a sheet that loads the network requirements help article in a web
 * view. Closing that sheet clears the type again. The screen event built from the current setup
 * flow is the source for every event logged here.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.ScreenEvents.EnterWiFiCredentialsManualScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.WebViewConfig
import com.daldevio.baseui.viewmodel.SimpleAnalyticsViewModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.InAppWebView
import com.daldevio.designsystem.components.TextWithClickableSubstring
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.components.valitextinput.ValiPasswordInput
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toHomeDiffuserSetup
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import com.daldevio.homeonboarding.R
import unnamed.DiffuserAnalyticsMapper
import unnamed.NetworkNameTextField
import unnamed.RememberNetworkCheckbox
import unnamed.SelectNetworkScreenHeader

/**
 * Renders the manual entry form and reports the result only through onContinueClick. Back
 * navigation is left to the caller through onBackClick.
 */
@Composable
fun EnterNetworkManuallyScreen(
    deviceId: String,
    onContinueClick: (WifiAccessPoint, Boolean) -> Unit,
    onBackClick: () -> Unit,
    viewModel: SimpleAnalyticsViewModel = koinViewModel()
) {
    val context = LocalContext.current
    val setupFlow = LocalHomeSetupFlow.current
    // The screen event is built from the setup flow read from the composition local. It is the
    // source passed to the checkbox, connect-attempt and continue events, so they are all tied to
    // this screen.
    val screenEvent = EnterWiFiCredentialsManualScreenEvent(
        setupFlow.toAnalyticsAppFlow(),
        setupFlow.toHomeDiffuserSetup()
    )
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)
    val paddingSmall = dimensionResource(R.dimen.padding_small)
    val paddingNormal = dimensionResource(R.dimen.padding_normal)
    val paddingLarge = dimensionResource(R.dimen.padding_large)
    // The network name and the remember flag use rememberSaveable, so they survive configuration
    // changes. The bottom sheet type below uses plain remember and resets when the state is
    // recreated.
    var localNetworkName by rememberSaveable { mutableStateOf("") }
    val passwordState =
        rememberValiTextInputState("")
    // The remember-network choice starts checked, so onContinueClick receives true unless the user
    // unticks the box.
    var rememberNetwork by rememberSaveable { mutableStateOf(true) }
    val scope = rememberCoroutineScope()
    // The continue handler runs through this debouncer with a 2500 ms window, so repeated taps
    // during that time do not start extra coroutines.
    val clickDebouncer = rememberClickDebouncer(debounceTimeMillis = 2500L)
    val focusManager = LocalFocusManager.current
    val bottomSheetState = rememberModalBottomSheetStateWrapper(ModalBottomSheetValue.Hidden, true)
    // Null means the sheet has no content. The type is set before show() and cleared before
    // hide(), so the sheet body matches what is being opened.
    var bottomSheetType by remember { mutableStateOf<SelectWiFiNetworkBottomSheetType?>(null) }
    ModalBottomSheetLayout(
        sheetContent = {
            when (bottomSheetType) {
                // This is the only sheet type handled here. Any other value, including null,
                // renders an empty sheet.
                SelectWiFiNetworkBottomSheetType.WIFI_SETUP_TIPS -> {
                    InAppWebView(
                        urlToLoad = FeatureFlags.Remote.categorizedHelpArticleUrls.connection.networkRequirements,
                        onCloseButtonClicked = {
                            bottomSheetType = null
                            scope.launch { bottomSheetState.hide() }
                        },
                    )
                }
                else -> { /* No content */
                }
            }
        },
        sheetState = bottomSheetState,
        sheetGesturesEnabled = true,
        sheetBackgroundColor = PuraTheme.colors.backgroundSecondary,
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = paddingLarge)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            TopNavigationBar(
                onBackClick = onBackClick
            )
            Spacer(modifier = Modifier.height(paddingSmall))
            SelectNetworkScreenHeader(
                title = stringResource(id = R.string.enter_network_manually_header),
                text = stringResource(id = R.string.enter_network_manually_body),
                modifier = Modifier.fillMaxWidth()
            )
            Spacer(modifier = Modifier.height(paddingLarge))
            NetworkNameTextField(
                networkName = localNetworkName,
                onNetworkNameChanged = { localNetworkName = it.orEmpty() },
                enabled = true,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = paddingLarge)
            )
            Spacer(modifier = Modifier.height(paddingLarge))
            val passwordContentDescription =
                stringResource(id = R.string.cd_wifi_network_password_field)
            ValiPasswordInput(
                state = passwordState,
                label = stringResource(id = R.string.password_label),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = paddingLarge)
                    .semantics {
                        contentDescription = passwordContentDescription
                    }
            )
            Spacer(modifier = Modifier.height(paddingSmall))
            // Every toggle, checking or unchecking, logs a button-tap event before the state
            // changes. The event carries the checkbox label text.
            RememberNetworkCheckbox(
                checked = rememberNetwork,
                onCheckedChange = {
                    viewModel.logEvent(
                        DefaultButtonTappedEvent(
                            source = screenEvent,
                            buttonText = context.getString(R.string.wifi_credentials_remember_network_checkbox)
                        )
                    )
                    rememberNetwork = it
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = paddingNormal, end = paddingLarge)
            )
            Spacer(modifier = Modifier.height(paddingNormal))
            val continueContentDescription =
                stringResource(id = R.string.cd_continue_btn)
            FilledButton(
                onClick = {
                    clickDebouncer.debounce {
                        scope.launch {
                            // Focus is cleared first, then the code waits 150 ms. Only after that
                            // pause does it read the password and name and call onContinueClick.
                            focusManager.clearFocus()
                            delay(150)
                            // A blank password becomes null. For example, "   " gives null and a
                            // third argument of false, while "abc" keeps "abc" and gives true. The
                            // third argument is therefore true only when a non-blank password was
                            // entered.
                            val password =
                                passwordState.value.orEmpty().ifBlank { null }
                            val point =
                                WifiAccessPoint(localNetworkName, password, password != null)
                            // Only the device id and the mapped device type are filled in. The
                            // remaining three analytics fields are passed as null.
                            val diffuserData = DiffuserData(
                                deviceId,
                                DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(
                                    setupFlow.deviceType
                                ),
                                null,
                                null,
                                null
                            )
                            // The connect attempt is logged with the MANUAL method, and the
                            // point's rssi is sent as a string.
                            viewModel.logEvent(
                                AttemptToConnectToWiFi(
                                    source = screenEvent,
                                    diffuser = diffuserData,
                                    method = AttemptToConnectToWiFi.Method.MANUAL,
                                    rssi = point.rssi.toString()
                                )
                            )
                            // The order is connect-attempt event, then continue event, then the
                            // caller's callback. Both events are logged before control leaves this
                            // screen.
                            viewModel.logEvent(ContinueTapped(source = screenEvent))
                            onContinueClick(point, rememberNetwork)
                        }
                    }
                },
                modifier = Modifier.semantics {
                    contentDescription = continueContentDescription
                },
                enabled = localNetworkName.isNotEmpty()
            ) {
                Text(text = stringResource(id = R.string.continue_btn))
            }
            Spacer(modifier = Modifier.height(paddingLarge))
            // Only the clickable substring triggers onClick. The click sets the sheet type before
            // show() is launched, so the web view content is in place when the sheet opens.
            TextWithClickableSubstring(
                text = stringResource(
                    id = R.string.enter_network_manually_note
                ),
                clickableSubstring = stringResource(
                    id = R.string.enter_network_manually_clickable_note
                ),
                modifier = Modifier.padding(horizontal = paddingLarge),
                textStyle = PuraTheme.typography.caption.copy(textAlign = TextAlign.Center),
                onClick = {
                    bottomSheetType = SelectWiFiNetworkBottomSheetType.WIFI_SETUP_TIPS
                    scope.launch { bottomSheetState.show() }
                }
            )
        }
    }
}

/**
 * The preview uses an empty device id and no-op callbacks. The view model comes from the
 * koinViewModel default.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFFFF)
@Composable
fun EnterNetworkManuallyScreenPreview() {
    PuraTheme {
        EnterNetworkManuallyScreen(
            deviceId = "",
            onContinueClick = { _, _ -> },
            onBackClick = {}
        )
    }
}
