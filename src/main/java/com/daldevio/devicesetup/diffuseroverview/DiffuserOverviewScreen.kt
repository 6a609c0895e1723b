/*
 * Renders the diffuser overview screen in Compose. DiffuserOverviewScreen collects the view
 * model's UI state under the lifecycle and passes it, with the device-with-bays state and the
 * navigation callbacks, to DiffuserOverviewContent. The content picks a title and a list of
 * setting rows from isOnboarding, isSetupComplete and showFixMyDiffuser. For each row,
 * getValueAndAction turns the option and the current state into an optional right-hand value and
 * an optional click callback, and DiffuserSettingsItem draws that pair as a debounced row with a
 * chevron. While onboarding, a Wi-Fi row sits below a divider and cannot be tapped, and a finish
 * button floats at the bottom.
 */
package com.daldevio.devicesetup.diffuseroverview

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Text
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.viewinterop.AndroidViewBinding
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DeviceSetupUtility
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ClickDebouncer
import com.daldevio.designsystem.utility.rememberClickDebouncer
import com.daldevio.devicesetup.databinding.ItemDeviceWithBaysV3Binding

import unnamed.DeviceOverviewUiState
import com.daldevio.base.R.dimen as DeviceSetupDimens
import unnamed.DeviceWithBaysState
import com.daldevio.base.R.drawable as DrawableRes3
import com.daldevio.base.R.string as FragranceSetupStrings
import com.daldevio.base.R.color as GlobalColors

import java.util.TimeZone

/**
 * Wraps the content in PuraTheme and reads uiState through collectAsStateWithLifecycle. Collection
 * therefore pauses while the lifecycle is below STARTED, and every new state value recomposes the
 * content.
 */
@Composable
fun DiffuserOverviewScreen(
    viewModel: DeviceOverviewViewModel,
    onBackClick: () -> Unit,
    onUpdateRoomNameClick: (RoomNameState) -> Unit,
    onUpdateFragranceSlotClick: (DiffuserBayType) -> Unit,
    onUpdateTimezoneClick: (TimeZone) -> Unit,
    onUpdateWifiNetworkClick: () -> Unit,
    onDiffuserInfoClick: () -> Unit,
    onFixMyDiffuserClick: () -> Unit,
    onForgetDiffuserClick: () -> Unit,
    onFinishClick: () -> Unit
) {
    PuraTheme {
        DiffuserOverviewContent(
            uiState = viewModel.uiState.collectAsStateWithLifecycle().value,
            deviceWithBaysViewModel = viewModel.deviceWithBaysViewModel,
            onBackClick = onBackClick,
            onUpdateRoomNameClick = onUpdateRoomNameClick,
            onUpdateFragranceSlotClick = onUpdateFragranceSlotClick,
            onUpdateTimezoneClick = onUpdateTimezoneClick,
            onUpdateWifiNetworkClick = onUpdateWifiNetworkClick,
            onDiffuserInfoClick = onDiffuserInfoClick,
            onFixMyDiffuserClick = onFixMyDiffuserClick,
            onForgetDiffuserClick = onForgetDiffuserClick,
            onFinishClick = onFinishClick,
        )
    }
}

/**
 * Holds no state of its own: all events leave through the callbacks, and the caller's modifier
 * applies only to the outer Box.
 */
@Composable
fun DiffuserOverviewContent(
    uiState: DeviceOverviewUiState,
    deviceWithBaysViewModel: DeviceWithBaysState,
    onBackClick: () -> Unit,
    onUpdateRoomNameClick: (RoomNameState) -> Unit,
    onUpdateFragranceSlotClick: (DiffuserBayType) -> Unit,
    onUpdateTimezoneClick: (TimeZone) -> Unit,
    onUpdateWifiNetworkClick: () -> Unit,
    onDiffuserInfoClick: () -> Unit,
    onFixMyDiffuserClick: () -> Unit,
    onForgetDiffuserClick: () -> Unit,
    onFinishClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The non-onboarding title appears only when isOnboarding is false and isSetupComplete is
    // true. For example, isOnboarding=false with isSetupComplete=false still gives the onboarding
    // title.
    val screenTitle = if (!uiState.isOnboarding && uiState.isSetupComplete) {
        stringResource(id = FragranceSetupStrings.fragment_device_overview_title)
    } else {
        stringResource(id = FragranceSetupStrings.fragment_device_overview_title_onboarding)
    }
    Box(
        modifier = modifier
            .background(PuraTheme.colors.background)
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // While loading, only the progress placeholder is drawn. The top bar, the rows and the
        // finish button all wait until isLoading is false.
        if (uiState.isLoading) {
            ProgressPlaceholder()
        } else {
            Column(modifier = Modifier.fillMaxSize()) {
                TopNavigationBar(
                    onBackClick = onBackClick,
                    title = screenTitle,
                )
                // Only the area under the top bar scrolls, so the navigation bar stays fixed.
                Column(
                    modifier = Modifier
                        .verticalScroll(rememberScrollState())
                        .fillMaxSize()
                ) {
                    Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
                    // Show device info
                    if (uiState.isOnboarding || !uiState.isSetupComplete) {
                        // The update lambda runs after inflation and again on recomposition,
                        // passing the current DeviceWithBaysState into the binding each time. The
                        // block is hidden only in the non-onboarding, setup-complete case, which
                        // is the same case that selects the non-onboarding title.
                        AndroidViewBinding(
                            ItemDeviceWithBaysV3Binding::inflate,
                            update = {
                                deviceWithBaysViewModel.let { state -> setViewModel(state) }
                            })
                    }
                    // Show settings options
                    val settingsOptions = buildList {
                        // Row order depends on the flags. Onboarding gives room name, bay 1, bay 2
                        // and timezone. Otherwise a complete setup adds Wi-Fi and timezone first,
                        // then diffuser info, the optional OpenFixMyDiffuserOption row and forget.
                        // For example, isOnboarding=false, isSetupComplete=false and
                        // showFixMyDiffuser=true gives info, OpenFixMyDiffuserOption, forget.
                        // showFixMyDiffuser has no effect during onboarding.
                        if (uiState.isOnboarding) {
                            add(DiffuserSettingsOption.UpdateRoomNameOption)
                            add(DiffuserSettingsOption.UpdateBay1Option)
                            add(DiffuserSettingsOption.UpdateBay2Option)
                            add(DiffuserSettingsOption.UpdateTimezoneOption)
                        } else {
                            if (uiState.isSetupComplete) {
                                add(DiffuserSettingsOption.UpdateWifiNetworkOption)
                                add(DiffuserSettingsOption.UpdateTimezoneOption)
                            }
                            add(DiffuserSettingsOption.OpenDiffuserInfoOption)
                            if (uiState.showFixMyDiffuser) {
                                add(DiffuserSettingsOption.OpenFixMyDiffuserOption)
                            }
                            add(DiffuserSettingsOption.ForgetDiffuserOption)
                        }
                    }
                    // The lambda parameter shadows the list's name, so inside this loop
                    // settingsOptions refers to the single option, not the list.
                    settingsOptions.forEachIndexed { index, settingsOptions ->
                        val (optionValue, action) = getValueAndAction(
                            settingsOptions = settingsOptions,
                            uiState = uiState,
                            onUpdateRoomNameClick = onUpdateRoomNameClick,
                            onUpdateFragranceSlotClick = onUpdateFragranceSlotClick,
                            onUpdateTimezoneClick = onUpdateTimezoneClick,
                            onUpdateWifiNetworkClick = onUpdateWifiNetworkClick,
                            onDiffuserInfoClick = onDiffuserInfoClick,
                            onFixMyDiffuserClick = onFixMyDiffuserClick,
                            onForgetDiffuserClick = onForgetDiffuserClick,
                        )
                        // Only the first row in onboarding gets the extra-large top padding. Every
                        // other row, including the first row outside onboarding, uses normal
                        // padding.
                        val topPadding = if (index == 0 && uiState.isOnboarding)
                            PuraTheme.globalDimens.paddingXlarge else PuraTheme.globalDimens.paddingNormal
                        // Rows in this list are never drawn disabled, so their chevron always
                        // shows. Whether they react to taps depends only on whether the returned
                        // action is null.
                        DiffuserSettingsItem(
                            option = settingsOptions,
                            optionValue = optionValue,
                            onClick = action,
                            disabled = false,
                            modifier = Modifier.padding(
                                start = PuraTheme.globalDimens.paddingSmallPlus,
                                top = topPadding,
                                end = PuraTheme.globalDimens.paddingSmallPlus
                            )
                        )
                    }
                    // Show wifi option
                    val wifiOnlyOptions = if (uiState.isOnboarding) {
                        // Wi-Fi gets its own section only during onboarding. Outside onboarding it
                        // appears in the main list above, and only when setup is complete.
                        listOf(DiffuserSettingsOption.UpdateWifiNetworkOption)
                    } else {
                        null
                    }
                    if (wifiOnlyOptions != null) {
                        // This Spacer acts as a thin divider. Padding comes before background, so
                        // the divider colour fills only the area inside the uneven start and end
                        // insets, at dividerThickness height.
                        Spacer(
                            modifier = Modifier.padding(
                                start = PuraTheme.globalDimens.paddingXlarge,
                                top = PuraTheme.globalDimens.paddingNormal,
                                end = PuraTheme.globalDimens.paddingLarge
                            )
                                .background(colorResource(id = GlobalColors.global_divider))
                                .fillMaxWidth()
                                .height(PuraTheme.globalDimens.dividerThickness)
                        )
                        wifiOnlyOptions.forEach { settingsOption ->
                            val (optionValue, action) = getValueAndAction(
                                settingsOptions = settingsOption,
                                uiState = uiState,
                                onUpdateRoomNameClick = onUpdateRoomNameClick,
                                onUpdateFragranceSlotClick = onUpdateFragranceSlotClick,
                                onUpdateTimezoneClick = onUpdateTimezoneClick,
                                onUpdateWifiNetworkClick = onUpdateWifiNetworkClick,
                                onDiffuserInfoClick = onDiffuserInfoClick,
                                onFixMyDiffuserClick = onFixMyDiffuserClick,
                                onForgetDiffuserClick = onForgetDiffuserClick,
                            )
                            // This section exists only during onboarding, so disabled is always
                            // true here and the chevron is hidden. getValueAndAction also returns
                            // a null Wi-Fi action while onboarding, so the row is not clickable
                            // either.
                            DiffuserSettingsItem(
                                option = settingsOption,
                                optionValue = optionValue,
                                onClick = action,
                                disabled = uiState.isOnboarding && settingsOption == DiffuserSettingsOption.UpdateWifiNetworkOption,
                                modifier = Modifier.padding(
                                    start = PuraTheme.globalDimens.paddingSmallPlus,
                                    top = PuraTheme.globalDimens.paddingNormal,
                                    end = PuraTheme.globalDimens.paddingSmallPlus
                                )
                            )
                        }
                    }
                    // Show bottom spacing
                    if (uiState.isOnboarding) {
                        // Extra bottom space lets the last row scroll clear of the finish button,
                        // which is overlaid on the content at the bottom of the Box.
                        Spacer(
                            modifier = Modifier
                                .height(dimensionResource(id = DeviceSetupDimens.diffuser_overview_bottom_onboarding_padding))
                        )
                    }
                }
            }
            // Show finish button for onboarding
            if (uiState.isOnboarding) {
                // The button is placed after the Column inside the Box, so it draws on top of the
                // scrolled content, aligned bottom-centre. It appears only when onboarding and not
                // loading.
                FilledButton(
                    onClick = onFinishClick,
                    modifier = Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = PuraTheme.globalDimens.paddingLarge),
                    elevation = ButtonDefaults.buttonElevation(
                        defaultElevation = PuraTheme.globalDimens.elevation6,
                        pressedElevation = PuraTheme.globalDimens.elevation12,
                        focusedElevation = PuraTheme.globalDimens.elevation8,
                        hoveredElevation = PuraTheme.globalDimens.elevation8
                    ),
                    content = {
                        Text(text = stringResource(id = FragranceSetupStrings.fragment_device_overview_finish))
                    }
                )
            }
        }
    }
}

/**
 * Gets the display value and onClick action for a given [DiffuserSettingsOption].
 */
@Composable
fun getValueAndAction(
    settingsOptions: DiffuserSettingsOption,
    uiState: DeviceOverviewUiState,
    onUpdateRoomNameClick: (RoomNameState) -> Unit,
    onUpdateFragranceSlotClick: (DiffuserBayType) -> Unit,
    onUpdateTimezoneClick: (TimeZone) -> Unit,
    onUpdateWifiNetworkClick: () -> Unit,
    onDiffuserInfoClick: () -> Unit,
    onFixMyDiffuserClick: () -> Unit,
    onForgetDiffuserClick: () -> Unit
): Pair<String?, (() -> Unit)?> {
    // Some branches resolve string resources, which is why this is composable. The first element
    // of the pair is the text shown at the row's end, where null means no value text. The second
    // is the click, where null means the row gets no clickable modifier.
    return when (settingsOptions) {
        DiffuserSettingsOption.UpdateRoomNameOption -> {
            // The row shows the name read through .value, but the click passes the whole
            // RoomNameState.
            val optionValue = uiState.roomNameState.name.value
            optionValue to { onUpdateRoomNameClick(uiState.roomNameState) }
        }
        DiffuserSettingsOption.UpdateBay1Option -> {
            // A bay whose fragrance id equals "" shows the empty-slot label. A bay with no map
            // entry fails this test because null is not equal to "", so it takes the else branch
            // and shows a blank value.
            val optionValue = if (uiState.fragrances[DiffuserBayType.FIRST_BAY]?.id == "") {
                stringResource(id = FragranceSetupStrings.fragment_device_overview_empty_slot)
            } else {
                uiState.fragrances[DiffuserBayType.FIRST_BAY]?.name ?: ""
            }
            optionValue to { onUpdateFragranceSlotClick(DiffuserBayType.FIRST_BAY) }
        }
        DiffuserSettingsOption.UpdateBay2Option -> {
            // Applies the same rule as bay 1 to SECOND_BAY. Both bays use one callback and are
            // told apart by the DiffuserBayType argument.
            val optionValue = if (uiState.fragrances[DiffuserBayType.SECOND_BAY]?.id == "") {
                stringResource(id = FragranceSetupStrings.fragment_device_overview_empty_slot)
            } else {
                uiState.fragrances[DiffuserBayType.SECOND_BAY]?.name ?: ""
            }
            optionValue to { onUpdateFragranceSlotClick(DiffuserBayType.SECOND_BAY) }
        }
        DiffuserSettingsOption.UpdateTimezoneOption -> {
            // The time zone is read once into a local, so the click passes the same TimeZone that
            // produced the displayed name.
            val timeZone = uiState.timeZone
            val optionValue = DeviceSetupUtility.getTimezoneDisplayName(timeZone)
            optionValue to { onUpdateTimezoneClick(timeZone) }
        }
        DiffuserSettingsOption.UpdateWifiNetworkOption -> {
            // During onboarding the action is null, so DiffuserSettingsItem skips clickable.
            // Outside onboarding the click calls onUpdateWifiNetworkClick.
            val optionAction = if (!uiState.isOnboarding) {
                { onUpdateWifiNetworkClick() }
            } else {
                null
            }
            // A null, empty or whitespace-only wifiSignal falls back to the unknown-signal label.
            // For example, "  " is blank, so takeIf yields null and the label is used.
            val optionValue =
                uiState.wifiSignal.takeIf { !it.isNullOrBlank() }
                    ?: stringResource(id = FragranceSetupStrings.fragment_device_overview_wifi_signal_unknown)
            optionValue to optionAction
        }
        DiffuserSettingsOption.OpenDiffuserInfoOption -> {
            // Rows that only perform an action return a null value, which lets the option name
            // take the spare width in DiffuserSettingsItem.
            null to { onDiffuserInfoClick() }
        }
        DiffuserSettingsOption.OpenFixMyDiffuserOption -> {
            null to { onFixMyDiffuserClick() }
        }
        DiffuserSettingsOption.ForgetDiffuserOption -> {
            null to { onForgetDiffuserClick() }
        }
        else -> {
            // Any other option gets no value and a click that does nothing, so its row is
            // clickable but has no effect.
            null to {}
        }
    }
}

/**
 * Draws one setting row: the option name, an optional value and a chevron. The text colour,
 * chevron tint and accessibility text all come from the option.
 */
@Composable
private fun DiffuserSettingsItem(
    option: DiffuserSettingsOption,
    optionValue: String?,
    onClick: (() -> Unit)?,
    disabled: Boolean,
    modifier: Modifier = Modifier
) {
    val contentColor = colorResource(id = option.contentColor())
    val contentDescription = stringResource(id = option.optionContentDescription())
    var modifierBuilder = modifier.fillMaxWidth()
    // The debouncer is remembered, so the same instance with a 600 ms window handles every tap on
    // this row across recompositions.
    val clickDebouncer: ClickDebouncer = rememberClickDebouncer(debounceTimeMillis = 600L)
    // clickable is added only when onClick is non-null, so rows with a null action get no click
    // handling.
    if (onClick != null) {
        modifierBuilder = modifierBuilder.clickable {
            clickDebouncer.debounce(onClick)
        }
    }
    // Padding comes after clickable, so the touch area includes the padding around the content.
    modifierBuilder = modifierBuilder
        .padding(PuraTheme.globalDimens.paddingSmallPlus)
        .semantics {
            // The accessibility description comes only from the option and does not change with
            // optionValue.
            this.contentDescription = contentDescription
        }
    Row(
        modifier = modifierBuilder,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // With no value, the name takes weight 1 and pushes the chevron to the end. With a value,
        // the name keeps its natural width and the value takes the remaining space instead.
        Text(
            text = stringResource(id = option.optionName()),
            modifier = if (optionValue == null) Modifier.weight(1f) else Modifier,
            style = PuraTheme.typography.bodySemiBold.copy(color = contentColor)
        )
        Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingNormal))
        if (optionValue != null) {
            // The value is right-aligned and kept to one line, ending with an ellipsis when it
            // exceeds its weighted width, so long room or fragrance names never wrap.
            Text(
                text = optionValue,
                modifier = Modifier.weight(1f),
                style = PuraTheme.typography.bodySmall.copy(color = contentColor),
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.End,
                maxLines = 1,
            )
            Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingNormal))
        }
        // A disabled row keeps the chevron at zero alpha instead of removing it, so the row's
        // layout matches that of enabled rows.
        Image(
            painter = painterResource(DrawableRes3.ic_chevron_right),
            contentDescription = "",
            modifier = Modifier.alpha(if (disabled) 0f else 1f),
            colorFilter = ColorFilter.tint(contentColor)
        )
    }
}
