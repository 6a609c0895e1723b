/*
 * Two composable bodies for constraint layouts in the car diffuser settings screens.
 * ConstraintLayoutContent draws a toolbar, a label and a slider row, then registers a side effect
 * that snapshots the scope's constraints into the start and end holders or the channel.
 * SettingsLandingConstraintLayoutContent reads many State holders to pick one of three branches: a
 * progress placeholder, an error dialog, or the settings list with an optional firmware dialog and
 * bottom banner. It also writes bottomBannerHeight, which the list's bottom padding reads. Both
 * write contentTracker on every invocation, and the landing body calls onHelpersChanged after
 * composition only when scope.helpersHashCode changes across one invocation.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.lifecycle.compose.LocalLifecycleOwner
import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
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
import com.daldevio.designsystem.components.slider.PuraSlider
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import kotlinx.coroutines.channels.Channel
import unnamed.BackgroundBrush
import unnamed.ConstraintSetSnapshot
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes3
import com.daldevio.base.R.string as GlobalStrings
import unnamed.SliderRanges
import com.daldevio.base.R.string as StringIds
import com.daldevio.base.R.string as StringRes2
import unnamed.hazeBlur

/**
 * A composable function object, so the caller can hand it to composition as a plain lambda. It
 * holds the layout scope, the constraint-snapshot holders, the channel, the slider value and the
 * three user callbacks.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit?>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val onBackButtonClicked: () -> Unit,
    private val ledBrightnessSliderState: Float,
    private val onSliderValueChange: (Float) -> Unit,
    private val onValueChangeFinished: () -> Unit,
) : @Composable () -> Unit {
    /**
     * Each call lays out three refs against the scope. The toolbar is pinned by ParentConstraints,
     * the label is tied to the toolbar's ref and the row is tied to the label's ref, so moving one
     * item shifts the items tied to it. The last step queues a constraint snapshot after the
     * composition is applied.
     */
    @Composable
    override fun invoke() {
        // Writing the tracker marks the content as recomposed
        contentTracker.value = Unit

        // Only Unknown is moved to Content, so later invocations leave any other value already
        // stored there unchanged.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        // Runs before createRefs on every invocation, so the refs and the two anchors below are
        // created after it.
        scope.q()

        val refs = scope.createRefs()
        // Only the first three refs from createRefs are taken, one for each laid-out child.
        val (topToolbar, ledBrightnessSettingLabel, ledBrightnessSettingRow) = refs
        // Both calls pass 0.06f. Their results are used only as the start and end anchors handed
        // to LeadingIconConstraints and TrailingIconConstraints.
        val endGuideLine = scope.f(0.06f)
        val startGuideLine = scope.h(0.06f)

        // Keyed on the callback, so the same adapter, and therefore an equal method reference for
        // the slider, survives recompositions until a different callback arrives.
        val sliderValueChangeAdapter = remember(onSliderValueChange) {
            SliderValueChangeAdapter(onSliderValueChange)
        }

        // The back action is wired to the right button, and the title uses the same string
        // resource as the label below it.
        TopNavigationBar(
            with(scope) {
                Modifier.constrainAs(
                    topToolbar,
                    ParentConstraints
                )
            }.padding(
                start = 0.dp,
                top = dimensionResource(DimenRes.padding_small),
                end = 0.dp,
                bottom = dimensionResource(DimenRes.padding_60)),
            onClickRightButton = onBackButtonClicked,
            title = stringResource(StringRes2.car_diffuser_advanced_settings_light_brightness_label),
            titleTextStyle = PuraTheme.typography.toolbar.copy(
                fontWeight = FontWeight.Normal
            )
        )

        Text(
            modifier = with(scope) {
                Modifier.constrainAs(
                    ledBrightnessSettingLabel,
                    remember(startGuideLine, endGuideLine, topToolbar) {
                        LeadingIconConstraints(startGuideLine, endGuideLine, topToolbar)
                    },
                )
            }.padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = dimensionResource(DimenRes.padding_22)),
            text = stringResource(StringRes2.car_diffuser_advanced_settings_light_brightness_label),
            style = PuraTheme.typography.bodySemiBold,
            textAlign = TextAlign.Start,
        )

        Row(
            modifier = with(scope) {
                Modifier.constrainAs(
                    ledBrightnessSettingRow,
                    remember(startGuideLine, endGuideLine, ledBrightnessSettingLabel) {
                        TrailingIconConstraints(startGuideLine, endGuideLine, ledBrightnessSettingLabel)
                    },
                )
            }.padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = dimensionResource(DimenRes.padding_42),
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // All three children carry weights 1, 6 and 1, so the row's width is split into
            // eighths: each image gets 1/8 and the slider gets 6/8, or 75 percent.
            Image(
                painter = painterResource(DrawableRes3.ic_light_intensity_less),
                contentDescription = "",
                modifier = Modifier
                    .weight(1f)
                    .wrapContentSize(),
                contentScale = ContentScale.Fit
            )

            // The current value comes from the caller, and changes go back out through the
            // adapter. Releasing the slider calls onValueChangeFinished directly.
            PuraSlider(
                value = ledBrightnessSliderState,
                onValueChange = sliderValueChangeAdapter::onValueChange,
                modifier = Modifier
                    .weight(6f)
                    .fillMaxWidth(),
                valueRange = SliderRanges.of(1.0f, 10.0f),
                steps = 1,
                onValueChangeFinished = onValueChangeFinished,
            )

            Image(
                painter = painterResource(DrawableRes3.ic_light_intensity_more),
                contentDescription = "",
                modifier = Modifier
                    .weight(1f)
                    .wrapContentSize(),
                contentScale = ContentScale.Fit
            )
        }

        // The effect object is remembered by scope and channel only. The start and end holders it
        // captured when it was first built stay in use even if the caller later passes different
        // ones.
        SideEffect(
            remember(scope, channel) {
                ConstraintSnapshotEffect(
                    scope,
                    start,
                    end,
                    channel,
                )
            }
        )
    }
}

/**
 * The settings landing body. Each field is either a State read during composition, a callback or
 * an input that is fixed for this instance.
 */
private class SettingsLandingConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val diffuserType: DiffuserModel,
    private val isConnectingOrConnected: Boolean,
    private val bottomSheetState: ModalBottomSheetStateWrapper,
    private val updateDiffuserControllerScreenState: State<(BLECarDiffuserScreenState?) -> Unit>,
    private val hazeState: BackgroundBrush,
    private val carDiffuserController: CarDiffuserController,
    private val showUpdateFirmwareDialog: MutableState<Boolean>,
    private val onDiffuserDetailItemSelected: (DiffuserSettingsItemType) -> Unit,
    private val noBannerBottomPadding: Dp,
    private val diffuserControllerScreenState: State<BLECarDiffuserScreenState?>,
    private val diffuserConnectionState: State<BLEDeviceConnectivityState?>,
    private val diffuserConnectionButtonCarStatusType: State<BLECarDiffuserConnectionButtonCarStatusType?>,
    private val diffuserSettingsData: State<DiffuserDetailsData>,
    private val bottomBannerHeight: MutableState<Dp>,
    private val showBottomSheet: (Any) -> Unit,
    private val context: Context,
    private val noInternetErrorMessage: String,
    private val isConnectedToNetwork: State<Boolean>,
    private val diffuserLedBrightness: State<Int>,
    private val diffuserRunningMode: State<Boolean>,
    private val diffuserControlBannersPriorityList: State<List<DiffuserControlCarStatusBannersType?>?>,
) {

    // The branch order matters. The placeholder condition is checked first, the Error screen state
    // second, and the list only when neither holds. The helpers-hash comparison at the end runs
    // after whichever branch was taken.
    @Composable
    operator fun invoke() {
        contentTracker.let { contentTracker ->
            contentTracker.value = Unit
        }

        // The hash is saved before reset so the comparison at the end can tell whether this pass
        // produced different helpers than the last one.
        val previousHelpersHashCode = scope.helpersHashCode
        scope.reset()

        // parentPadding is used only by the placeholder and sectionPadding only by the list, so
        // each pass constrains at most one of them.
        val (parentPadding, sectionPadding) = scope.createRefs()

        // Both take 0.06f. The list's constraints link start to twoTwentyDp and end to
        // oneTwentyDp.
        val twoTwentyDp = scope.f(0.06f)
        val oneTwentyDp = scope.h(0.06f)

        // Only PURA_CAR_PRO gets its own header image. Every other model falls back to the
        // lights-off image.
        val diffuserLandingScreenImage = when (diffuserType) {
            DiffuserModel.PURA_CAR_PRO -> {
                DrawableRes3.ic_diffuser_pura_car_pro
            }

            else -> {
                DrawableRes3.ic_diffuser_pura_car_lights_off
            }
        }


        // These values feed the list's empty-state heading and image. They are either the
        // disconnected heading with the Bluetooth-disconnected image, or an empty heading with a
        // null image.
        val (errorHeading, errorImage) = run {

            // Any one of these is enough to show the header: a BLEError screen state, a
            // Disconnected connectivity state, or a disabled adapter read from LocalContext rather
            // than the context field. For example, a disabled adapter shows the header even while
            // connectivity reports Connected.
            val showBLEDisabledHeader =
                (unwrapControllerScreenState(diffuserControllerScreenState) is BLECarDiffuserScreenState.BLEError) ||
                (unwrapDeviceConnectivityState(diffuserConnectionState) is BLEDeviceConnectivityState.Disconnected) ||
                LocalContext.current.getBLEAdapter().isEnabled.not()


            // A DISCONNECTED button status also selects the disconnected pair, even when the three
            // checks above are all false.
            if (showBLEDisabledHeader || unwrapConnectionButtonStatus(diffuserConnectionButtonCarStatusType) == BLECarDiffuserConnectionButtonCarStatusType.DISCONNECTED) {
                Pair(
                    stringResource(id = StringRes2.car_diffuser_settings_landing_disconnected_heading),
                    DrawableRes3.ic_bluetooth_disconnected
                )
            } else {
                Pair("", null)
            }
        }

        val showProgressIndicator =
            unwrapControllerScreenState(diffuserControllerScreenState) is BLECarDiffuserScreenState.Progress

        val diffuserDetails = unwrapDiffuserDetailsData(diffuserSettingsData)
        // The result is true when either the name or the firmware string is empty. For example, a
        // name with an empty fw gives isEmptyRecord false, so missingDiffuserDetails is true.
        val missingDiffuserDetails = run {
            val isEmptyRecord = diffuserDetails.diffuserName.isNotEmpty() && diffuserDetails.fw.isNotEmpty()
            isEmptyRecord.not()
        }

        // All four must hold: a Progress screen state, connecting or connected, missing details,
        // and a hidden bottom sheet. If any one of them is false, the Error check runs next.
        val hideProgressPlaceholderCondition = showProgressIndicator && isConnectingOrConnected && missingDiffuserDetails && bottomSheetState.isHidden

        if (hideProgressPlaceholderCondition) {
            ProgressPlaceholderSmall(
                modifier = with(scope) {
                    Modifier
                        .padding(
                            vertical = PuraTheme.globalDimens.padding36
                        )
                        .constrainAs(parentPadding) {
                            top.linkTo(parent.top)
                            centerHorizontallyTo(parent)
                        }
                },
            )
        } else if (unwrapControllerScreenState(diffuserControllerScreenState) is BLECarDiffuserScreenState.Error) {
            // Both buttons call the function currently held by updateDiffuserControllerScreenState
            // with null. Because the lambda reads .value when it runs, a function swapped into
            // that State later is still the one called.
            CustomDialogWithIcon(
                title = stringResource(id = StringIds.car_diffuser_error_title),
                message = stringResource(id = StringIds.car_diffuser_error_description),
                positiveButton = ButtonDetails(
                    text = stringResource(id = GlobalStrings.global_okay),
                    action = remember(updateDiffuserControllerScreenState) {
                        { updateDiffuserControllerScreenState.value(null) }
                    }
                ),
                onDismiss = remember(updateDiffuserControllerScreenState) {
                    { updateDiffuserControllerScreenState.value(null) }
                }
            )
        } else {
            // The screen event is logged only when the list branch is shown, not when the
            // placeholder or error dialog is shown.
            AnalyticsScreenLog(
                screenEvent = CarSettings.MainScreen(),
                lifecycleOwner = LocalLifecycleOwner.current
            )

            // The bottom padding reads bottomBannerHeight before the banner code below writes it
            // in this same pass.
            val s = with(scope) {
                Modifier
                    .hazeBlur(hazeState)
                    .padding(
                        bottom = bottomBannerHeight.unwrapDpValue()
                    )
                    .constrainAs(sectionPadding) {
                        start.linkTo(twoTwentyDp)
                        end.linkTo(oneTwentyDp)
                    }
            }


            DiffuserDetailsList(
                modifier = s,
                itemList = buildDiffuserItems(
                    diffuserDetails,
                    associate = DiffuserSettingsItemType.entries.associateWith { diffuserDetailItemType ->
                        when (diffuserDetailItemType) {
                            DiffuserSettingsItemType.FORGET_DIFFUSER -> {
                                // With no network, forgetting the diffuser only shows a short
                                // toast with noInternetErrorMessage instead of opening the bottom
                                // sheet.
                                val networkConnAvailable = unwrapBoolean(isConnectedToNetwork)

                                if (networkConnAvailable) {
                                    remember(showBottomSheet) {
                                        { showBottomSheet(DiffuserSettingsItemType.FORGET_DIFFUSER) }
                                    }
                                } else {
                                    remember(context, noInternetErrorMessage) {
                                        {
                                            Toast.makeText(context, noInternetErrorMessage, Toast.LENGTH_SHORT)
                                                .show()
                                        }
                                    }
                                }
                            }

                            DiffuserSettingsItemType.MOTION_DETECTION,
                            DiffuserSettingsItemType.LED_BRIGHTNESS -> {

                                // These two item types get a null action unless connectivity is
                                // Connected. Every other non-forget type always forwards the
                                // selection.
                                val isConnected =
                                    unwrapDeviceConnectivityState(diffuserConnectionState) is BLEDeviceConnectivityState.Connected
                                if (isConnected) {
                                    // The key includes the ordinal, so each item type keeps its
                                    // own remembered lambda instead of sharing one.
                                    remember(onDiffuserDetailItemSelected, diffuserDetailItemType.ordinal) {
                                        { onDiffuserDetailItemSelected(diffuserDetailItemType) }
                                    }
                                } else {
                                    null
                                }
                            }

                            else -> {
                                remember(onDiffuserDetailItemSelected, diffuserDetailItemType.ordinal) {
                                    { onDiffuserDetailItemSelected(diffuserDetailItemType) }
                                }
                            }
                        }
                    },
                    carDiffuserController = remember(carDiffuserController) {
                        // Remembering the method reference keeps the same function value across
                        // recompositions until the controller instance changes.
                        carDiffuserController::onSettingChanged
                    },
                    ledBrightnessPercentage = unwrapLedBrightness(diffuserLedBrightness),
                    showDetectionToggleButton = unwrapDetectionFlag(diffuserRunningMode)
                ),
                emptyStateHeading = errorHeading,
                emptyStateImage = errorImage,
                headerImage = diffuserLandingScreenImage
            )

            //Firmware dialog
            if (showUpdateFirmwareDialog.value) {
                // Confirming clears the flag first and then forwards a FIRMWARE_VERSION selection.
                // Dismissing only clears the flag.
                FirmwareUpdateDialog(
                    onConfirm = remember(onDiffuserDetailItemSelected) {
                        {
                            showUpdateFirmwareDialog.value = false
                            onDiffuserDetailItemSelected(DiffuserSettingsItemType.FIRMWARE_VERSION)
                        }
                    },
                    onDismiss = remember {
                        { showUpdateFirmwareDialog.value = false }
                    }
                )
            }

            // Retrieve the highest priority banner
            val bottomBanner =
                selectPriorityBanner(unwrapListState(diffuserControlBannersPriorityList))

            // With a banner, the padding height is set to the taller banner height and the banner
            // is drawn bottom-center over the full area. Without one, it is set to
            // noBannerBottomPadding.
            if (bottomBanner != null) {
                bottomBannerHeight.writeDpState(
                    with(PuraStatusInfoBannerDefaults) {
                        tallerBannerDimensions().bannerHeight()
                    })

                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter
                ) {

                    val details = unwrapDiffuserDetailsData(diffuserSettingsData)
                    // A missing last-connected time falls back to the current clock time.
                    val lastConnectedAt = details.lastConnectedAt ?: System.currentTimeMillis()

                    DiffuserControlBannersCar(
                        diffuserControlBannersCarStatusType = bottomBanner,
                        onBannerClick = remember(bottomBanner.ordinal, showBottomSheet) {
                            { showBottomSheet(bottomBanner) }
                        },
                        connectedAt = lastConnectedAt
                    )
                }
            } else {
                bottomBannerHeight.writeDpState(noBannerBottomPadding)
            }
        }
        // onHelpersChanged is scheduled only when this pass changed the helpers hash. SideEffect
        // runs it after the composition is applied.
        if (scope.helpersHashCode != previousHelpersHashCode) {
            SideEffect(onHelpersChanged)
        }
    }
}
