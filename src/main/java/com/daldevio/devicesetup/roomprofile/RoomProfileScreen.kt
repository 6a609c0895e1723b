/*
 * A Compose screen for a diffuser's room profile: it shows a diffuser-name row and a room type and
 * size row, backed by RoomProfileViewModel state. RoomProfileScreen collects the view model's
 * uiState and falls back to its own arguments while that state is not Content. It forwards values
 * handed in by the caller to the view model as a CheckIfDataChanged action. It then shows a
 * snackbar for each change flag the state reports and answers with SetDataChangeNotified. Row taps
 * log an analytics event, dismiss any visible snackbar and then call the navigation callbacks.
 */
package com.daldevio.devicesetup.roomprofile

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.RoomProfileButtonTapped
import com.daldevio.base.utility.toSentenceCase
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme

import androidx.lifecycle.compose.LocalLifecycleOwner as AnalyticsLocal
import com.daldevio.base.R

/**
 * Stateful entry point. diffuserName and roomName are initial values; the updated* parameters
 * carry edits made elsewhere, which are checked once and then acknowledged through
 * onUpdatedValuesChecked.
 */
@Composable
fun RoomProfileScreen(
    diffuserName: String,
    roomName: String?,
    onBackButtonClicked: () -> Unit,
    onDiffuserNameClicked: (String) -> Unit,
    onRoomTypeClicked: (String?, String?) -> Unit,
    updatedRoomName: String? = null,
    updatedDiffuserType: String? = null,
    updatedDiffuserName: String? = null,
    onUpdatedValuesChecked: () -> Unit = {},
    viewModel: RoomProfileViewModel,
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Null whenever uiState is any other RoomProfileUIState, and every later use falls back
    // through this null.
    val content = uiState as? RoomProfileUIState.Content

    val snackBarHostState = remember { SnackbarHostState() }
    // Read during composition, so the click lambdas dismiss the snackbar that was showing when
    // they were last composed.
    val currentSnackbarData = snackBarHostState.currentSnackbarData
    AnalyticsScreenLog(viewModel.analyticsScreen, AnalyticsLocal.current)
    

    // Restarts on every new uiState and cancels the previous run. showSnackbar suspends until the
    // snackbar is dismissed or times out. So when both flags are set, the name snackbar waits for
    // the type snackbar, and SetDataChangeNotified is sent only after both have finished.
    LaunchedEffect(uiState) {
        // Handle snack bar based on delta
        if (content?.diffuserTypeChanged == true) {
            val string = context.getString(R.string.room_profile_updated, context.getString(R.string.room_profile))
            snackBarHostState.showSnackbar(
                message = string,
                duration = SnackbarDuration.Long
            )
        }
        if (content?.diffuserNameChanged == true) {
            val string = context.getString(R.string.room_profile_updated, context.getString(R.string.set_diffuser_name_title))
            snackBarHostState.showSnackbar(
                message = string,
                duration = SnackbarDuration.Long
            )
        }
        if (content?.diffuserNameChanged == true || content?.diffuserTypeChanged == true) {
            // Both flags are passed back unchanged, even if only one of them was true.
            viewModel.dispatcherViewAction(RoomProfileViewAction.SetDataChangeNotified(content.diffuserNameChanged, content.diffuserTypeChanged))
        }
    }

    // Check for updated values when params are provided
    val areUpdatedValuesValid = (updatedRoomName != null && !updatedRoomName.isBlank() && 
                            updatedDiffuserType != null && !updatedDiffuserType.isBlank()) || 
                           (updatedDiffuserName != null && !updatedDiffuserName.isBlank())
    
    // The values count as valid when room name and type are both non-blank, or when the diffuser
    // name is non-blank. For example, room "Bedroom" with a blank type and no name gives false, so
    // nothing is sent. The key is only this Boolean, so the effect runs again only after validity
    // drops to false and rises again. A different valid set arriving while the values stay valid
    // is not re-sent.
    LaunchedEffect(areUpdatedValuesValid) {
        // Missing values are sent as empty strings rather than null.
        if (areUpdatedValuesValid) {
            // Send check action to ViewModel
            viewModel.dispatcherViewAction(
                RoomProfileViewAction.CheckIfDataChanged(
                    diffuserName = updatedDiffuserName ?: "",
                    diffuserType = updatedDiffuserType ?: "",
                    roomName = updatedRoomName ?: ""
                )
            )
            
            // Notify that values have been checked
            onUpdatedValuesChecked()
        }
    }

    // Diffuser name and room name come from Content when it is present, otherwise from the
    // parameters. Diffuser type exists only in Content. The room-type tap passes the type and
    // Content's diffuser name to the caller, and both may be null.
    Scaffold(
        snackbarHost = { SnackbarHost(hostState = snackBarHostState, snackbar = { Snackbar(snackbarData = it) }) },
        containerColor = PuraTheme.colors.background
    ) { contentPadding ->
        RoomProfileScreenContent(
            modifier = Modifier.padding(contentPadding),
            diffuserName = content?.diffuserName ?: diffuserName,
            roomName = content?.roomName ?: roomName,
            diffuserType = content?.diffuserType,
            onBackButtonClicked = onBackButtonClicked,
            onDiffuserNameClicked = {
                val name = viewModel.analyticsScreen
                viewModel.logEvent(RoomProfileButtonTapped.DiffuserNameTapped(name, diffuserName = content?.diffuserName ?: diffuserName))
                currentSnackbarData?.dismiss()
                onDiffuserNameClicked(it)
            },
            onRoomTypeClicked = {
                viewModel.logEvent(RoomProfileButtonTapped.DiffuserTypeTapped(viewModel.analyticsScreen, diffuserType = content?.diffuserType ?: ""))
                currentSnackbarData?.dismiss()
                onRoomTypeClicked(it, content?.diffuserName)
            }
        )
    }
}

/**
 * Stateless layout. The caller supplies every value and callback, so it can be previewed or tested
 * without a view model.
 */
@Composable
internal fun RoomProfileScreenContent(
    modifier: Modifier = Modifier,
    diffuserName: String,
    roomName: String?,
    diffuserType: String?,
    onBackButtonClicked: () -> Unit,
    onDiffuserNameClicked: (String) -> Unit,
    onRoomTypeClicked: (String?) -> Unit
) {
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The back button is wired straight to onBackButtonClicked and has no analytics or
        // snackbar handling.
        TopNavigationBar(
            onBackClick = onBackButtonClicked,
            title = stringResource(R.string.room_profile),
            navBarTitleTextStyle = PuraTheme.typography.body
        )
        
        // Room Profile menu items
        RoomProfileItem(
            modifier = Modifier.padding(top = PuraTheme.globalDimens.padding36),
            label = stringResource(R.string.diffuser_name_label).toSentenceCase(),
            value = diffuserName,
            onClick = { onDiffuserNameClicked(diffuserName) }
        )

        // A null or blank room name, such as "  ", shows the global_add text instead. The tap
        // still sends diffuserType, which may be null.
        RoomProfileItem(
            modifier = Modifier.padding(top =PuraTheme.globalDimens.paddingSmall),
            label = stringResource(R.string.room_type_and_size).toSentenceCase(),
            value = if (roomName.isNullOrBlank()) stringResource(R.string.global_add) else roomName,
            onClick = { onRoomTypeClicked(diffuserType) }
        )
    }
}

/**
 * A single menu row: a one-line label, a value aligned to the end and a chevron, with the whole
 * row clickable.
 */
@Composable
private fun RoomProfileItem(
    modifier: Modifier = Modifier,
    label: String,
    value: String,
    onClick: () -> Unit
) {
    // The padding comes before clickable, so the outer padding is not part of the tap target.
    // indication = null turns off the press ripple.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                horizontal = PuraTheme.globalDimens.paddingLarge,
                vertical = PuraTheme.globalDimens.paddingNormal
            )
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick
            ),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        Text(
            text = label,
            style = PuraTheme.typography.bodySmall,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingNormal))
        // weight(1f) gives the value all remaining width, so the label keeps its natural size. A
        // long value is ellipsized rather than pushing the chevron off the row.
        Text(
            text = value,
            modifier = Modifier.weight(1f),
            style = PuraTheme.typography.bodySmall.copy(color = colorResource(R.color.grey_clint)),
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1
        )
        Spacer(modifier = Modifier.width(PuraTheme.globalDimens.paddingSmall))
        // The chevron's content description is the row's only accessibility label beyond the
        // visible text.
        Icon(
            painter = painterResource(R.drawable.ic_chevron_right_thin),
            contentDescription = stringResource(R.string.cd_more_info_btn)
        )
    }
}
