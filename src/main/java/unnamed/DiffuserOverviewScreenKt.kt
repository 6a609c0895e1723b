/*
 * Draws a diffuser settings overview screen in Jetpack Compose. DiffuserOverviewScreen collects
 * the view model's UI state and passes it to DiffuserOverviewContent. That function shows a
 * progress placeholder while loading, and otherwise a top bar over a scrollable list of setting
 * rows. buildSettingsOptions picks the rows and their order, getValueAndAction gives each row its
 * displayed value and click handler wired to the caller's callbacks, and DiffuserSettingsItem
 * draws each row. During onboarding the screen also shows an extra Wi-Fi row below a divider and a
 * finish button pinned to the bottom.
 */
package unnamed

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
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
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
import com.daldevio.devicesetup.databinding.ItemDeviceWithBaysV3Binding
import java.util.TimeZone

/**
 * Order matters because rows render in list order. Onboarding always yields exactly room name, bay
 * 1, bay 2 and timezone. Otherwise, with setup finished and the fix option on, the result is
 * Wi-Fi, timezone, info, fix, forget (five rows). With setup unfinished and the fix option off, it
 * is just info and forget.
 */
private fun buildSettingsOptions(
    isOnboarding: Boolean,
    isDeviceSetupFinished: Boolean,
    showFixMyDiffuserOption: Boolean,
): List<ControlOption> = buildList {
    if (isOnboarding) {
        add(ControlOption.ControlUpdateRoomName)
        add(ControlOption.ControlUpdateBay1)
        add(ControlOption.ControlUpdateBay2)
        add(ControlOption.ControlUpdateTimezone)
        // This leaves the buildList lambda early, so none of the non-onboarding rows below are
        // added, yet the list built so far is still returned.
        return@buildList
    }
    if (isDeviceSetupFinished) {
        add(ControlOption.ControlUpdateWifiNetwork)
        add(ControlOption.ControlUpdateTimezone)
    }
    add(ControlOption.ControlDiffuserInfo)
    if (showFixMyDiffuserOption) {
        add(ControlOption.ControlFixMyDiffuser)
    }
    add(ControlOption.ControlForgetDiffuser)
}

@Composable
fun getValueAndAction(
    settingsOptions: ControlOption,
    uiState: DiffuserOverviewScreenUiState,
    onUpdateRoomNameClick: (RoomNameData) -> Unit,
    onUpdateFragranceSlotClick: (DiffuserBayType) -> Unit,
    onUpdateTimezoneClick: (TimeZone) -> Unit,
    onUpdateWifiNetworkClick: () -> Unit,
    onDiffuserInfoClick: () -> Unit,
    onFixMyDiffuserClick: () -> Unit,
    onForgetDiffuserClick: () -> Unit,
): Pair<String?, (() -> Unit)?> {
    return when (settingsOptions) {
        // The click passes the whole roomNameData object as it was at this composition, not just
        // the displayed name.
        ControlOption.ControlUpdateRoomName -> uiState.roomNameData.name.value to {
            onUpdateRoomNameClick.invoke(uiState.roomNameData)
        }

        // An empty raw value marks an empty slot
        ControlOption.ControlUpdateBay1 -> (
                if (uiState.fragrancesMap[DiffuserBayType.FIRST_BAY]?.placeholderColorRaw == "") {
                    stringResource(R.string.fragment_device_overview_empty_slot)
                } else {
                    // A bay missing from fragrancesMap makes the ?. chain null, which fails the ==
                    // "" check, so the row shows an empty string here rather than the empty-slot
                    // label.
                    uiState.fragrancesMap[DiffuserBayType.FIRST_BAY]?.scentNotes ?: ""
                }
                ) to { onUpdateFragranceSlotClick.invoke(DiffuserBayType.FIRST_BAY) }

        // Same rule as the first bay, keyed on SECOND_BAY, and the click reports SECOND_BAY.
        ControlOption.ControlUpdateBay2 -> (
                if (uiState.fragrancesMap[DiffuserBayType.SECOND_BAY]?.placeholderColorRaw == "") {
                    stringResource(R.string.fragment_device_overview_empty_slot)
                } else {
                    uiState.fragrancesMap[DiffuserBayType.SECOND_BAY]?.scentNotes ?: ""
                }
                ) to { onUpdateFragranceSlotClick.invoke(DiffuserBayType.SECOND_BAY) }

        ControlOption.ControlUpdateTimezone -> {
            // The local copy makes the timezone passed on click the same one used to build the
            // displayed name.
            val timezone = uiState.timezone
            DeviceSetupUtility.getTimezoneDisplayName(timezone) to {
                onUpdateTimezoneClick.invoke(timezone)
            }
        }

        // A null or blank SSID shows the unknown-signal text. takeUnless on isOnboarding turns the
        // action into null while onboarding, so the Wi-Fi row cannot be tapped then; outside
        // onboarding it calls onUpdateWifiNetworkClick.
        ControlOption.ControlUpdateWifiNetwork -> (uiState.wifiSsid?.takeIf { it.isNotBlank() }
            ?: stringResource(R.string.fragment_device_overview_wifi_signal_unknown)) to
                uiState.isOnboarding.takeUnless { it }?.let { { onUpdateWifiNetworkClick.invoke() } }

        // Info, fix and forget rows carry no value, so DiffuserSettingsItem gives their title the
        // spare width.
        ControlOption.ControlDiffuserInfo -> null to { onDiffuserInfoClick.invoke() }

        ControlOption.ControlFixMyDiffuser -> null to { onFixMyDiffuserClick.invoke() }

        ControlOption.ControlForgetDiffuser -> null to { onForgetDiffuserClick.invoke() }

        else -> null to { }
    }
}

/**
 * Only onboarding gets extra rows, a list holding the Wi-Fi row alone. The null result tells the
 * caller to skip both the divider and the extra section.
 */
fun getExtraSettingsOptions(isOnboarding: Boolean): List<ControlOption>? =
    if (isOnboarding) listOf(ControlOption.ControlUpdateWifiNetwork) else null

/**
 * Wraps the content in the app theme. collectAsStateWithLifecycle only collects while the
 * lifecycle is at least STARTED, and each new state recomposes the content.
 */
@Composable
fun DiffuserOverviewScreen(
    viewModel: DeviceOverviewViewModel,
    onBackClick: () -> Unit,
    onUpdateRoomNameClick: (RoomNameData) -> Unit,
    onUpdateFragranceSlotClick: (DiffuserBayType) -> Unit,
    onUpdateTimezoneClick: (TimeZone) -> Unit,
    onUpdateWifiNetworkClick: () -> Unit,
    onDiffuserInfoClick: () -> Unit,
    onFixMyDiffuserClick: () -> Unit,
    onForgetDiffuserClick: () -> Unit,
    onFinishClick: () -> Unit,
) {
    AppMaterialTheme {
        val uiState by viewModel.uiState.collectAsStateWithLifecycle()
        DiffuserOverviewContent(
            uiState = uiState,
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
 * Stateless rendering of one uiState snapshot. Every user action goes out through a callback, so
 * navigation and state changes are left to the caller.
 */
@Composable
fun DiffuserOverviewContent(
    uiState: DiffuserOverviewScreenUiState,
    deviceWithBaysViewModel: DiffuserBayConfig,
    onBackClick: () -> Unit,
    onUpdateRoomNameClick: (RoomNameData) -> Unit,
    onUpdateFragranceSlotClick: (DiffuserBayType) -> Unit,
    onUpdateTimezoneClick: (TimeZone) -> Unit,
    onUpdateWifiNetworkClick: () -> Unit,
    onDiffuserInfoClick: () -> Unit,
    onFixMyDiffuserClick: () -> Unit,
    onForgetDiffuserClick: () -> Unit,
    onFinishClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The regular title needs both not onboarding and setup finished; any other mix, such as
    // onboarding with setup finished, uses the onboarding title.
    val title = if (!uiState.isOnboarding && uiState.isDeviceSetupFinished) {
        stringResource(R.string.fragment_device_overview_title)
    } else {
        stringResource(R.string.fragment_device_overview_title_onboarding)
    }
    Box(
        modifier = modifier
            .background(AppTheme.colors.background)
            .fillMaxSize()
    ) {
        when {
            // While loading, only the placeholder is drawn, so the top bar, rows and finish button
            // are all absent.
            uiState.isLoading -> ProgressPlaceholderSmall()
            else -> {
                Column(modifier = Modifier.fillMaxSize()) {
                    TopNavigationBar(
                        onBackClick = onBackClick,
                        title = title
                    )
                    Column(
                        modifier = Modifier
                            .verticalScroll(rememberScrollState())
                            .fillMaxSize()
                    ) {
                        Spacer(modifier = Modifier.height(AppTheme.dimens.headerSpacing))

                        // The same condition that picks the onboarding title. The bays layout is
                        // inflated from XML through view binding, and the update block sets its
                        // viewModel variable on each recomposition.
                        if (uiState.isOnboarding || !uiState.isDeviceSetupFinished) {
                            AndroidViewBinding(ItemDeviceWithBaysV3Binding::inflate) {
                                viewModel = deviceWithBaysViewModel
                            }
                        }

                        val settingsOptions = buildSettingsOptions(
                            isOnboarding = uiState.isOnboarding,
                            isDeviceSetupFinished = uiState.isDeviceSetupFinished,
                            showFixMyDiffuserOption = uiState.showFixMyDiffuserOption,
                        )

                        // forEachIndexed is used only so the first row can get different top
                        // padding.
                        settingsOptions.forEachIndexed { index, option ->
                            val (value, action) = getValueAndAction(
                                settingsOptions = option,
                                uiState = uiState,
                                onUpdateRoomNameClick = onUpdateRoomNameClick,
                                onUpdateFragranceSlotClick = onUpdateFragranceSlotClick,
                                onUpdateTimezoneClick = onUpdateTimezoneClick,
                                onUpdateWifiNetworkClick = onUpdateWifiNetworkClick,
                                onDiffuserInfoClick = onDiffuserInfoClick,
                                onFixMyDiffuserClick = onFixMyDiffuserClick,
                                onForgetDiffuserClick = onForgetDiffuserClick,
                            )
                            // Only the first row during onboarding gets the large top gap; every
                            // other row, and every row outside onboarding, uses the small one.
                            val topPadding = if (index == 0 && uiState.isOnboarding) {
                                AppTheme.dimens.large
                            } else {
                                AppTheme.dimens.small
                            }
                            // hasErrors is false for all main rows, so their chevron is always
                            // visible.
                            option.DiffuserSettingsItem(
                                value = value,
                                onClick = action,
                                hasErrors = false,
                                modifier = Modifier.padding(
                                    start = AppTheme.dimens.medium,
                                    top = topPadding,
                                    end = AppTheme.dimens.medium,
                                ),
                            )
                        }

                        // Non-null only during onboarding, so the divider and the Wi-Fi row below
                        // appear together or not at all.
                        val extraSettingsOptions = getExtraSettingsOptions(uiState.isOnboarding)
                        if (extraSettingsOptions != null) {
                            // Divider above the extra options
                            Spacer(
                                modifier = Modifier
                                    .padding(
                                        start = AppTheme.dimens.large,
                                        top = AppTheme.dimens.small,
                                        end = AppTheme.dimens.extraLarge,
                                    )
                                    .background(colorResource(R.color.global_divider))
                                    .fillMaxWidth()
                                    .height(AppTheme.dimens.dividerThickness)
                            )
                            extraSettingsOptions.forEach { option ->
                                val (value, action) = getValueAndAction(
                                    settingsOptions = option,
                                    uiState = uiState,
                                    onUpdateRoomNameClick = onUpdateRoomNameClick,
                                    onUpdateFragranceSlotClick = onUpdateFragranceSlotClick,
                                    onUpdateTimezoneClick = onUpdateTimezoneClick,
                                    onUpdateWifiNetworkClick = onUpdateWifiNetworkClick,
                                    onDiffuserInfoClick = onDiffuserInfoClick,
                                    onFixMyDiffuserClick = onFixMyDiffuserClick,
                                    onForgetDiffuserClick = onForgetDiffuserClick,
                                )
                                // Since the extra list only exists during onboarding and only
                                // holds Wi-Fi, this hasErrors is true for every extra row. That
                                // hides the chevron, matching the null action from
                                // getValueAndAction.
                                option.DiffuserSettingsItem(
                                    value = value,
                                    onClick = action,
                                    hasErrors = uiState.isOnboarding &&
                                            option == ControlOption.ControlUpdateWifiNetwork,
                                    modifier = Modifier.padding(
                                        start = AppTheme.dimens.medium,
                                        top = AppTheme.dimens.small,
                                        end = AppTheme.dimens.medium,
                                    ),
                                )
                            }
                        }

                        // The finish button overlays the bottom of the Box, so this extra
                        // scrollable space lets the last rows scroll clear of it.
                        if (uiState.isOnboarding) {
                            Spacer(
                                modifier = Modifier.height(
                                    dimensionResource(R.dimen.diffuser_overview_bottom_onboarding_padding)
                                )
                            )
                        }
                    }
                }

                // Drawn after the Column inside the same Box, so the button sits on top of the
                // list and stays fixed while the list scrolls.
                if (uiState.isOnboarding) {
                    FilledRoundedButton(
                        onClick = onFinishClick,
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = AppTheme.dimens.extraLarge),
                        elevation = ButtonDefaults.buttonElevation(
                            defaultElevation = AppTheme.dimens.elevationDefault,
                            pressedElevation = AppTheme.dimens.elevationPressed,
                            hoveredElevation = AppTheme.dimens.elevationHovered,
                            disabledElevation = AppTheme.dimens.elevationHovered,
                        ),
                    ) {
                        Text(text = stringResource(R.string.fragment_device_overview_button_finish))
                    }
                }
            }
        }
    }
}

/**
 * Reads the title, tint and description resources from the ControlOption receiver, so each option
 * supplies its own look. The tint colors the title, the value and the chevron alike.
 */
@Composable
private fun ControlOption.DiffuserSettingsItem(
    value: String?,
    onClick: (() -> Unit)?,
    hasErrors: Boolean,
    modifier: Modifier = Modifier,
) {
    val tintColor = colorResource(tintRes)

    val description = stringResource(contentDescriptionRes)
    var rowModifier = modifier.fillMaxWidth()
    // Ignores repeated clicks within 600 ms
    val clickDebouncer = rememberClickDebouncer(intervalMillis = 600L)
    // Without an action the row gets no clickable modifier, so it has neither a ripple nor click
    // semantics. Each click goes through the remembered debouncer before reaching onClick.
    if (onClick != null) {
        rowModifier = rowModifier.clickable { clickDebouncer.processClick(onClick) }
    }
    // The description is set on the whole row, so accessibility services read it in place of the
    // row's separate texts.
    Row(
        modifier = rowModifier
            .padding(AppTheme.dimens.medium)
            .semantics {
                contentDescription = description
            },
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no value, the title takes the weight and pushes the chevron to the end. With a
        // value, the value takes the weight instead, aligns to the end and is cut to one
        // ellipsized line.
        Text(
            text = stringResource(titleRes),
            modifier = if (value != null) Modifier else Modifier.weight(1f),
            style = AppTheme.typography.body1.copy(color = tintColor),
        )
        Spacer(modifier = Modifier.width(AppTheme.dimens.small))
        if (value != null) {
            Text(
                text = value,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.End,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.body2.copy(color = tintColor),
            )
            Spacer(modifier = Modifier.width(AppTheme.dimens.small))
        }

        // Alpha 0 hides the chevron but keeps its space, so row text lines up whether or not the
        // chevron shows. The empty description keeps accessibility from announcing it.
        Image(
            painter = painterResource(R.drawable.ic_chevron_right),
            contentDescription = "",
            modifier = Modifier.alpha(if (hasErrors) 0f else 1f),
            colorFilter = ColorFilter.tint(tintColor),
        )
    }
}
