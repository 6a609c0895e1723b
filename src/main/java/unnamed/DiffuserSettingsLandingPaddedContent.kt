/*
 * Renders the diffuser settings landing screen inside a ConstraintLayout whose top padding depends
 * on whether the device is connecting or connected. It picks one of three branches from the BLE
 * screen state: a progress placeholder, an error dialog, or the settings list with an optional
 * firmware dialog and bottom banner. Each item's click action is built from connectivity and the
 * forget-enabled flag, then passed to buildSettingsItems. The banner branch writes paddingState,
 * and the list reads it for its bottom padding, so the two stay in step across recompositions.
 */
package unnamed

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.analytics.CarSettings
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.getBLEAdapter
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType

@Composable
fun renderContent(
    paddingValues: PaddingValues,
    connectivityState: State<BLEDeviceConnectivityState>,
    diffuserType: CarDiffuserType,
    visibility: HideableState,
    onErrorConfirmState: State<() -> Unit>,
    nestedScrollConnection: NestedScrollConnection,
    controller: DiffuserSettingsController,
    showFirmwareDialog: MutableState<Boolean>,
    onItemAction: (DiffuserItemType) -> Unit,
    defaultBottomPadding: Dp,
    bleScreenState: State<BLECarDiffuserScreenState>,
    connectionButtonStatusState: State<BLECarDiffuserConnectionButtonCarStatusType>,
    paddingState: MutableState<Dp>,
    onTipsClick: (BannerType) -> Unit,
    context: Context,
    toastMessage: String,
    forgetEnabledState: State<Boolean>,
    diffuserModel: State<DiffuserModel>,
    diffuserDataState: State<DiffuserData>,
    lightIntensityState: State<Float>,
    bannersListState: State<List<BannerType>>,
) {
    // Connecting counts the same as Connected here. For example, a Disconnected state gives
    // topPaddingDisconnected and also rules out the progress branch below.
    val isConnectingOrConnected = connectivityState.value is BLEDeviceConnectivityState.Connecting ||
            connectivityState.value is BLEDeviceConnectivityState.Connected
    val topPadding = if (isConnectingOrConnected) {
        AppTheme.dimens.topPaddingConnected
    } else {
        AppTheme.dimens.topPaddingDisconnected
    }
    ConstraintLayout(
        modifier = Modifier
            .padding(top = topPadding)
            .fillMaxWidth()
    ) {
        val (progressRef, contentRef) = createRefs()
        val startGuideline = createGuidelineFromStart(0.06f)
        val endGuideline = createGuidelineFromEnd(0.06f)
        val diffuserImage = if (diffuserType == CarDiffuserType.PURA_CAR_PRO) {
            DrawableResources.ic_diffuser_pura_car_pro
        } else {
            DrawableResources.ic_diffuser_pura_car_new
        }
        // Bluetooth counts as available only when all three checks pass: the screen is not in
        // BLEError, connectivity is not Disconnected, and the adapter is enabled. If any one
        // fails, the disconnected heading and icon are used.
        val isBluetoothAvailable = bleScreenState.value !is BLECarDiffuserScreenState.BLEError &&
                connectivityState.value !is BLEDeviceConnectivityState.Disconnected &&
                LocalContext.current.getBLEAdapter().isEnabled
        // Heading and icon are only shown when the diffuser cannot be reached
        val (diffuserDisconnectedHeading, disconnectedIcon) = if (isBluetoothAvailable &&
            connectionButtonStatusState.value != BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED
        ) {
            Pair("", null)
        } else {
            Pair(
                stringResource(R.string.car_diffuser_settings_landing_disconnected_heading),
                DrawableResources.ic_bluetooth_disconnected
            )
        }
        // Progress shows only when the screen is in Progress, the device is connecting or
        // connected, and visibility is visible. A Progress state that fails the other checks is
        // not Error, so it falls through to the settings list branch.
        if (bleScreenState.value is BLECarDiffuserScreenState.Progress && isConnectingOrConnected && visibility.isVisible) {
            ProgressPlaceholder(
                modifier = Modifier
                    .padding(vertical = AppTheme.dimens.defaultPadding)
                    .constrainAs(progressRef) {
                        top.linkTo(parent.top)
                        centerHorizontallyTo(parent)
                    },
            )
        } else if (bleScreenState.value is BLECarDiffuserScreenState.Error) {
            // The okay button reads onErrorConfirmState when it is clicked, so it runs the latest
            // callback even if the state changed after composition.
            CustomDialogWithIcon(
                stringResource(R.string.car_diffuser_error_title),
                stringResource(R.string.car_diffuser_error_description),
                null,
                null,
                DialogButton(stringResource(com.daldevio.base.R.string.global_okay), { onErrorConfirmState.value() }),
                null,
                { },
            )
        } else {
            // The screen view is tracked only in the list branch, never while progress or the
            // error dialog is shown.
            TrackScreenView(CarSettings.MainScreen(), LocalLifecycleOwner.current)
            // The bottom padding comes from paddingState, which the banner logic below sets. The
            // width fills the space between the two 6% guidelines.
            val listModifier = Modifier
                .padding(bottom = paddingState.value)
                .constrainAs(contentRef) {
                    start.linkTo(startGuideline)
                    end.linkTo(endGuideline)
                    width = Dimension.fillToConstraints
                }
                .nestedScroll(nestedScrollConnection)
            // A new map is built on every recomposition. Every entry of DiffuserItemType gets a
            // key, even when its action is null.
            val onTransientAction = mutableMapOf<DiffuserItemType, (() -> Unit)?>()
            for (item in DiffuserItemType.entries) {
                val action: (() -> Unit)? = when (item) {
                    // These two items get a null action unless the device is fully Connected.
                    // Connecting is not enough, so they stay inactive while a connection is in
                    // progress.
                    DiffuserItemType.MOTION_DETECTION,
                    DiffuserItemType.LED_BRIGHTNESS ->
                        if (connectivityState.value is BLEDeviceConnectivityState.Connected) {
                            { onItemAction(item) }
                        } else {
                            null
                        }

                    // When forgetting is disabled, a tap shows toastMessage as a short toast. When
                    // it is enabled, the tap calls onTipsClick with BannerType.NONE instead of
                    // onItemAction.
                    DiffuserItemType.FORGET_DIFFUSER ->
                        if (forgetEnabledState.value) {
                            { onTipsClick(BannerType.NONE) }
                        } else {
                            { Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show() }
                        }

                    else -> {
                        { onItemAction(item) }
                    }
                }
                onTransientAction[item] = action
            }
            DiffuserSettingsList(
                listModifier,
                buildSettingsItems(
                    diffuserModel.value,
                    onTransientAction,
                    controller::onConfirmFirmwareUpdate,
                    diffuserDataState.value,
                    lightIntensityState.value
                ),
                disconnectedIcon,
                diffuserDisconnectedHeading,
                diffuserImage
            )
            // Both buttons close the dialog by resetting showFirmwareDialog to false. Only confirm
            // also forwards FIRMWARE_UPDATE to onItemAction.
            if (showFirmwareDialog.value) {
                FirmwareUpdateDialog(
                    onConfirm = {
                        showFirmwareDialog.value = false
                        onItemAction(DiffuserItemType.FIRMWARE_UPDATE)
                    },
                    onDismiss = {
                        showFirmwareDialog.value = false
                    }
                )
            }

            // A null result means no banner is shown, and the else branch restores
            // defaultBottomPadding for the list.
            val banner = selectBannerType(bannersList = bannersListState.value)
            if (banner != null) {
                // Keep the list clear of the banner shown at the bottom
                paddingState.value = BannerTheme.dimens.bottomPadding()
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.BottomCenter
                ) {
                    // If the model has no connection timestamp, the current system time is used
                    // instead.
                    val timestamp = diffuserModel.value.connectionTimestamp ?: System.currentTimeMillis()
                    // The callback's argument is ignored, and every click reports the banner
                    // selected above to onTipsClick.
                    DiffuserControlBannersCar(banner, timestamp) { _ ->
                        onTipsClick(banner)
                    }
                }
            } else {
                paddingState.value = defaultBottomPadding
            }
        }
    }
}
