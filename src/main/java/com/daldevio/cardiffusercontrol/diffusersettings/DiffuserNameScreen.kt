/*
 * Builds the screen where the user renames a car diffuser and sends the new name out.
 * DiffuserNameScreen wraps the content in a Scaffold that keeps it clear of system bars and the
 * keyboard. DeviceNameContent collects the controller's flows, keeps the edited name in local
 * state, and reacts to network changes and to the controller's screen state.
 * DiffuserNameScreenContent is the stateless layout: status bar, top bar, image, name field, save
 * button and error dialog. On save, the name is trimmed and sent as a BLE command when a device
 * link exists, and it is always passed to updateCarDiffuserName; a later Boolean Response in the
 * screen state then either commits the name and navigates back, or opens the error dialog.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import android.view.ViewTreeObserver
import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.network.NetworkConnectionState
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.cardiffusercontrol.updateCarDiffuserName
import com.daldevio.baseui.utility.removeColons
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.carbase.utility.DiffuserNameTextField
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.designsystem.components.CustomDialogWithIcon
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.NetworkConnectivityStatusBar
import com.daldevio.designsystem.components.NetworkConnectivityStatusBarState
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.MultipleScreenSizePreview
import com.daldevio.designsystem.utility.observerNetworkConnectivityState
import java.util.Timer
import kotlin.concurrent.schedule
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import com.daldevio.base.R
import unnamed.LocalCarControlFlow

@Composable
fun DiffuserNameScreen(
    onBackButtonClicked: () -> Unit,
    carDiffuserController: CarDiffuserController,
) {
    // The union of safeDrawing and ime insets is applied twice: as modifier padding and as
    // contentWindowInsets. The content lambda ignores its inner padding, so the modifier padding
    // is what keeps the column above the keyboard and system bars.
    Scaffold(
        modifier = Modifier.windowInsetsPadding(WindowInsets.safeDrawing.union(WindowInsets.ime)),
        containerColor = PuraTheme.colors.background,
        contentWindowInsets = WindowInsets.ime.union(WindowInsets.safeDrawing),
    ) { _ ->
        DeviceNameContent(onBackButtonClicked, carDiffuserController)
    }
}

@Composable
private fun DeviceNameContent(
    onBackButtonClicked: () -> Unit,
    controller: CarDiffuserController,
) {
    // The model read from the composition local picks the image and is passed on to the name
    // field.
    val diffuserModel = LocalCarControlFlow.current.diffuserType
    val diffuserSettingsData by controller.diffuserDetailsData.collectAsStateWithLifecycle()
    val diffuserControllerScreenState by controller.carDiffuserScreenState.collectAsStateWithLifecycle()
    val diffuserConnectionButtonCarStatusType by controller.diffuserConnectionButtonCarStatusType.collectAsStateWithLifecycle()
    val diffuserConnectionState by controller.diffuserConnectionState.collectAsStateWithLifecycle()
    // rememberUpdatedState keeps these function references current, so effects and lambdas created
    // in earlier compositions call the latest controller's methods.
    val updateCarDiffuserName by rememberUpdatedState(controller::updateCarDiffuserName)
    val updateDiffuserDetailsData by rememberUpdatedState(controller::updateDiffuserDetailsData)
    val updateDiffuserControllerScreenState by rememberUpdatedState(controller::updateGenericScreenState)
    val executeSetDiffuserNameCommand by rememberUpdatedState(controller::executeSetDiffuserNameCommand)
    val networkConnectionState by observerNetworkConnectivityState()
    // Keying remember on networkConnectionState rebuilds the derived state on every change. The
    // flag is true only for Online; every other state counts as offline.
    val isConnectedToNetwork by remember(networkConnectionState) {
        derivedStateOf { networkConnectionState == NetworkConnectionState.Online }
    }
    val bringIntoViewRequester = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    val view = LocalView.current
    // The status bar starts as INITIAL so that the first online reading hides the bar silently
    // instead of flashing the online banner.
    var networkConnectedStatusBarState by remember {
        mutableStateOf(NetworkConnectivityStatusBarState.INITIAL)
    }
    // savedDiffuserName follows the controller's data on every recomposition. diffuserName is
    // seeded from it only once, then changes only through the field or the save handler, so later
    // data updates do not overwrite a local edit.
    val savedDiffuserName = diffuserSettingsData.diffuserName
    var diffuserName by remember { mutableStateOf(diffuserSettingsData.diffuserName) }
    var isShowNameUpdateErrorDialog by remember { mutableStateOf(false) }

    // Example: if the screen opens online, INITIAL becomes HIDE_STATUS and no banner appears.
    // Going offline shows SHOW_OFFLINE_STATUS. Coming back online shows SHOW_ONLINE_STATUS, and
    // the key change cancels the effect's pending delay if the connection drops again first.
    LaunchedEffect(key1 = isConnectedToNetwork) {
        if (isConnectedToNetwork) {
            if (networkConnectedStatusBarState == NetworkConnectivityStatusBarState.INITIAL) {
                networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
            } else {
                networkConnectedStatusBarState =
                    NetworkConnectivityStatusBarState.SHOW_ONLINE_STATUS
                // Hide the "online" status bar again after a short delay.
                // Runs 3000 ms after the banner is shown, unless this effect is cancelled first.
                delay(3000L)
                networkConnectedStatusBarState = NetworkConnectivityStatusBarState.HIDE_STATUS
            }
        } else {
            networkConnectedStatusBarState =
                NetworkConnectivityStatusBarState.SHOW_OFFLINE_STATUS
        }
    }

    // Only a Response whose payload is a Boolean is acted on. Progress, Initial and any other
    // payload type leave the screen unchanged.
    LaunchedEffect(key1 = diffuserControllerScreenState) {
        if (diffuserControllerScreenState is BLECarDiffuserScreenState.Response<*>) {
            val response =
                (diffuserControllerScreenState as BLECarDiffuserScreenState.Response<*>).response
            when (response) {
                is Boolean -> {
                    if (response) {
                        // The committed name is the local diffuserName, which the save handler has
                        // already trimmed at both ends.
                        val data = diffuserSettingsData.copy(diffuserName = diffuserName)
                        // Resetting to Initial before updating and leaving means a later Response,
                        // even one equal to this one, changes the effect key again and is handled.
                        updateDiffuserControllerScreenState(
                            BLECarDiffuserScreenState.Initial
                        )
                        updateDiffuserDetailsData(data)
                        onBackButtonClicked()
                    } else {
                        // A false response leaves the screen state as it is and only raises the
                        // dialog, which is cleared solely through onErrorDialogDismiss.
                        isShowNameUpdateErrorDialog = true
                    }
                }
            }
        }
    }

    // Request bringing content into view whenever the layout changes (e.g. keyboard shown).
    DisposableEffect(key1 = view) {
        // The listener fires on every global layout pass of the window, for example when the
        // keyboard opens, and each pass launches a new bringIntoView request in the composition's
        // scope.
        val listener = ViewTreeObserver.OnGlobalLayoutListener {
            scope.launch {
                bringIntoViewRequester.bringIntoView()
            }
        }
        view.viewTreeObserver.addOnGlobalLayoutListener(listener)
        // Removing the listener on dispose stops it from outliving this composition. Keying on
        // view re-registers it if the host view changes.
        onDispose {
            view.viewTreeObserver.removeOnGlobalLayoutListener(listener)
        }
    }

    // The spinner replaces the form only while a request is in Progress and the device is not
    // DISCONNECTED. If the device is disconnected during Progress, the form stays visible.
    if (diffuserControllerScreenState is BLECarDiffuserScreenState.Progress &&
        diffuserConnectionButtonCarStatusType != BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED
    ) {
        ProgressPlaceholderSmall(modifier = Modifier.fillMaxSize())
    } else {
        // Typing trims only leading whitespace, so "  Car " becomes "Car ". Saving trims both
        // ends, giving "Car".
        DiffuserNameScreenContent(
            networkState = networkConnectedStatusBarState,
            onBackButtonClicked = onBackButtonClicked,
            diffuserIconRes = if (diffuserModel == DiffuserModel.PURA_CAR_PRO) {
                R.drawable.ic_diffuser_pura_car_pro
            } else {
                R.drawable.ic_diffuser_pura_car_lights_off
            },
            diffuserName = diffuserName,
            onDiffuserNameChanged = { updatedName -> diffuserName = updatedName.trimStart() },
            isConnectedToNetwork = isConnectedToNetwork,
            initialDiffuserName = savedDiffuserName,
            onSaveBtnClicked = {
                diffuserName = diffuserName.trim()
                if (controller.isConnectedToBLEDevice()) {
                    // The command is sent only when the controller reports a BLE link. The cast
                    // relies on diffuserConnectionState being Connected whenever
                    // isConnectedToBLEDevice returns true. updateCarDiffuserName below runs in
                    // either case, with the MAC address stripped of colons.
                    executeSetDiffuserNameCommand(
                        diffuserConnectionState as BLEDeviceConnectivityState.Connected,
                        diffuserName
                    )
                }
                updateCarDiffuserName(
                    controller.diffuserMACAddress.removeColons(),
                    diffuserName
                )
            },
            isShowNameUpdateErrorDialog = isShowNameUpdateErrorDialog,
            onErrorDialogDismiss = { isShowNameUpdateErrorDialog = false },
            diffuserModel = diffuserModel
        )
    }
}

@Composable
private fun DiffuserNameScreenContent(
    networkState: NetworkConnectivityStatusBarState,
    onBackButtonClicked: () -> Unit,
    diffuserIconRes: Int,
    diffuserName: String,
    onDiffuserNameChanged: (String) -> Unit,
    isConnectedToNetwork: Boolean,
    initialDiffuserName: String,
    onSaveBtnClicked: () -> Unit,
    isShowNameUpdateErrorDialog: Boolean,
    onErrorDialogDismiss: () -> Unit,
    diffuserModel: DiffuserModel,
) {
    // The outer column holds the status bar and top bar fixed in place, while the inner column
    // scrolls the image, field and button beneath them.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PuraTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        NetworkConnectivityStatusBar(networkConnectivityStatusBarState = networkState)
        TopNavigationBar(
            onBackClick = onBackButtonClicked,
            title = stringResource(id = R.string.diffuser_name_label),
            navBarTitleTextStyle = PuraTheme.typography.toolbar.copy(
                fontWeight = FontWeight.Normal
            )
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.weight(1f))
            // scale(0.8f) shrinks only the drawing, not the measured size, so the layout still
            // reserves the full aspect-ratio box of width to height 0.86.
            Image(
                modifier = Modifier
                    .scale(0.8f)
                    .aspectRatio(0.86f)
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                contentScale = ContentScale.Fit,
                painter = painterResource(id = diffuserIconRes),
                contentDescription = ""
            )
            Spacer(modifier = Modifier.weight(1f))
            DiffuserNameTextField(
                modifier = Modifier.padding(horizontal = PuraTheme.globalDimens.paddingLarge),
                diffuserName = diffuserName,
                onDiffuserNameChanged = onDiffuserNameChanged,
                diffuserModel = diffuserModel
            )
            // The description is read here because stringResource is composable and cannot be
            // called inside the semantics lambda.
            val saveButtonDescription = stringResource(id = R.string.cd_global_btn_save)
            // Save is enabled only when the name is not blank, the network is online, and the name
            // differs from the saved one. For example, saved "Car" and field "Car" gives disabled,
            // while "Car 2" gives enabled. BLE connection is not part of this check.
            FilledButton(
                modifier = Modifier
                    .padding(
                        top = dimensionResource(id = R.dimen.padding_normal),
                        bottom = dimensionResource(id = R.dimen.padding_80)
                    )
                    .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                    .semantics {
                        contentDescription = saveButtonDescription
                    },
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                content = { Text(text = stringResource(id = R.string.cd_global_btn_save)) },
                enabled = diffuserName.isNotBlank()
                        && isConnectedToNetwork
                        && initialDiffuserName != diffuserName,
                onClick = onSaveBtnClicked
            )
        }
        // Both the OK button and the dialog's dismiss callback route to onErrorDialogDismiss,
        // which clears the flag held in DeviceNameContent.
        if (isShowNameUpdateErrorDialog) {
            CustomDialogWithIcon(
                stringResource(id = R.string.car_diffuser_update_name_error_title),
                stringResource(id = R.string.car_diffuser_update_name_error_description),
                null,
                null,
                ButtonDetails(
                    text = stringResource(id = R.string.global_okay),
                    action = onErrorDialogDismiss
                ),
                null,
                onErrorDialogDismiss
            )
        }
    }
}

/**
 * With both names empty, the preview renders the save button disabled, because a blank name fails
 * the enable check.
 */
@MultipleScreenSizePreview
@Composable
private fun DeviceNameContentPreview() {
    PuraTheme {
        DiffuserNameScreenContent(
            networkState = NetworkConnectivityStatusBarState.HIDE_STATUS,
            onBackButtonClicked = { },
            diffuserIconRes = R.drawable.ic_diffuser_pura_car_pro,
            diffuserName = "",
            onDiffuserNameChanged = { },
            isConnectedToNetwork = true,
            initialDiffuserName = "",
            onSaveBtnClicked = { },
            isShowNameUpdateErrorDialog = false,
            onErrorDialogDismiss = { },
            diffuserModel = DiffuserModel.PURA_CAR_PRO
        )
    }
}
