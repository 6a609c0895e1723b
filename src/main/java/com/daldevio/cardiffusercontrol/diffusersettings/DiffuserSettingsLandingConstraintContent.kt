/*
 * Draws the body of the car diffuser settings ConstraintLayout as a callable object that holds
 * every state and callback it reads. Each composition marks the content as composed, resets the
 * layout scope and then shows one of three views: a small progress placeholder while diffuser
 * details load, an error dialog when the screen state is Error, or the settings list with an
 * optional firmware dialog and a bottom status banner. The banner's height is written back into a
 * shared MutableState that also pads the list. A side effect built from the scope, the start and
 * end sets and the channel is registered after composition.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.lifecycle.compose.LocalLifecycleOwner
import android.content.Context

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet

import com.daldevio.base.analytics.ScreenEvents.CarSettings
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.base.utility.getBLEAdapter
import com.daldevio.bleapi.car.entities.BLECarDiffuserScreenState
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.main.DiffuserControlBannersCar
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.designsystem.components.AnalyticsScreenLog
import com.daldevio.designsystem.components.CustomDialogWithIcon
import com.daldevio.designsystem.components.ProgressPlaceholderSmall
import com.daldevio.designsystem.components.PuraStatusInfoBannerDefaults
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails

import kotlinx.coroutines.channels.Channel

import unnamed.BackdropBlurState
import com.daldevio.base.R.string as CarDiffuserStrings
import com.daldevio.base.R.drawable as DiffuserDrawables
import com.daldevio.base.R.string as GlobalStrings
import com.daldevio.base.R.string as SettingsStrings
import unnamed.backdropBlurSource

/**
 * Content of the ConstraintLayout on the car diffuser settings landing screen.
 */
class DiffuserSettingsLandingConstraintContent(
    internal val contentTracker: MutableState<Unit>,
    internal val compositionSource: Ref<CompositionSource>,
    internal val scope: ConstraintLayoutScope,
    internal val channel: Channel<ConstraintSet>,
    internal val start: MutableState<ConstraintSet?>,
    internal val end: MutableState<ConstraintSet?>,
    internal val localCarControlFlowDiffuserType: DiffuserModel,
    internal val isConnectingOrConnected: Boolean,
    internal val bottomSheetState: ModalBottomSheetStateWrapper,
    internal val updateDiffuserControllerScreenState: State<(BLECarDiffuserScreenState) -> Unit>,
    internal val hazeState: BackdropBlurState,
    internal val carDiffuserController: CarDiffuserController,
    internal val showUpdateFirmwareDialog: MutableState<Boolean>,
    internal val onDiffuserDetailItemSelected: (DiffuserSettingsItemType) -> Unit,
    internal val noBannerBottomPadding: Dp,
    internal val diffuserControllerScreenState: State<BLECarDiffuserScreenState>,
    internal val diffuserConnectionState: State<BLEDeviceConnectivityState>,
    internal val diffuserConnectionButtonCarStatusType: State<BLECarDiffuserConnectionButtonCarStatusType>,
    internal val diffuserSettingsData: State<DiffuserDetailsData>,
    internal val bottomBannerHeight: MutableState<Dp>,
    internal val showBottomSheet: (Any) -> Unit,
    internal val context: Context,
    internal val noInternetErrorMessage: String,
    internal val isConnectedToNetwork: State<Boolean>,
    internal val diffuserLEDBrightness: State<Int>,
    internal val diffuserRunningModeMode: State<Boolean>,
    internal val diffuserControlBannersPriorityList: State<List<DiffuserControlCarStatusBannersType>>,
) {

    // Must run inside a composition, because it reads CompositionLocals and calls remember. Each
    // call rebuilds its refs and guidelines from a freshly reset scope.
    @Composable
    operator fun invoke() {
        // Signal that the layout content was composed.
        contentTracker.value = Unit

        // Mark this composition as coming from the layout content.
        if (compositionSource.value == CompositionSource.Unknown) {
            // Only an Unknown source is overwritten, so a source that was already recorded stays
            // as it is.
            compositionSource.value = CompositionSource.Content
        }

        // Resetting clears helper state from the previous pass, so the refs and guidelines created
        // below start from the same state on every recomposition.
        scope.reset()
        val (header, scrollableContent) = scope.createRefs()
        // Both guidelines sit 6% in from their edge. On a 400dp wide layout, that is 24dp in from
        // the start and 24dp in from the end.
        val guidelineStart = scope.createGuidelineFromStart(0.06f)
        val guidelineEnd = scope.createGuidelineFromEnd(0.06f)
        // Only PURA_CAR_PRO gets its own image. Every other model falls back to the lights-off
        // drawable.
        val imageResourceId = if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO) {
            DiffuserDrawables.ic_diffuser_pura_car_pro
        } else {
            DiffuserDrawables.ic_diffuser_pura_car_lights_off
        }
        // Any one of three conditions counts as disconnected: a BLEError screen state, a
        // Disconnected connectivity state, or a disabled Bluetooth adapter. The adapter is queried
        // again on every recomposition.
        val isDisconnected = (diffuserControllerScreenState.value is BLECarDiffuserScreenState.BLEError) ||
            (diffuserConnectionState.value is BLEDeviceConnectivityState.Disconnected) ||
            !getBLEAdapter(LocalContext.current).isEnabled
        // When connected, the text is empty and the icon is null. Otherwise the disconnected
        // heading and the Bluetooth icon are used. For example, with the adapter off but the
        // button status not DISCONNECTED, isDisconnected is still true, so the heading is shown.
        val (deviceConnectionStatusText, icon) = if (!isDisconnected &&
            diffuserConnectionButtonCarStatusType.value != BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED
        ) {
            "" to null
        } else {
            stringResource(SettingsStrings.car_diffuser_settings_landing_disconnected_heading) to DiffuserDrawables.ic_bluetooth_disconnected
        }
        val isInProgress = diffuserControllerScreenState.value is BLECarDiffuserScreenState.Progress
        // Details count as missing if either the name or the firmware string is empty.
        val isDiffuserInfoMissing =
            diffuserSettingsData.value.diffuserName.isEmpty() || diffuserSettingsData.value.fw.isEmpty()
        // The placeholder needs all four conditions. For example, a Progress state while the
        // bottom sheet is visible skips the placeholder. Because Progress is not Error, the full
        // list is drawn instead.
        if (isInProgress && isConnectingOrConnected && isDiffuserInfoMissing && bottomSheetState.isHidden()) {
            ProgressPlaceholderSmall(
                modifier = with(scope) {
                    Modifier.padding(
                        vertical = PuraTheme.globalDimens.padding36
                    ).constrainAs(header, remember { ConstrainToParentFunction.instance })
                }
            )
        } else {
            // In the Error state, only the dialog is drawn. The list, the analytics log and the
            // banner are skipped, and bottomBannerHeight keeps its last value.
            if (diffuserControllerScreenState.value is BLECarDiffuserScreenState.Error) {
                CustomDialogWithIcon(
                    stringResource(CarDiffuserStrings.car_diffuser_error_title),
                    stringResource(CarDiffuserStrings.car_diffuser_error_description),
                    null,
                    null,
                    ButtonDetails(text = stringResource(GlobalStrings.global_okay),
                        action = remember(updateDiffuserControllerScreenState) {
                            // The OK action and the dismiss action are both remembered against the
                            // state holder. New instances are made only when that holder changes.
                            ResetStateFunction(
                                updateDiffuserControllerScreenState
                            )
                        }
                    ),
                    null,
                    remember(updateDiffuserControllerScreenState) {
                        ResetStateAction(
                            updateDiffuserControllerScreenState
                        )
                    }
                )
            } else {
                // The screen view is logged only in the list branch, not while loading or in the
                // error state.
                AnalyticsScreenLog(screenEvent = CarSettings.MainScreen(), lifecycleOwner = LocalLifecycleOwner.current)
                DiffuserDetailsList(
                    modifier = with(scope) {
                        // The bottom padding reads bottomBannerHeight here, but the same
                        // composition writes it further down. A changed height therefore reaches
                        // the list on the following recomposition, which the state write
                        // schedules.
                        Modifier.backdropBlurSource(hazeState)
                            .padding(bottom = bottomBannerHeight.value)
                            .constrainAs(
                                scrollableContent,
                                remember(guidelineEnd, guidelineStart) {
                                    // The guidelines are passed end first, then start. The
                                    // remember keys match them, so the constraint object is
                                    // rebuilt only when a guideline changes.
                                    ConstrainBetweenFunction(guidelineEnd, guidelineStart)
                                }
                            )
                    },
                    listItems = buildDiffuserItems(
                        data = diffuserSettingsData.value,
                        onItemSelected = DiffuserSettingsItemType.entries.associateWith { type ->
                            when (type) {
                                DiffuserSettingsItemType.LED_BRIGHTNESS, DiffuserSettingsItemType.MOTION_DETECTION -> {
                                    // LED brightness and motion detection get a handler only while
                                    // the connection state is Connected. Otherwise their entry is
                                    // null.
                                    if ((diffuserConnectionState.value is BLEDeviceConnectivityState.Connected)) {
                                        remember(
                                            onDiffuserDetailItemSelected, type
                                        ) {
                                            DispatchItemTypeAction(
                                                onDiffuserDetailItemSelected, type
                                            )
                                        }
                                    } else {
                                        null
                                    }
                                }

                                DiffuserSettingsItemType.FORGET_DIFFUSER -> {
                                    // Forgetting the diffuser opens the bottom sheet when a
                                    // network is available. Offline, a toast with the no-internet
                                    // message is shown instead.
                                    if (isConnectedToNetwork.value) {
                                        remember(showBottomSheet) {
                                            ForgotDiffuserAction(
                                                showBottomSheet
                                            )
                                        }
                                    } else {
                                        remember(context, noInternetErrorMessage) {
                                            ToastAction(
                                                context, noInternetErrorMessage
                                            )
                                        }
                                    }
                                }

                                else -> {
                                    // Every remaining type is forwarded to
                                    // onDiffuserDetailItemSelected with its own type.
                                    remember(onDiffuserDetailItemSelected, type) {
                                        DispatchItemTypeClickAction(
                                            onDiffuserDetailItemSelected, type
                                        )
                                    }
                                }
                            }
                        },
                        onSettingToggled = remember(carDiffuserController) {
                            // Setting toggles go through one binding per controller, which is
                            // remembered until the controller instance changes.
                            DiffuserControllerBinding(
                                carDiffuserController
                            )
                        },
                        brightness = diffuserLEDBrightness.value,
                        detectionEnabled = diffuserRunningModeMode.value
                    ),
                    productConnectivity = deviceConnectionStatusText,
                    productConnectivityIcon = icon,
                    diffuserImageResourceId = imageResourceId,
                )
                // The firmware dialog is drawn on top of the list while the flag is true. OK gets
                // both the flag and the item callback. Cancel gets only the flag.
                if (showUpdateFirmwareDialog.value) {
                    FirmwareUpdateDialog(
                        onOkCtaAction = remember(onDiffuserDetailItemSelected) {
                            DismissAndShowInfoAction(
                                showUpdateFirmwareDialog,
                                onDiffuserDetailItemSelected
                            )
                        },
                        onCancelCtaAction = remember {
                            // This remember has no keys, so it keeps the showUpdateFirmwareDialog
                            // instance captured the first time.
                            DismissDialogAction(
                                showUpdateFirmwareDialog
                            )
                        },
                    )
                }

                // A null result from the priority list means no banner is shown.
                val currentBanner = selectPriorityBanner(
                    diffuserControlBannersPriorityList.value
                )
                if (currentBanner != null) {
                    // The taller banner's height is stored so the list's bottom padding leaves
                    // room for the banner.
                    val bannerHeight = PuraStatusInfoBannerDefaults.tallerBannerDimensions().bannerHeight()
                    bottomBannerHeight.value = bannerHeight
                    // The box fills the layout and aligns its content to the bottom centre, which
                    // places the banner over the lower edge of the list.
                    Box(modifier = Modifier.Companion.fillMaxSize(), contentAlignment = Alignment.Companion.BottomCenter) {
                        DiffuserControlBannersCar(
                            bannerType = currentBanner,
                            updatedTimeStamp = diffuserSettingsData.value.lastConnectedAt ?: System.currentTimeMillis(),
                            onButtonClick = remember(currentBanner, showBottomSheet) { StatusBannerClickHandler(currentBanner, showBottomSheet) }
                        )
                    }
                } else {
                    // Without a banner, the fixed noBannerBottomPadding is used as the list's
                    // bottom padding.
                    bottomBannerHeight.value = noBannerBottomPadding
                }
            }
        }
        // Only scope and channel are keys. start and end are captured once, so replacing those
        // state holders does not rebuild the effect.
        val sideEffect = remember(scope, channel) {
            ConstraintLayoutSideEffect(scope, start, end, channel)
        }
        // SideEffect runs the effect after every successful composition of this content.
        SideEffect(effect = sideEffect)
    }
}
