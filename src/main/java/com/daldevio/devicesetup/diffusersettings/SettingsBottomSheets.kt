/*
 * Builds three diffuser settings bottom sheets: light control (color, brightness, on/off), Wi‑Fi
 * network info, and an ambient mode switch. Each public sheet logs an analytics screen event and
 * wraps its content in DiffuserSettingsBottomSheetTemplate. The light sheet seeds
 * LightControlViewModel with a LightControlConfiguration and reads its dynamic UI state. It keeps
 * a local copy of the settings that is refreshed once the view model reports it is initialized.
 * Picker colors go through a MutableState and a 300 ms debounced snapshotFlow before reaching
 * changeLightColor, while brightness and toggle events are forwarded at once. The Wi‑Fi sheet
 * passes one shared AmbientModeScreenEvent into every caller callback.
 */
package com.daldevio.devicesetup.diffusersettings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.godaddy.android.colorpicker.HsvColor
import com.godaddy.android.colorpicker.harmony.ColorHarmonyMode
import com.godaddy.android.colorpicker.harmony.HarmonyColorPicker
import com.daldevio.base.analytics.ScreenEvents.AmbientModeScreenEvent
import com.daldevio.base.analytics.ScreenEvents.AnalyticsAppFlow
import com.daldevio.base.analytics.ScreenEvents.NightlightSettingsScreenEvent
import com.daldevio.baseui.utility.HapticFeedbackEventHandler
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserWifiInfo
import com.daldevio.datasources.entity.diffuser.WifiRssiEnum
import com.daldevio.datasources.entity.diffuser.getShortSignalStrengthResId
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.ButtonTextWithProgressIndicator
import com.daldevio.designsystem.components.DiffuserSettingsBottomSheetTemplate
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.components.UnderlinedButtonTextNew
import com.daldevio.designsystem.components.SwitchWithLoadingNew
import com.daldevio.designsystem.components.slider.LightBrightnessSlider
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import org.koin.androidx.compose.koinViewModel
import com.daldevio.base.R
import unnamed.LightControlConfiguration
import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity

/**
 * The entry point for the light sheet. The caller supplies the diffuser identity, its current
 * light settings and the controller, and the view model does the rest; the view model is resolved
 * through Koin unless one is passed in.
 */
@Composable
fun LightControlBottomSheetComponent(
    diffuserId: String,
    currentLightSettings: DiffuserLightSettings,
    controller: DiffuserController,
    lightControlViewModel: LightControlViewModel = koinViewModel(),
) {
    // Remembered with no keys, so it keeps the first currentLightSettings it was given. After
    // that, only the initialization effect below replaces its value; a changed parameter does not.
    var localSettings = remember { mutableStateOf(currentLightSettings) }

    // Restarts whenever the id, controller or incoming settings change, and pushes a fresh
    // configuration into the view model each time.
    LaunchedEffect(diffuserId, controller, currentLightSettings) {
        lightControlViewModel.setInitialState(LightControlConfiguration(diffuserId, currentLightSettings, controller))
    }

    // Collected with collectAsStateWithLifecycle, so updates are only gathered while the lifecycle
    // is at least STARTED.
    val dynamicState by lightControlViewModel.lightControlDynamicUiState.collectAsStateWithLifecycle()

    HapticFeedbackEventHandler(viewModel = lightControlViewModel)

    val isInitialized = dynamicState.isInitialized

    // Keyed on the flag, so it runs on first composition and on every flip. It only copies
    // settings when the flag is true. If the view model has no configuration yet, it falls back to
    // the parameter.
    LaunchedEffect(isInitialized) {
        if (dynamicState.isInitialized) {
            val configured = lightControlViewModel.lightControlConfiguration
            localSettings.value = configured?.currentLightSettings ?: currentLightSettings
        }
    }

    // When the flag flips, key throws away every remembered value inside the content, such as the
    // picker's color state, and rebuilds it from the refreshed localSettings.
    key(dynamicState.isInitialized) {
        LightControlBottomSheetContent(
            settings = localSettings.value,
            onUpdateLightColor = lightControlViewModel::changeLightColor,
            onUpdateBrightness = lightControlViewModel::changeLightBrightness,
            onToggle = lightControlViewModel::toggleLight,
            isOn = dynamicState.isActive,
            isLoading = dynamicState.isLoading,
        )
    }

    ViewModelBottomSheetMessageHandler(viewModel = lightControlViewModel)
}

/**
 * True whenever the warning card should be shown. Example: connected with rssi POOR gives true,
 * connected with null info gives true, and connected with a known rssi that is not POOR gives
 * false.
 */
private fun isWifiSignalUnavailable(isConnected: Boolean, info: DiffuserWifiInfo?): Boolean {
    return !isConnected || info == null || info.rssi == WifiRssiEnum.UNKNOWN || info.rssi == WifiRssiEnum.POOR
}

@Composable
private fun LightControlBottomSheetContent(
    settings: DiffuserLightSettings,
    onUpdateLightColor: (color: Int) -> Unit,
    onUpdateBrightness: (brightness: Int) -> Unit,
    onToggle: (turnOn: Boolean) -> Unit,
    isOn : Boolean,
    isLoading : Boolean
) {
    // Logged with the current lifecycle owner each time this content enters composition.
    AnalyticsScreenLog(screenEvent = NightlightSettingsScreenEvent(), AnalyticsLocal.current)

    DiffuserSettingsBottomSheetTemplate {
        LightControlContentBody(
            settings = settings,
            onUpdateLightColor = onUpdateLightColor,
            onUpdateBrightness = onUpdateBrightness,
            onToggle = onToggle,
            isOn = isOn,
            isLoading = isLoading
        )
    }
}

/**
 * Called inside snapshotFlow, so reading state.value here is what lets the flow notice a newly
 * picked color.
 */
private fun currentHsvColor(state: MutableState<HsvColor>): HsvColor {
    return readHsvColorState(state)
}

@Composable
private fun LightControlContentBody(
    settings: DiffuserLightSettings,
    onUpdateLightColor: (color: Int) -> Unit,
    onUpdateBrightness: (brightness: Int) -> Unit,
    onToggle: (turnOn: Boolean) -> Unit,
    isOn : Boolean,
    isLoading : Boolean,
) {
    val lightColor = settings.color
    val lightBrightness = settings.brightness
    // Keyed on the incoming color. When the settings bring a new color, the picker state is
    // reseeded with it instead of keeping the old pick.
    val pickedColor = remember(lightColor) {
        mutableStateOf<HsvColor>(HsvColor.from(Color(lightColor)))
    }

    // Shares the lightColor key with pickedColor, so the collector restarts and compares against
    // the new value. snapshotFlow emits the current color and then each change. debounce(300) only
    // lets a color through after 300 ms without a further pick, and collectLatest drops work that
    // a newer color has replaced.
    LaunchedEffect(lightColor) {
        snapshotFlow { currentHsvColor(pickedColor) }
            .debounce(300)
            .collectLatest { hsv ->
                val newInt = hsv.toColor().toArgb()
                // A value is only sent when its ARGB integer differs from the color this sheet was
                // composed with, so an unchanged pick does not trigger an update.
                if (newInt != lightColor) {
                    onUpdateLightColor(newInt)
                }
            }
    }

    // The square picker area fades to 40% opacity while the light is off. It stays composed, and
    // picks are ignored because of onHsvColorPicked.
    Column(
        modifier = Modifier
            .padding(
                horizontal = PuraTheme.globalDimens.padding56,
            )
            .fillMaxWidth()
            .aspectRatio(1f)
            .alpha(
                if (isOn) 1f else .4f
            ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.Center
    ) {
        // The displayed color comes from pickedColor. Writes come back through onHsvColorPicked,
        // which means the debounce flow above is the only route from the picker to the view model.
        HarmonyColorPicker(
            harmonyMode = ColorHarmonyMode.NONE,
            color = readHsvColorState(pickedColor),
            showBrightnessBar = false
        ){
            onHsvColorPicked(isOn, pickedColor, it)
        }
    }

    Spacer(
        modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge)
    )

    val brightnessSliderDescription = stringResource(R.string.cd_light_intensity_slider)

    // Unlike color, brightness changes go straight to the view model with no debounce. The slider
    // is disabled while the light is off.
    LightBrightnessSlider(
        modifier = Modifier
            .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
            .semantics {
                contentDescription = brightnessSliderDescription
            },
        initialBrightness = lightBrightness,
        onBrightnessChanged = {
            notifyBrightnessChanged(onUpdateBrightness, it)
        },
        enabled = isOn
    )

    Spacer(
        modifier = Modifier.height(PuraTheme.globalDimens.paddingXxlarge)
    )

    // When the light is on, an outlined "turn off" button sends onToggle(false). When it is off, a
    // filled "turn on" button sends onToggle(true). Both buttons are disabled and show progress
    // while a toggle is loading.
    if (isOn) {
        OutlinedButton(
            onClick = {
                invokeOffCallback(onToggle)
            },
            enabled = !isLoading
        ) {
            LightOffButtonLabel(isLoading)
        }
    } else {
        FilledButton(
            onClick = {
                invokeOnCallback(onToggle)
            },
            enabled = !isLoading
        ) {
            LightOnButtonLabel(isLoading)
        }
    }

    Spacer(
        modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall)
    )
}

private fun readHsvColorState(state: MutableState<HsvColor>): HsvColor {
    return state.value
}

private fun writeHsvColorState(state: MutableState<HsvColor>, value: HsvColor) {
    state.value = value
}

// Picked colors are only taken over while the light is on
private fun onHsvColorPicked(isEnabled: Boolean, state: MutableState<HsvColor>, color: HsvColor) {
    // When the light is off, nothing is written, so the state does not change and the debounced
    // flow has nothing new to send.
    if (isEnabled) {
        writeHsvColorState(state, color)
    }
}

private fun notifyBrightnessChanged(onUpdateBrightness: (brightness: Int) -> Unit, brightness: Int) {
    onUpdateBrightness(brightness)
}

private fun invokeOffCallback(onToggle: (turnOn: Boolean) -> Unit) {
    onToggle(false)
}

@Composable
private fun RowScope.LightOnButtonLabel(isLoading: Boolean) {
    // Uses the background color at half alpha so the spinner stays visible on the filled button.
    ButtonTextWithProgressIndicator(
        text = stringResource(R.string.bottom_sheet_light_turn_on),
        showProgressIndicator = isLoading,
        progressColor = PuraTheme.colors.background.copy(
            .5f
        )
    )
}

private fun invokeOnCallback(onToggle: (turnOn: Boolean) -> Unit) {
    onToggle(true)
}

@Composable
private fun RowScope.LightOffButtonLabel(isLoading: Boolean) {
    // Uses the primary text color at half alpha to suit the outlined button.
    ButtonTextWithProgressIndicator(
        text = stringResource(R.string.bottom_sheet_light_turn_off),
        showProgressIndicator = isLoading,
        progressColor = PuraTheme.colors.textPrimary.copy(
            .5f
        )
    )
}

@Composable
private fun WiFiInfoItem(label: String, value: String) {
    // A single line holding a label and a value. Only the value is truncated with an ellipsis, so
    // a long SSID gives way before the label does.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                vertical = PuraTheme.globalDimens.paddingSmall
            ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = label,
            modifier = Modifier.padding(end = PuraTheme.globalDimens.paddingXxsmall),
            maxLines = 1,
            style = PuraTheme.typography.bodySemiBold
        )
        Text(
            text = value,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = PuraTheme.typography.body
        )
    }
}

/**
 * Only composed when isWifiSignalUnavailable is true, so the fallback branches below cover a
 * connected device whose rssi is UNKNOWN or whose info is null.
 */
@Composable
private fun WifiInfoCard(isConnected: Boolean, signalInfo: DiffuserWifiInfo?) {
    // Determine card icon, description, and color based on signal information
    val cardIcon = when {
        // Being disconnected is checked first. Example: disconnected with rssi POOR still gets the
        // disconnected icon and text.
        isConnected.not() -> painterResource(R.drawable.ic_status_disconnected)
        signalInfo?.rssi == WifiRssiEnum.POOR -> painterResource(R.drawable.ic_wifi_low_new)
        else -> painterResource(R.drawable.ic_wifi_unknown)
    }

    val cardDescription = when {
        isConnected.not() -> stringResource(R.string.wifi_info_sheet_no_signal_info)
        signalInfo?.rssi == WifiRssiEnum.POOR -> stringResource(R.string.wifi_info_sheet_weak_signal_info)
        else -> stringResource(R.string.wifi_info_sheet_unknown_signal_info)
    }

    // The card color depends only on the connection: citrus for weak or unknown signal while
    // connected, and the error color while disconnected. The icon tint follows the same split.
    val cardColor = when {
        isConnected -> colorResource(R.color.secondary_citrus)
        else -> colorResource(R.color.system_error)
    }

    val iconColor = when {
        isConnected -> PuraTheme.colors.textPrimary
        else -> Color.White
    }

    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingNormal))

    Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusSmall),
        colors = CardColors(
            containerColor = cardColor,
            contentColor = iconColor,
            disabledContainerColor = cardColor,
            disabledContentColor = iconColor
        )
    ) {
        Row(
            modifier = Modifier.padding(PuraTheme.globalDimens.paddingNormal),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.Start
        ) {
            // Null info is treated as UNKNOWN here. It is used only to build the icon's content
            // description.
            val rssiValue = signalInfo?.rssi ?: WifiRssiEnum.UNKNOWN
            val textStyle = PuraTheme.typography.bodySmall
            // Pushes the icon down by half the gap between line height and font size, so it lines
            // up with the first text line. Example: a line height of 20 and a font size of 14 give
            // 3.dp.
            val topPadding =
                ((textStyle.lineHeight.value - textStyle.fontSize.value) / 2).dp
            // The icon size scales with the user's font scale. Example: a scale of 1.3 makes it
            // 1.3 times paddingNormal, so it keeps pace with the text.
            Icon(
                modifier = Modifier
                    .padding(top = topPadding)
                    .size(
                        size = PuraTheme.globalDimens.paddingNormal * LocalDensity.current.fontScale,
                    ),
                painter = cardIcon,
                tint = iconColor,
                contentDescription = stringResource(rssiValue.longStringResId) +
                        stringResource(R.string.cd_global_icon_suffix)
            )

            Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))

            Text(
                text = cardDescription,
                style = textStyle.copy(
                    color = iconColor
                )
            )
        }
    }

    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))
}

@Composable
fun WifiNetworkInfoBottomSheetComponent(

    isConnected: Boolean,
    signalInfo: DiffuserWifiInfo?,

    onChangeWifiClick: (AmbientModeScreenEvent) -> Unit,

    onGeneralWifiTroubleshootingClick: (AmbientModeScreenEvent) -> Unit,
    onOfflineTroubleshootingClick: (AmbientModeScreenEvent) -> Unit
) {
    // Built once per composition. The same instance is logged and handed to every button callback,
    // so callers receive the event for this sheet.
    val event = AmbientModeScreenEvent(flow = AnalyticsAppFlow.DIFFUSER_LIST_V2)
    AnalyticsScreenLog(screenEvent = event, AnalyticsLocal.current)

    DiffuserSettingsBottomSheetTemplate {

        WifiNetworkInfoSheetContent(
            isConnected,
            signalInfo,
            onChangeWifiClick,
            event,
            onGeneralWifiTroubleshootingClick,
            onOfflineTroubleshootingClick
        )
    }
}

@Composable
private fun WifiNetworkInfoSheetContent(
    isConnected: Boolean,
    signalInfo: DiffuserWifiInfo?,
    onChangeWifiClick: (AmbientModeScreenEvent) -> Unit,
    event: AmbientModeScreenEvent,
    onGeneralWifiTroubleshootingClick: (AmbientModeScreenEvent) -> Unit,
    onOfflineTroubleshootingClick: (AmbientModeScreenEvent) -> Unit
) {
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Text(
            text = stringResource(R.string.wifi_info_sheet_title),
            modifier = Modifier.padding(
                vertical = PuraTheme.globalDimens.defaultVerticalPaddingBodySmall
            ),
            textAlign = TextAlign.Start,
            style = PuraTheme.typography.bodyXLarge
        )
    }

    // Either the warning card or a 32 dp gap is shown, which keeps the info rows at a similar
    // offset in both cases.
    if (isWifiSignalUnavailable(isConnected, signalInfo)) {
        WifiInfoCard(isConnected, signalInfo)
    } else {
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))
    }

    WiFiInfoItem(
        label = stringResource(R.string.wifi_info_sheet_network_name),
        value = signalInfo?.ssid ?: "-"
    )

    WiFiInfoItem(
        label = stringResource(R.string.wifi_info_sheet_signal_strength),
        value = stringResource(signalInfo?.rssi.getShortSignalStrengthResId(isConnected))
    )

    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding32))

    FilledButton(
        onClick = {
            invokeChangeWifiClick(onChangeWifiClick, event)
        },
        modifier = Modifier
            .fillMaxWidth(),
        contentPadding = PaddingValues(
            vertical = PuraTheme.globalDimens.paddingNone,
            horizontal = PuraTheme.globalDimens.paddingNone
        )
    ) {
        Text(
            text = stringResource(R.string.wifi_info_sheet_title)
        )
    }

    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))

    // The target depends on the connection: connected goes to general Wi‑Fi troubleshooting, and
    // disconnected goes to offline troubleshooting. TroubleshootButtonLabel follows the same split
    // so the label matches the action.
    TextButton(
        onClick = {
            dispatchTroubleshootingClick(
                isConnected,
                onGeneralWifiTroubleshootingClick,
                event,
                onOfflineTroubleshootingClick
            )
        },
        contentPadding = PaddingValues(
            vertical = PuraTheme.globalDimens.paddingNone,
            horizontal = PuraTheme.globalDimens.paddingNone
        ),
    ) {
        TroubleshootButtonLabel(isConnected)
    }

    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
}

private fun invokeChangeWifiClick(
    onChangeWifiClick: (AmbientModeScreenEvent) -> Unit,
    event: AmbientModeScreenEvent
) {
    onChangeWifiClick(event)
}

private fun dispatchTroubleshootingClick(
    isConnected: Boolean,
    onGeneralWifiTroubleshootingClick: (AmbientModeScreenEvent) -> Unit,
    event: AmbientModeScreenEvent,
    onOfflineTroubleshootingClick: (AmbientModeScreenEvent) -> Unit
) {
    if (isConnected) {
        onGeneralWifiTroubleshootingClick(event)
    } else {
        onOfflineTroubleshootingClick(event)
    }
}

@Composable
private fun RowScope.TroubleshootButtonLabel(isConnected: Boolean) {
    // The label uses the same condition as dispatchTroubleshootingClick, so if one of them
    // changes, the other has to change with it.
    val buttonTextResId = if (isConnected)
        R.string.wifi_info_sheet_connection_help_button
    else
        R.string.troubleshoot

    UnderlinedButtonTextNew(
        text = stringResource(buttonTextResId),
        style = PuraTheme.typography.bodySmallSemiBold,
    )
}

@Composable
fun AmbientModeBottomSheetComponent(
    isOn : Boolean,
    isLoading : Boolean,
    onToggleClick: (turnOn: Boolean) -> Unit
) {
    // A new event object is created on each composition and logged with the current lifecycle
    // owner.
    AnalyticsScreenLog(screenEvent = AmbientModeScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2), AnalyticsLocal.current)

    DiffuserSettingsBottomSheetTemplate {

        AmbientModeBottomSheetContent(isOn, isLoading, onToggleClick)
    }
}

@Composable
private fun AmbientModeBottomSheetContent(
    isOn : Boolean,
    isLoading : Boolean,
    onToggleClick: (turnOn: Boolean) -> Unit
) {
    // The caller owns the on and loading state. This content only shows that state and reports the
    // switch's requested value.
    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmallPlus))

    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // As the only weighted child, the text takes whatever width the switch leaves, and its end
        // padding keeps it away from the switch.
        Text(
            text = stringResource(R.string.dialog_ambient_mode_message),
            modifier = Modifier
                .weight(2f)
                .padding(end = PuraTheme.globalDimens.paddingLarge),
            textAlign = TextAlign.Start,
            style = PuraTheme.typography.body
        )

        // The switch passes its requested state to onToggleClick unchanged. It shows loading from
        // the caller's flag and does not change isOn itself.
        SwitchWithLoadingNew(
            checked = isOn,
            loading = isLoading,
            onToggleClick = onToggleClick
        )
    }
}
