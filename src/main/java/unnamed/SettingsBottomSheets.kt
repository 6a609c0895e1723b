/*
 * Builds the Compose bottom sheets for diffuser settings: an ambient-mode toggle, a night-light
 * control with a color picker and brightness slider, and a Wi-Fi network info sheet. Each public
 * sheet logs an analytics screen event with the current lifecycle owner and draws its content
 * inside DiffuserSettingsBottomSheetTemplate. The light sheet sends its inputs to
 * LightControlViewModel as a configuration, collects the view model's state, and passes callbacks
 * down to a private content composable that sends color, brightness and on/off changes back to the
 * view model. The Wi-Fi sheet uses shouldShowTroubleshooting to choose between a problem card and
 * a spacer, and sends the help button to one of two callbacks depending on the connection state.
 */
package unnamed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.material3.Card
import androidx.compose.material3.CardColors
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.compose.koinViewModel

import com.daldevio.base.analytics.AmbientModeScreenEvent
import com.daldevio.base.analytics.AnalyticsAppFlow
import com.daldevio.base.analytics.NightlightSettingsScreenEvent

@Composable
fun AmbientModeBottomSheetComponent(
    isOn: Boolean,
    isChecked: Boolean,
    onToggleClick: (Boolean) -> Unit,
) {
    // Logs the ambient-mode screen event under the DIFFUSER_LIST_V2 flow, the same event type the
    // Wi-Fi sheet logs.
    AnalyticsScreenLog(AmbientModeScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2), LocalLifecycleOwner.current)
    DiffuserSettingsBottomSheetTemplate{
        Spacer(modifier = Modifier.height(AppTheme.paznSpacing.sheetTopSpacing))
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The text is the row's only weighted child, so it takes whatever width the toggle
            // leaves, with end padding as a gap.
            Text(
                text = stringResource(StringRes.dialog_ambient_mode_message),
                modifier = Modifier.weight(2f).padding(end = AppTheme.paznSpacing.contentSpacing),
                textAlign = TextAlign.Start,
                style = AppTheme.typography.body
            )
            // The sheet keeps no toggle state of its own; isOn, isChecked and the click callback
            // come unchanged from the caller.
            DiffuserToggle(isOn, isChecked, onToggleClick)
        }
    }
}

@Composable
fun LightControlBottomSheetComponent(
    diffuserId: String,
    currentLightSettings: LightSettings,
    controller: ActiveController,
    lightControlViewModel: LightControlViewModel  = koinViewModel()
){
    // Holds the settings shown by the content. remember has no keys, so later changes to
    // currentLightSettings don't reset this value; only the readiness effect below overwrites it.
    val lightSettings = remember { mutableStateOf(currentLightSettings) }

    // Runs again whenever the diffuser id, controller or incoming settings change, sending a fresh
    // configuration to the view model each time.
    LaunchedEffect(diffuserId, controller, currentLightSettings) {
        lightControlViewModel.setConfiguration(
            LightControlConfiguration(
                diffuserId,
                currentLightSettings,
                controller
            )
        )
    }

    val state by lightControlViewModel.stateFlow.collectAsStateWithLifecycle()
    // Called on every recomposition of this composable, after the state collection is set up.
    lightControlViewModel.handleViewModelEvents()

    // Restarts whenever isReady changes, but only writes when it becomes true. The view model's
    // stored configuration is used first, and the incoming settings are used if configuration()
    // returns null.
    LaunchedEffect(state.isReady) {
        if (state.isReady) {
            val defaultSettings = lightControlViewModel.configuration()?.currentLightSettings ?: currentLightSettings
            lightSettings.value = defaultSettings
        }
    }

    // Recreates the content whenever readiness changes, resetting its local picker state
    key(state.isReady) {
        // Color, brightness and toggle changes go straight to the view model; busy and light-on
        // flags come from the collected state.
        LightControlBottomSheetContent(
            lightSettings.value,
            { color -> lightControlViewModel.updateColor(color) },
            { brightness -> lightControlViewModel.updateBrightness(brightness) },
            { isOn -> lightControlViewModel.toggleLight(isOn) },
            state.isBusy,
            state.isLightOn
        )
    }

    // Runs on every recomposition, after the content has been emitted.
    lightControlViewModel.showMessageResource()
}

@Composable
private fun LightControlBottomSheetContent(
    lightSettings: LightSettings,
    onColorChange: (Int) -> Unit,
    onBrightnessChange: (Int) -> Unit,
    onLightToggle: (Boolean) -> Unit,
    isBusy: Boolean,
    isLightOn: Boolean,
){
    // Logs the night-light settings screen event each time this content enters composition.
    AnalyticsScreenLog(NightlightSettingsScreenEvent(), LocalLifecycleOwner.current)

    DiffuserSettingsBottomSheetTemplate {
        val lightColor = lightSettings.colorValue
        val brightness = lightSettings.brightness
        // Keyed on lightColor, so when the saved color changes, for example from one value A to
        // another value B, the picker state is rebuilt from B and local edits are dropped.
        var currentColor by remember(lightColor) { mutableStateOf(PickerColor.from(Color(lightColor))) }

        // Reports picked colors that differ from the persisted one
        LaunchedEffect(lightColor) {
            // snapshotFlow emits the current picker color at once and then on each change;
            // collectLatest drops work still in progress for an older color. The effect restarts
            // whenever lightColor changes, so comparisons always use the latest saved color.
            snapshotFlow { currentColor }.collectLatest { newColor ->
                val newColorValue = newColor.toColorInt()
                if (newColorValue != lightColor) {
                    onColorChange(newColorValue)
                }
            }
        }

        // A full-width square that holds the picker, faded to 40% opacity while the light is off.
        Column(
            modifier = Modifier
                .padding(horizontal = AppTheme.paznSpacing.horizontalPadding)
                .fillMaxWidth()
                .aspectRatio(1f)
                .alpha(if (!isLightOn) 0.4f else 1f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Picks update currentColor only while the light is on, so colors chosen while it is
            // off never reach onColorChange.
            ColorPicker(
                mode = PickerMode.NONE,
                color = currentColor,
                showBrightnessBar = false,
                onColorChanged = { newColor ->
                    if (isLightOn) {
                        currentColor = newColor
                    }
                }
            )
        }
        Spacer(Modifier.height(AppTheme.paznSpacing.contentSpacing))
        // Resolved here because stringResource is composable and can't be called inside the
        // semantics block.
        val sliderDescription = stringResource(BaseStringRes.cd_light_intensity_slider)
        // The slider reads brightness straight from lightSettings and forwards changes unchanged;
        // no local state holds the brightness, and the slider is disabled while the light is off.
        LightBrightnessSlider(
            value = brightness,
            onValueChange = onBrightnessChange,
            modifier = Modifier
                .padding(horizontal = AppTheme.paznSpacing.contentSpacing)
                .semantics {
                    contentDescription = sliderDescription
                },
            isEnabled = isLightOn
        )
        Spacer(Modifier.height(AppTheme.paznSpacing.sliderBottomSpacing))

        // The button offers the opposite of the current state: Turn off while on, Turn on while
        // off. Both are disabled while busy, and ButtonText receives the busy flag and a
        // half-transparent color.
        if (isLightOn) {
            OutlinedButton(
                onClick = { onLightToggle(false) },
                enabled = !isBusy
            ) {
                ButtonText(
                    stringResource(StringRes.bottom_sheet_light_turn_off),
                    isBusy,
                    AppTheme.colorScheme.surface.copy(alpha = 0.5f)
                )
            }
        } else {
            FilledButton(
                onClick = { onLightToggle(true) },
                enabled = !isBusy
            ) {
                ButtonText(
                    stringResource(StringRes.bottom_sheet_light_turn_on),
                    isBusy,
                    AppTheme.colorScheme.primary.copy(alpha = 0.5f)
                )
            }
        }
        Spacer(Modifier.height(AppTheme.paznSpacing.smallSpacing))
    }
}

@Composable
private fun WiFiInfoItem(title: String, value: String){
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = AppTheme.paznSpacing.smallSpacing),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(end = AppTheme.paznSpacing.itemTitleEndPadding),
            maxLines = 1,
            style = AppTheme.typography.itemTitle
        )
        Text(
            text = value,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = AppTheme.typography.body
        )
    }
}

@Composable
private fun WifiInfoCard(isOn: Boolean, latestWifiInfo: WifiInfo?) {
    // Icon priority: off gives the disconnected icon; on with POOR signal gives the low-signal
    // icon; any other case, including null Wi-Fi info, gives the unknown icon. The text below
    // follows the same three cases.
    val infoIcon =
        if (!isOn) painterResource(ImageResources.ic_status_disconnected) else
            if (latestWifiInfo?.signalStrength == SignalStrength.POOR) painterResource(ImageResources.ic_wifi_low_new) else painterResource(ImageResources.ic_wifi_unknown)
    val infoText =
        if (!isOn) stringResource(StringRes.wifi_info_sheet_no_signal_info) else if (latestWifiInfo?.signalStrength == SignalStrength.POOR) stringResource(
            StringRes.wifi_info_sheet_weak_signal_info) else stringResource(StringRes.wifi_info_sheet_unknown_signal_info)
    // Card colors depend only on isOn, not on signal strength: a citrus background when on, the
    // error color with white content when off.
    val containerColor =
        if (isOn) colorResource(ColorTokens.secondary_citrus) else colorResource(ColorTokens.system_error)
    val contentColor =
        if (isOn) AppTheme.colorScheme.surface else Color.White

    Spacer(
        modifier = Modifier
            .height(AppTheme.paznSpacing.cardPadding)
    )
    Card(
        modifier = Modifier
            .fillMaxWidth(),
        shape = RoundedCornerShape(AppTheme.paznSpacing.cardCornerRadius),
        colors = CardColors(containerColor, contentColor, containerColor, contentColor)
    ) {
        Row(
            modifier = Modifier.padding(AppTheme.paznSpacing.cardPadding),
            verticalAlignment = Alignment.Top
        ) {
            // Missing Wi-Fi info counts as UNKNOWN, but only for the icon's content description.
            val signalStrength = latestWifiInfo?.signalStrength ?: SignalStrength.UNKNOWN
            val textStyle = AppTheme.typography.cardBody
            // Top padding is half the gap between line height and font size, both read as dp; a 24
            // line height with a 16 font size gives 4dp.
            Icon(
                painter = infoIcon,
                contentDescription = stringResource(signalStrength.longStringResId) +
                    stringResource(BaseStringRes.cd_global_icon_suffix),
                // Aligns the icon with the first line of the text
                modifier = Modifier
                    .padding(top = (textStyle.lineHeight.value.dp - textStyle.fontSize.value.dp) / 2)
                    .size(scaledDp(AppTheme.paznSpacing.cardPadding)),
                tint = contentColor
            )
            Spacer(modifier = Modifier.width(AppTheme.paznSpacing.smallSpacing))
            Text(text = infoText, style = AppTheme.typography.cardBody.copy(color = contentColor))
        }
    }
    Spacer(
        modifier = Modifier
            .height(AppTheme.paznSpacing.contentSpacing)
    )
}

/**
 * Determines if the Wi-Fi problem card should be shown.
 * @return true if not connected, no Wi-Fi info is known, or the signal is UNKNOWN or POOR, false otherwise.
 */
private fun shouldShowTroubleshooting(
    isConnected: Boolean,
    latestWifiInfo: WifiInfo?
): Boolean {
    // The checks short-circuit in order, so the strength checks run only when latestWifiInfo is
    // non-null. A connected device with known info whose strength is neither UNKNOWN nor POOR
    // returns false.
    return !isConnected ||
            latestWifiInfo == null ||
            latestWifiInfo.signalStrength == SignalStrength.UNKNOWN ||
            latestWifiInfo.signalStrength == SignalStrength.POOR
}


@Composable
fun WifiNetworkInfoBottomSheetComponent(
    isConnected: Boolean, latestWifiInfo: WifiInfo?,
    onChangeWifiClick: (AmbientModeScreenEvent) -> Unit,
    onGeneralWifiTroubleshootingClick: (AmbientModeScreenEvent) -> Unit,
    onOfflineTroubleshootingClick: (AmbientModeScreenEvent) -> Unit,
) {
    // One event instance is created per composition; it is logged and also passed to whichever
    // button callback fires.
    val event = AmbientModeScreenEvent(AnalyticsAppFlow.DIFFUSER_LIST_V2)

    AnalyticsScreenLog(event, LocalLifecycleOwner.current)

    DiffuserSettingsBottomSheetTemplate  {
        Column(modifier = Modifier.Companion.fillMaxWidth(), horizontalAlignment = Alignment.Companion.Start) {
            Text(
                text = stringResource(StringRes.wifi_info_sheet_title),
                modifier = Modifier.Companion.padding(vertical = AppTheme.paznSpacing.titleVerticalPadding),
                textAlign = TextAlign.Start,
                style = AppTheme.typography.sheetTitle
            )
        }
        // When no problem is shown, a sectionSpacing spacer takes the card's place below the
        // title.
        val showProblemIndicator = shouldShowTroubleshooting(isConnected, latestWifiInfo)
        if (showProblemIndicator) {
            // The connection flag is passed as the card's isOn, so disconnected always gives the
            // error-styled card.
            WifiInfoCard(isConnected, latestWifiInfo)
        } else {
            Spacer(
                modifier = Modifier
                    .Companion
                    .height(AppTheme.paznSpacing.sectionSpacing)
            )
        }
        // Shows "-" when no Wi-Fi info is known.
        WiFiInfoItem(
            stringResource(StringRes.wifi_info_sheet_network_name),
            latestWifiInfo?.ssid ?: "-"
        )

        // Gets both the nullable strength and the connection flag, so the label can reflect a
        // disconnected or unknown state.
        val signalStrengthResId =
            getSignalStrengthStringResId(latestWifiInfo?.signalStrength, isConnected)
        WiFiInfoItem(
            stringResource(StringRes.wifi_info_sheet_signal_strength),
            stringResource(signalStrengthResId)
        )
        Spacer(
            modifier = Modifier
                .Companion
                .height(AppTheme.paznSpacing.sectionSpacing)
        )

        FilledButton(
            onClick = { onChangeWifiClick(event) },
            modifier = Modifier.Companion.fillMaxWidth(),
            cornerRadius = AppTheme.paznSpacing.buttonPadding,
            contentPadding = PaddingValues(
                horizontal = AppTheme.paznSpacing.buttonPadding,
                vertical = AppTheme.paznSpacing.buttonPadding
            )
        ) {
            // This button never shows a busy state, so false is passed.
            ButtonText(
                stringResource(StringRes.wifi_info_sheet_change_wifi_button),
                false,
                AppTheme.colorScheme.primary.copy(alpha = 0.5f)
            )
        }

        Spacer(
            modifier = Modifier
                .Companion
                .height(AppTheme.paznSpacing.smallSpacing)
        )
        // Connected devices go to general Wi-Fi help; disconnected ones go to offline
        // troubleshooting. Both receive the same event.
        TextButton(
            onClick = {
                if (isConnected) {
                    onGeneralWifiTroubleshootingClick(event)
                } else {
                    onOfflineTroubleshootingClick(event)
                }
            },
            cornerRadius = AppTheme.paznSpacing.buttonPadding,
            contentPadding = PaddingValues(
                horizontal = AppTheme.paznSpacing.buttonPadding,
                vertical = AppTheme.paznSpacing.buttonPadding
            )
        ) {
            // The label follows the same branch as the click handler, so text and destination
            // match.
            TextButtonText(
                text = stringResource(if (isConnected) StringRes.wifi_info_sheet_connection_help_button else BaseStringRes.troubleshoot),
                style = AppTheme.typography.button
            )
        }

        Spacer(
            modifier = Modifier
                .Companion
                .height(AppTheme.paznSpacing.smallSpacing)
        )
    }
}
