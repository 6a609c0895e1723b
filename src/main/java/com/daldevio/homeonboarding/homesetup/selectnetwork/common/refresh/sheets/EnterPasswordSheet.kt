/*
 * Shows a bottom sheet where the user types the password for a chosen Wi-Fi network and passes a
 * new secured access point, plus a remember-network flag, back to the caller. The home setup flow
 * comes from a composition local and is used to build the screen analytics event, which is also
 * the source of the checkbox tap events. When the caller reports a wrong password, the field
 * starts with the rejected password, and an error validator fails until that text changes.
 * Continue is enabled only while the input state is valid. Its handler clears focus, waits, then
 * calls onContinueClick from a coroutine.
 */
package com.daldevio.homeonboarding.homesetup.selectnetwork.common.refresh.sheets

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultButtonTappedEvent
import com.daldevio.base.analytics.ScreenEvents.EnterWiFiCredentialsPasswordScreenEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.CONFIG_SSID_PASSWORD_PATTERN
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.bottomsheet.BottomSheetWithDragIndicator
import com.daldevio.designsystem.components.valitextinput.ValiOutlinedPasswordInput
import com.daldevio.designsystem.components.valitextinput.ValiTextValidator
import com.daldevio.designsystem.components.valitextinput.rememberValiTextInputState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.homeonboarding.R
import com.daldevio.homeonboarding.common.WifiAccessPoint
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.toHomeDiffuserSetup
import unnamed.RememberNetworkCheckbox
import androidx.compose.ui.platform.LocalLifecycleOwner

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Needs LocalHomeSetupFlow from an ancestor, because the screen event is built from it.
 * wrongPasswordProvided is captured by remember at first composition, so a later change to it does
 * not reset the error flag while the sheet stays composed.
 */
@Composable
internal fun EnterPasswordSheet(
    selectedNetwork: WifiAccessPoint,
    onContinueClick: (
        accessPoint: WifiAccessPoint,
        rememberCredentials: Boolean
    ) -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    wrongPasswordProvided: Boolean = false
) {
    val context = LocalContext.current
    val flow = LocalHomeSetupFlow.current
    val screenEvent = EnterWiFiCredentialsPasswordScreenEvent(
        flow.toAnalyticsAppFlow(),
        flow.toHomeDiffuserSetup()
    )

    AnalyticsScreenLog(screenEvent = screenEvent, lifecycleOwner = LocalLifecycleOwner.current)

    // takeIf returns the stored password only when wrongPasswordProvided is true, otherwise the
    // initial value is null. For example, a retry after "hunter22" was rejected shows "hunter22"
    // in the field.
    val passwordState =
        rememberValiTextInputState(initialValue = selectedNetwork.password.takeIf { wrongPasswordProvided })

    // rememberSaveable restores this choice after state restoration. It defaults to true, so
    // credentials are remembered unless the user unchecks the box.
    val rememberNetwork = rememberSaveable { mutableStateOf(true) }
    // Plain remember is not restored after recreation, so the flag is taken again from the
    // parameter.
    val wasWrongPasswordProvided = remember { mutableStateOf(wrongPasswordProvided) }
    // Snapshot of the field's first value, which is the rejected password on a retry. The effect
    // below compares edits against it, and it is never updated.
    val wrongPassword = remember { mutableStateOf(passwordState.value) }

    val scope = rememberCoroutineScope()
    val focusManager = LocalFocusManager.current

    // Once the user edits the rejected password, the wrong-password error no longer applies
    LaunchedEffect(key1 = passwordState.value) {
        // With "hunter22" prefilled, typing "hunter223" makes the values differ and clears the
        // flag, so the second validator passes. Typing back "hunter22" keeps it cleared, since
        // nothing sets the flag to true again.
        if (wasWrongPasswordProvided.value && wrongPassword.value != passwordState.value) {
            wasWrongPasswordProvided.value = false
        }
    }

    // imePadding keeps the content above the keyboard, and animateContentSize smooths height
    // changes such as the error spacer appearing.
    BottomSheetWithDragIndicator {
        Column(
            modifier = Modifier
                .imePadding()
                .animateContentSize()
                .padding(bottom = PuraTheme.globalDimens.padding40),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Column(
                modifier = Modifier.padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge
                ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = stringResource(R.string.enter_wifi_password_title),
                    style = PuraTheme.typography.bodyXLarge,
                )
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

                Text(
                    text = stringResource(
                        R.string.enter_wifi_password_network_name_text,
                        selectedNetwork.ssid
                    ),
                    style = PuraTheme.typography.body
                )

                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

                val passwordInputCd =
                    stringResource(R.string.cd_wifi_network_password_field)
                // Both validators feed passwordState.isValid, which gates the Continue button. The
                // second one reads Compose state, so clearing the flag can change its result.
                ValiOutlinedPasswordInput(
                    modifier = Modifier.fillMaxWidth().semantics {
                        contentDescription = passwordInputCd
                    },
                    state = passwordState,
                    label = stringResource(R.string.password_label),
                    validators = listOf(
                        ValiTextValidator(
                            error = stringResource(
                                R.string.wifi_password_min_length_error
                            ),
                            validator = {
                                CONFIG_SSID_PASSWORD_PATTERN.matcher(it).matches()
                            }
                        ),
                        ValiTextValidator(
                            error = stringResource(
                                R.string.password_input_wrong_password_error
                            ),
                            validator = {
                                !wasWrongPasswordProvided.value
                            }
                        )
                    ),
                    imeAction = ImeAction.Done,
                    iconModifier = Modifier.size(dimensionResource(R.dimen.password_icon_size)),
                )

                // Adds space between a shown error and the checkbox only when the input state
                // reports an error.
                if (passwordState.error != null) {
                    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))
                }

                RememberNetworkCheckbox(
                    checked = rememberNetwork.value,
                    onCheckedChange = remember(logEvent, screenEvent, context, rememberNetwork) {
                        {
                            logEvent(
                                DefaultButtonTappedEvent(
                                    source = screenEvent,
                                    buttonText = context.getString(
                                        R.string.wifi_credentials_remember_network_checkbox
                                    )
                                )
                            )
                            // it is the new checked value passed by the checkbox.
                            rememberNetwork.value = it
                        }
                    },
                    modifier = Modifier.fillMaxWidth()
                )
            } // padded column

            Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

            val continueBtnCd = stringResource(R.string.cd_continue_btn)
            FilledButton(
                onClick = remember(
                    scope,
                    focusManager,
                    selectedNetwork,
                    passwordState,
                    rememberNetwork,
                    onContinueClick
                ) {
                    {
                        // rememberCoroutineScope is cancelled when the sheet leaves composition.
                        // If that happens during the delay, onContinueClick is not called.
                        scope.launch {
                            // Focus is cleared before the callback so the field is no longer
                            // focused when the caller acts.
                            focusManager.clearFocus()
                            delay(100) // Wait briefly after clearing focus
                            // Sends a new access point rather than `selectedNetwork` itself. It
                            // is always secured and has the typed password and the network's rssi.
                            onContinueClick(
                                WifiAccessPoint(
                                    ssid = selectedNetwork.ssid,
                                    password = passwordState.value,
                                    secured = true,
                                    rssi = selectedNetwork.rssi
                                ),
                                rememberNetwork.value
                            )
                        }
                    }
                },
                enabled = passwordState.isValid,
                modifier =
                Modifier.fillMaxWidth().semantics {
                    contentDescription = continueBtnCd
                },
            ) {
                Text(text = stringResource(R.string.continue_btn))
            }
        } // parent column
    } // bottom sheet
}

/**
 * Previews an unsecured network with a null password. wrongPasswordProvided keeps its false
 * default, so no rejected password is prefilled.
 */
@Preview(showBackground = true)
@Composable
internal fun EnterPasswordSheetPreview() {
    // Remembered so recompositions provide the same flow instance.
    val flow = remember {
        HomeSetupFlow.Onboarding(
            deviceType = DiffuserModel.PURA_4
        )
    }
    PuraTheme {
        // The sheet reads LocalHomeSetupFlow, so the preview must provide one.
        CompositionLocalProvider(
            value = LocalHomeSetupFlow provides flow
        ) {
            EnterPasswordSheet(
                selectedNetwork = WifiAccessPoint(
                    ssid = "Home Network",
                    password = null,
                    secured = false,
                ),
                onContinueClick = { _, _ -> },
                logEvent = {}
            )
        }
    }
}
