package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh.sheets

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.analytics.AttemptToConnectToWiFi
import com.daldevio.base.analytics.ContinueTapped
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.ScreenEvents.EnterWiFiCredentialsManualScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.CONFIG_SSID_PASSWORD_PATTERN
import com.daldevio.base.utility.supports5ghzWifi
import com.daldevio.baseui.utility.keyboardAsState
import com.daldevio.baseui.viewmodel.SimpleAnalyticsViewModel
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedPasswordInput
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedTextInput
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toHomeDiffuserSetup
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.compose.viewmodel.koinViewModel
import androidx.compose.ui.platform.LocalLifecycleOwner
import com.daldevio.base.R
import unnamed.DiffuserAnalyticsMapper
import unnamed.RememberNetworkCheckbox

/**
 * Lets the user type a network name and password, validates both fields, and enables Continue only
 * when both pass. Continue builds a WifiAccessPoint, logs the connect attempt and ContinueTapped,
 * then hands the access point and the remember-network choice to onContinueClicked. When
 * wrongPasswordProvided is true, the password field shows a wrong-password error until either
 * field is edited.
 */
@Composable
fun EnterWiFiManuallySheet(
    deviceId: String,
    onContinueClicked: (WifiAccessPoint, Boolean) -> Unit,
    onCloseClicked: () -> Unit,
    wrongPasswordProvided: Boolean = false,
    viewModel: SimpleAnalyticsViewModel = koinViewModel(),
) {
    // Read here because the checkbox callback runs outside composition, where it resolves the
    // analytics event name through getString.
    val context = LocalContext.current

    val homeSetupFlow = LocalHomeSetupFlow.current
    // Rebuilt on each recomposition from the current flow, and shared by the screen log, the
    // checkbox event and both Continue events.
    val screenEvent = EnterWiFiCredentialsManualScreenEvent(
        homeSetupFlow.toAnalyticsAppFlow(),
        homeSetupFlow.toHomeDiffuserSetup()
    )
    AnalyticsScreenLog(screenEvent, LocalLifecycleOwner.current)
    // The Continue handler launches into this scope, so its suspend steps, including the delay,
    // run outside the click callback.
    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current
    // The field states are read for value and isValid below, and passwordState.validate() is
    // called when the wrong-password error is cleared.
    val networkNameState = rememberValiTextInputState()
    val passwordState = rememberValiTextInputState()
    // Starts checked, and rememberSaveable keeps the user's choice across recreation of the sheet.
    var rememberNetwork by rememberSaveable { mutableStateOf(true) }
    // Used only as a boolean condition that selects the bottom padding.
    val keyboardState by keyboardAsState()
    val addPadding = PuraTheme.globalDimens.padding10
    val extraPadding = PuraTheme.globalDimens.padding40
    // Smaller bottom padding while the keyboard is open
    val bottomPadding by remember {
        // With derivedStateOf, bottomPadding changes only when keyboardState flips: open gives
        // padding10, closed gives padding40.
        derivedStateOf { if (keyboardState) addPadding else extraPadding }
    }
    // Taken from the parameter only on first composition, because remember has no key; after that
    // only this sheet sets it, to false.
    var wrongPasswordProvidedState by remember { mutableStateOf(wrongPasswordProvided) }
    // Values of both fields at first composition, kept as the baseline for spotting edits.
    val wrongPassword = remember { passwordState.value }
    val wrongNetworkName = remember { networkNameState.value }
    // Drops the wrong-password error once the credentials are edited
    LaunchedEffect(passwordState.value, networkNameState.value) {
        // This runs each time either value changes. It acts only while the flag is set and at
        // least one field differs from its baseline, so the check and the reset happen once per
        // error.
        if (wrongPasswordProvidedState &&
            (wrongPassword != passwordState.value || wrongNetworkName != networkNameState.value)
        ) {
            wrongPasswordProvidedState = false
            // Re-runs the password validators so the second one, which reads the flag just
            // cleared, is evaluated again.
            passwordState.validate()
        }
    }

    // From top to bottom: the close row, the text and fields, a weighted spacer, an optional note,
    // and Continue.
    Column(
        modifier = Modifier
            .padding(bottom = bottomPadding),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Top Row
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = PuraTheme.globalDimens.paddingNormal)
                .padding(vertical = PuraTheme.globalDimens.paddingSmallPlus),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.Top
        ) {
            // Closing calls onCloseClicked directly and logs no analytics event.
            IconButton(
                onClick = onCloseClicked,
                modifier = Modifier
                    .size(PuraTheme.globalDimens.space40),
            ) {
                Icon(imageVector = Icons.Filled.Close, contentDescription = null)
            }
        }
        // Content
        Column(
            modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Title
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            // Title, followed by the body text and the two input fields.
            Text(
                text = stringResource(id = R.string.wifi_setup_tips_enter_wifi_manually),
                style = PuraTheme.typography.bodyXLarge,
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
            // Body
            Text(
                text = stringResource(id = R.string.enter_network_manually_body),
                style = PuraTheme.typography.body
            )
            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
            // Network name
            val networkNameFieldCD = stringResource(id = R.string.cd_wifi_network_name_field)
            // Its one validator rejects names that are empty after trimming. For example, "   "
            // trims to "" and fails, while " a " trims to "a" and passes.
            ValiOutlinedTextInput(
                state = networkNameState,
                validators = listOf(
                    ValiTextValidator(
                        error = stringResource(id = R.string.enter_wifi_manually_name_error),
                        validator = { it.trim().length >= 1 }
                    )
                ),
                onValueChange = { newValue ->
                    if (networkNameState.value != newValue) {
                        // The name is stored as typed and trimmed on Continue, so leading and
                        // trailing spaces never reach the access point.
                        networkNameState.value = newValue
                    }
                },
                actions = KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) }),
                options = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Next
                ),
                label = { Text(text = stringResource(id = R.string.wifi_network_name_label_text)) },
                singleLine = true,
                modifier = Modifier
                    .semantics {
                        // The field's semantics get this localized description, resolved during
                        // composition above.
                        contentDescription =
                            networkNameFieldCD
                    },
            )
            // Password
            val passwordFieldCD = stringResource(id = R.string.cd_wifi_network_password_field)
            // The first validator needs the whole text to match CONFIG_SSID_PASSWORD_PATTERN,
            // since matches() tests the entire string. The second fails while
            // wrongPasswordProvidedState is true, whatever the text is.
            ValiOutlinedPasswordInput(
                state = passwordState,
                label = stringResource(id = R.string.password_label),
                modifier = Modifier
                    .fillMaxWidth()
                    .semantics {
                        contentDescription =
                            passwordFieldCD
                    },
                iconModifier = Modifier
                    .size(dimensionResource(R.dimen.password_icon_size)),
                validators = listOf(
                    ValiTextValidator(
                        error = stringResource(id = R.string.wifi_password_min_length_error),
                        validator = {
                            CONFIG_SSID_PASSWORD_PATTERN.matcher(
                                it
                            ).matches()
                        }
                    ),
                    ValiTextValidator(
                        error = stringResource(id = R.string.password_input_wrong_password_error),
                        validator = { !wrongPasswordProvidedState }
                    )
                ),
                imeAction = ImeAction.Done,
            )
            // Remember credentials
            RememberNetworkCheckbox(
                checked = rememberNetwork,
                onCheckedChange = {
                    val eventName = context.getString(
                        R.string.wifi_credentials_remember_network_checkbox
                    )
                    viewModel.logEvent(DefaultButtonTappedEvent(screenEvent, eventName))
                    rememberNetwork = it
                },
                modifier = Modifier.fillMaxWidth()
            )
        }
        // weight with fill = false lets the spacer take leftover height. This pushes the note and
        // Continue toward the bottom when there is room, without forcing the Column to fill.
        Spacer(modifier = Modifier.weight(1f, fill = false).fillMaxSize())
        // The note is shown only for device types for which supports5ghzWifi() returns false.
        if (!homeSetupFlow.deviceType.supports5ghzWifi()) {
            Text(
                text = stringResource(R.string.enter_wifi_manually_2ghz_note),
                modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                    .padding(bottom = PuraTheme.globalDimens.paddingNormal)
                    .fillMaxWidth(),
                textAlign = TextAlign.Center,
                style = PuraTheme.typography.body,
            )
        }
        // Continue Button
        val continueButtonCD = stringResource(id = R.string.cd_continue_btn)
        // Continue is enabled only while both field states report isValid.
        FilledButton(
            onClick = {
                scope.launch {
                    // Focus is cleared, and the handler then waits 150 ms before it reads the
                    // fields and logs.
                    focusManager.clearFocus()
                    delay(150)
                    // A null, empty or whitespace-only password becomes null. For example, "  "
                    // gives null, and "abc" is kept exactly as typed, without trimming.
                    val password = passwordState.value.takeIf { it?.isNotBlank() ?: false }
                    // A null name becomes "", and any other name is trimmed, so " Home " becomes
                    // "Home".
                    val networkName = networkNameState.value?.trim() ?: ""
                    // The third argument is true exactly when a non-blank password was given.
                    val accessPoint = WifiAccessPoint(networkName, password, password != null)
                    val diffuserType = DiffuserAnalyticsMapper
                        .mapToDiffuserAnalyticsType(homeSetupFlow.deviceType)
                    // Only the device id and the mapped diffuser type are filled in, and the other
                    // three fields are null.
                    val diffuserData = DiffuserData(deviceId, diffuserType, null, null, null)
                    // The connect attempt is logged with method MANUAL and the access point's rssi
                    // as a string.
                    viewModel.logEvent(
                        AttemptToConnectToWiFi(
                            screenEvent,
                            diffuserData,
                            AttemptToConnectToWiFi.Method.MANUAL,
                            accessPoint.rssi.toString()
                        )
                    )
                    // Both events are logged before onContinueClicked runs, so they are recorded
                    // before control passes back to the caller.
                    viewModel.logEvent(ContinueTapped(screenEvent))
                    // The caller receives the trimmed access point and the current checkbox state.
                    onContinueClicked(accessPoint, rememberNetwork)
                }
            },
            modifier = Modifier.fillMaxWidth().semantics {
                contentDescription = continueButtonCD
            },
            enabled = passwordState.isValid && networkNameState.isValid,
        ) {
            // The button label is the shared continue string.
            Text(text = stringResource(id = R.string.continue_label))
        }
    }
}

/**
 * Preview of the sheet with an empty device id and no-op callbacks.
 */
@Preview(showBackground = true)
@Composable
fun EnterWiFiManuallySheetPreview() {
    // The flow is remembered so the same Onboarding instance with device type PURA_4 is provided
    // on every recomposition.
    val previewFlow = remember {
        HomeSetupFlow.Onboarding(
            deviceType = DiffuserModel.PURA_4
        )
    }
    PuraTheme {
        // The sheet reads LocalHomeSetupFlow for analytics and for the 5 GHz note, so the preview
        // supplies its own flow.
        CompositionLocalProvider(LocalHomeSetupFlow provides previewFlow) {
            EnterWiFiManuallySheet(
                deviceId = "",
                onContinueClicked = { _, _ -> },
                onCloseClicked = {},
            )
        }
    }
}
