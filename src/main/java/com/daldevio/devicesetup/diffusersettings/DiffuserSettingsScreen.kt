/*
 * Shows one diffuser's settings from DiffuserSettingsViewModel's uiState: a spinner while loading,
 * an error text on failure and, once loaded, a lazy list of rows. Observation of the diffuser
 * starts in a LaunchedEffect and stops in the matching DisposableEffect, and both are keyed on
 * diffuserId. Forget goes through a local confirm dialog whose submit calls unclaimDevice. The
 * view model's deviceSuccessfullyUnclaimed flag then closes the screen.
 */
package com.daldevio.devicesetup.diffusersettings

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Text
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.ViewModelMessageHandler
import com.daldevio.datasources.entity.diffuser.DiffuserNameData
import com.daldevio.designsystem.components.ProgressPlaceholder
import com.daldevio.designsystem.components.PuraDialog
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.devicesetup.viewmodel.DiffuserSettingsViewModel

import java.util.TimeZone

import org.koin.androidx.compose.koinViewModel

import com.daldevio.base.R

/**
 * Settings of one home diffuser: a row per DiffuserSettingsRow, filled from DiffuserSettingsViewModel.
 * Rows that open another screen go through the callbacks; ambient mode and forget act on the view model.
 */
@Composable
fun DiffuserSettingsScreen(
    diffuserId: String,
    onBackClicked: () -> Unit,
    onBayTypeSelected: () -> Unit,
    onAlexaLinkClicked: (String, DiffuserModel) -> Unit,
    onDiffuserDetailClicked: (DiffuserNameData) -> Unit,
    onTimezoneClick: (TimeZone) -> Unit,
    onDiffuserModelSelected: (DiffuserModel) -> Unit,
    onCloseClicked: () -> Unit,
    onNavigateToNewOnboarding: (DiffuserBayType, DiffuserModel, String?) -> Unit,
    viewModel: DiffuserSettingsViewModel = koinViewModel(),
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val unclaimed by viewModel.deviceSuccessfullyUnclaimed.collectAsStateWithLifecycle()
    // Plain remember, so an open dialog closes again if the activity is recreated.
    var showForgetDialog by remember { mutableStateOf(false) }

    LaunchedEffect(diffuserId) {
        // The two lambdas only construct the start and geofencing actions for observeDiffuser;
        // unlike the stop action, nothing here invokes them.
        observeDiffuser(diffuserId, { StartDiffuserObservationAction(viewModel) }, { DisableGeofencingAction(viewModel) })
    }
    // Leaving the screen stops the observation, so the next visit loads afresh.
    DisposableEffect(diffuserId) {
        // Because it is keyed on diffuserId, this also stops the old observation when the id
        // changes.
        onDispose { StopDiffuserObservationAction(viewModel)() }
    }
    // A forgotten diffuser has no settings to return to.
    LaunchedEffect(unclaimed) {
        // Runs on each change of the flag and acts only on true, so the initial false does
        // nothing.
        if (unclaimed) onCloseClicked()
    }

    Column(Modifier.fillMaxSize()) {
        TopNavigationBar(
            onBackClick = onBackClicked,
            title = stringResource(R.string.diffuser_settings_title)
        )
        // Copied into a local val because a delegated property cannot be smart-cast inside the
        // branches.
        when (val state = uiState) {
            is DiffuserSettingsScreenUiState.Loading -> ProgressPlaceholder(
                thicknessRes = R.dimen.progress_bar_thickness_medium,
                sizeRes = R.dimen.progress_bar_size_xxsmall
            )
            is DiffuserSettingsScreenUiState.LoadingFailed -> Text(
                text = stringResource(R.string.error_something_went_wrong),
                modifier = Modifier.padding(PuraTheme.globalDimens.paddingNormal)
            )
            is DiffuserSettingsScreenUiState.Loaded -> LazyColumn {
                // A bay row shows only for the bays the diffuser has.
                items(DiffuserSettingsRow.entries.filter { it.bay() == null || state.fragrancesMap.containsKey(it.bay()) }) { row ->
                    when (row) {
                        // onCheckedChange is null, so the switch only reflects away mode. A tap
                        // anywhere on the row calls the Alexa link callback with the id and model.
                        DiffuserSettingsRow.AWAY_MODE -> SettingsRow(R.string.fragment_device_settings_away_mode,
                            onClick = { onAlexaLinkClicked(state.diffuserId, state.diffuserModel) }) {
                            Switch(checked = state.isAwayModeEnabled, onCheckedChange = null)
                        }
                        // The count is shown as plain digits, so 3 shows as "3". onBayTypeSelected
                        // is passed positionally as the row's click.
                        DiffuserSettingsRow.SCHEDULES -> SettingsRow(R.string.fragment_device_settings_schedules,
                            state.schedulesCount.toString(), onBayTypeSelected)
                        DiffuserSettingsRow.AMBIENT_MODE -> SettingsRow(R.string.fragment_device_settings_ambient_mode) {
                            // This row has no click of its own. The switch is disabled while an
                            // ambient-mode change awaits its response, so it cannot be flipped
                            // again until that entry leaves changesWaitingForResponse.
                            Switch(
                                checked = state.isAmbientModeEnabled,
                                onCheckedChange = viewModel::toggleAmbientMode,
                                enabled = ChangeWaitingForResponse.AMBIENT_MODE_CHANGE !in state.changesWaitingForResponse
                            )
                        }
                        DiffuserSettingsRow.ROOM_NAME -> SettingsRow(R.string.fragment_device_overview_room_name,
                            state.diffuserName.name.value, onClick = { onDiffuserDetailClicked(state.diffuserName) })
                        // Falls back to the unknown-signal text when wifiInfo is null; the click
                        // hands the diffuser model to onDiffuserModelSelected.
                        DiffuserSettingsRow.WIFI_NETWORK -> SettingsRow(R.string.fragment_device_overview_wifi_network,
                            state.wifiInfo?.ssid ?: stringResource(R.string.fragment_device_overview_wifi_signal_unknown),
                            onClick = { onDiffuserModelSelected(state.diffuserModel) })
                        // Shows the zone id, such as "Europe/Paris", and passes the TimeZone
                        // itself on click.
                        DiffuserSettingsRow.TIMEZONE -> SettingsRow(R.string.fragment_device_overview_timezone,
                            state.timezone.id, onClick = { onTimezoneClick(state.timezone) })
                        DiffuserSettingsRow.DIFFUSER_INFO -> {
                            // Hardware then firmware, joined by " / ": values "A" and "B" give "A
                            // / B". The same string is shown and copied.
                            val info = "${state.diffuserInfo.hwVersion} / ${state.diffuserInfo.fwVersion}"
                            SettingsRow(R.string.fragment_device_overview_diffuser_info, info,
                                onClick = { viewModel.copyDiffuserDataToClipboard(info) })
                        }
                        // Only opens the confirmation; the unclaim itself waits for the dialog's
                        // submit.
                        DiffuserSettingsRow.FORGET_DIFFUSER -> SettingsRow(R.string.fragment_device_overview_forget_diffuser,
                            onClick = { showForgetDialog = true })
                        DiffuserSettingsRow.SWAP_BAY_1_FRAGRANCE, DiffuserSettingsRow.SWAP_BAY_2_FRAGRANCE -> {
                            // bay() returns a value for both swap rows, so the !! cannot throw
                            // here.
                            val bay = row.bay()!!
                            // A null entry leaves the value empty and sends a null vial code.
                            val fragrance = state.fragrancesMap[bay]
                            // The label is bay 1 or bay 2 according to the row's bay. The click
                            // passes the bay, the model and the current vial code to the
                            // onboarding callback.
                            SettingsRow(
                                if (bay == DiffuserBayType.FIRST_BAY) R.string.fragment_device_settings_bay1 else R.string.fragment_device_settings_bay2,
                                fragrance?.name ?: "",
                                onClick = { onNavigateToNewOnboarding(bay, state.diffuserModel, fragrance?.resolvedVialCode) }
                            )
                        }
                    }
                }
            }
        }
        // Placed outside the when, so messages are handled in every state, including loading and
        // failure.
        ViewModelMessageHandler(viewModel = viewModel)
    }

    // Drawn after the Column, so it sits above it. Every button and the dismiss close it. Submit
    // also unclaims, and the unclaimed effect above then closes the screen once the flag turns
    // true.
    if (showForgetDialog) {
        PuraDialog(
            title = stringResource(R.string.dialog_unclaim_title),
            body = stringResource(R.string.dialog_unclaim_message),
            primaryButtonDetails = ButtonDetails(text = stringResource(R.string.dialog_unclaim_submit), action = {
                showForgetDialog = false
                viewModel.unclaimDevice()
            }),
            secondaryButtonDetails = ButtonDetails(text = stringResource(R.string.dialog_unclaim_cancel), action = { showForgetDialog = false }),
            onDismissRequest = { showForgetDialog = false },
        )
    }
}

/**
 * Links the two swap rows to their bays and every other row to null. The list filter and the swap
 * branch both rely on it.
 */
private fun DiffuserSettingsRow.bay(): DiffuserBayType? = when (this) {
    DiffuserSettingsRow.SWAP_BAY_1_FRAGRANCE -> DiffuserBayType.FIRST_BAY
    DiffuserSettingsRow.SWAP_BAY_2_FRAGRANCE -> DiffuserBayType.SECOND_BAY
    else -> null
}

@Composable
private fun SettingsRow(
    label: Int,
    value: String = "",
    onClick: (() -> Unit)? = null,
    trailing: @Composable () -> Unit = {},
) {
    // clickable comes before padding, so the padding is part of the touch area. With no onClick,
    // the row is not clickable at all.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(PuraTheme.globalDimens.paddingNormal),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // weight(1f) lets the label take the free width, which pushes the value and trailing
        // content to the end.
        Text(text = stringResource(label), style = PuraTheme.typography.body, modifier = Modifier.weight(1f))
        Text(text = value, style = PuraTheme.typography.bodySmall)
        trailing()
    }
}
