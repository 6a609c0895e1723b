package com.daldevio.cardiffusercontrol.main

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.base.analytics.ScreenEvents.CarDiffuserMainControlScreen
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.BLEDeviceConnectivityState
import com.daldevio.bleapi.car.entities.DiffuserBatteryDetailsData
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.bleapi.car.utility.BLECarDiffuserFanIntensity
import com.daldevio.cardiffusercontrol.CarDiffuserController
import com.daldevio.cardiffusercontrol.utility.DiffuserControlCarStatusBannersType
import com.daldevio.designsystem.components.BatteryInfoComponent
import com.daldevio.designsystem.components.bottomsheet.BottomSheetHandler
import com.daldevio.designsystem.components.topbar.TopNavigationTransparentBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getStatusBarHeight

import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeChild

import com.daldevio.base.R.color as BaseColors
import com.daldevio.base.R.string as CarDiffuserStrings
import com.daldevio.base.R.dimen as CarDimens
import com.daldevio.base.R.drawable as CarDrawables
import com.daldevio.base.R.string as CarStringRes
import unnamed.CartridgeRuntimeData
import com.daldevio.base.R.drawable as CheckDrawableResources
import unnamed.ConnectionButtonState
import com.daldevio.base.R.color as DesignColors
import unnamed.DiffuserControlButtonsCardCar
import unnamed.FanIntensityState
import unnamed.FragranceImageContents
import com.daldevio.base.R.drawable as ShareDrawables
import unnamed.rdb

import kotlin.Pair
import kotlin.Triple

/**
 * Composes the main car diffuser control screen inside the given ConstraintLayoutScope. Changing
 * inputs arrive as State, so every .value read during composition subscribes this content to that
 * value. Callbacks held in State are read at the point of use, so the holder can change the
 * callback it gives out.
 */
class DiffuserControlMainCarScreenContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val onBackButtonClicked: () -> Unit,
    private val onSettingsButtonClicked: () -> Unit,
    private val diffuserDetailsData: State<DiffuserDetails>,
    private val carDiffuserController: CarDiffuserController,
    private val analyticsScreen: CarDiffuserMainControlScreen,
    private val diffuserConnectionState: State<BLEDeviceConnectivityState<DiffuserBatteryDetailsData, String>>,
    private val isNoFragranceDetected: State<Boolean>,
    private val onSwapFragrance: (Boolean) -> Unit,
    private val bottomSheetStateHandler: BottomSheetHandler,
    private val diffuserFragranceIntensity: State<BLECarDiffuserFanIntensity>,
    private val isConnectedToBLEDevice: State<() -> Boolean>,
    private val updateFragranceIntensity: State<(BLECarDiffuserFanIntensity) -> Unit>,
    private val executeSetFragranceIntensityCommand: State<(BLECarDiffuserFanIntensity) -> Unit>,
    private val diffuserConnectionButtonCarStatusType: State<BLECarDiffuserConnectionButtonCarStatusType>,
    private val updateDiffuserConnectionButtonCarStatusType: State<((BLECarDiffuserConnectionButtonCarStatusType) -> Unit)>,
    private val disconnectFromBLEDiffuser: State<() -> Unit>,
    private val connectToBLEDiffuser: State<() -> Unit>,
    private val hazeState: rdb,
    private val orderedDiffuserControlBannersPriorityList: State<List<DiffuserControlCarStatusBannersType>>,
    private val localCarControlFlowDiffuserType: DiffuserModel,
    private val diffuserBatteryDetailsData: State<DiffuserBatteryDetailsData?>,
    private val wasConnectButtonClickedSinceUnableToConnectScreen: MutableState<Boolean>,
    private val onUpdateNowClicked: () -> Unit,
) {

    @Composable
    operator fun invoke() {

        contentTracker.value = Unit
        // Remember the helpers' state before composing so changes can be reported afterwards
        val helpersHashCode = scope.p()
        scope.q()
        with(scope) {
            val references = scope.u()
            val guideLeftTop = references.a()
            val guideTopRow1Bottom = references.i()
            val guideTopRow3Bottom = references.j()
            val guideBottom = references.k()
            val barrierBannerEnd = scope.f(0.08F)
            val barrierIconCardTop = scope.h(0.08F)

            val remainingHeightBeforeStartingBatteryDetailsText = PuraTheme.globalDimens.paddingNormal

            // No fragrance, or a blank image URL, gives the no-cartridge drawable with padding 52
            // and 75. Otherwise the URL is used with padding 20 and 44. Below, the first value
            // becomes bottom padding and the second becomes horizontal padding. The third value is
            // either a drawable reference or a String, and Crossfade keys on it, so switching
            // between the two kinds fades.
            val (currentTopPadding, cartridgeHomeIconHeight, currentExportFlavourIcon) =
                if (isNoFragranceDetected.value || diffuserDetailsData.value.vialImgUrl.isBlank()) {
                    Triple(
                        PuraTheme.globalDimens.padding52,
                        PuraTheme.globalDimens.padding75,
                        CarDrawables.ic_car_no_cartridge_detected
                    )
                } else {
                    Triple(
                        PuraTheme.globalDimens.padding20,
                        PuraTheme.globalDimens.padding44,
                        diffuserDetailsData.value.vialImgUrl
                    )
                }

            // When banners exist, the image column moves up (top 80 instead of 106). The button
            // card also gets more bottom padding (104 instead of 56), so the banner box has room
            // below.
            val (guideCarouselCardTopOffset, guideCarouselCardBottomOffset) = if (orderedDiffuserControlBannersPriorityList.value.isNotEmpty()) {
                Pair(PuraTheme.globalDimens.padding80, PuraTheme.globalDimens.padding104)
            } else {
                Pair(PuraTheme.globalDimens.padding106, PuraTheme.globalDimens.padding56)
            }

            // Content is only fully opaque when the callback reports a link and the state is also
            // Connected. Either one alone dims it to 0.4.
            val contentAlpha =
                if (isConnectedToBLEDevice.value() && diffuserConnectionState.value is BLEDeviceConnectivityState.Connected) 1f else 0.4f

            val context = LocalContext.current
            TopNavigationTransparentBar(
                modifier = Modifier
                    .constrainAs(ref = guideLeftTop, constrainBlock = remember { ParentEdgesConstraint })
                    .padding(top = getStatusBarHeight()),
                onBackButtonClicked = onBackButtonClicked,
                onSettingsButtonClick = onSettingsButtonClicked,
                titleText = diffuserDetailsData.value.diffuserName,
                backButtonIcon = CheckDrawableResources.ic_settings,
                titleTextColor = colorResource(id = DesignColors.white),
                isTitleCentered = false,
                settingButtonIcon = ShareDrawables.ic_share,
                onShareButtonClick = remember(context, diffuserDetailsData, carDiffuserController, analyticsScreen) {
                    // The remember keys are State holders, not their values. The handler is
                    // rebuilt only when a different holder is passed in, and it receives the
                    // holder rather than a snapshot of its value.
                    ShareFragranceClick(
                        analyticsScreen = analyticsScreen,
                        diffuserDetailsData = diffuserDetailsData,
                        carDiffuserController = carDiffuserController,
                        context = context
                    )
                },
                isSettingButtonVisible = FeatureFlags.Remote.isEnableSharingFragrance()
            )

            Column(
                modifier = Modifier
                    .constrainAs(
                        ref = guideTopRow1Bottom,
                        constrainBlock = remember(guideLeftTop, guideTopRow3Bottom) {
                            ConstraintBelowAnchor(
                                referenceLeft = guideLeftTop,
                                referenceTop = guideTopRow3Bottom
                            )
                        }
                    )
                    .padding(top = guideCarouselCardTopOffset, bottom = PuraTheme.globalDimens.padding94),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Crossfade(
                    targetState = currentExportFlavourIcon,
                    modifier = Modifier.clickable(
                        enabled = (diffuserConnectionState.value is BLEDeviceConnectivityState.Connected) || isNoFragranceDetected.value.not(),
                        onClick = remember(isNoFragranceDetected, onSwapFragrance, bottomSheetStateHandler) {
                            FragranceSheetClick(
                                onSwapFragrance = onSwapFragrance,
                                bottomSheetStateHandler = bottomSheetStateHandler,
                                isNoFragranceDetected = isNoFragranceDetected
                            )
                        }
                    )
                        .then(
                            Modifier
                                .fillMaxWidth()
                                .wrapContentHeight()
                                .padding(horizontal = cartridgeHomeIconHeight)
                                .padding(bottom = currentTopPadding)
                        ),
                    animationSpec = tween(500),
                    label = "animatedFragrancePuckImage",
                    content = FragranceImageContents.instance.fragranceImageContent()
                )

                val noFragranceDetectedTextFinalValue = stringResource(CarDiffuserStrings.car_diffuser_no_fragrance_detected)
                val unknownFragranceTextInitialValue = stringResource(CarStringRes.car_diffuser_unknown_fragrance_title)
                // Null or blank code gives the no-fragrance text. The code "UKNC" gives the
                // unknown-fragrance title. Any other code shows the fragrance name.
                val name = remember(
                    diffuserDetailsData.value.fragranceName,
                    diffuserDetailsData.value.fragranceCode
                ) {
                    if (diffuserDetailsData.value.fragranceCode.isNullOrBlank()) noFragranceDetectedTextFinalValue else {
                        if (diffuserDetailsData.value.fragranceCode == "UKNC") unknownFragranceTextInitialValue else diffuserDetailsData.value.fragranceName
                    }
                }
                val brand = remember(
                    diffuserDetailsData.value.brandName,
                    diffuserDetailsData.value.fragranceCode
                ) {
                    // For "UKNC" the brand line is empty, so only the unknown title is shown.
                    if (diffuserDetailsData.value.fragranceCode == "UKNC") "" else diffuserDetailsData.value.brandName
                }
                Text(
                    text = if (!diffuserDetailsData.value.fragranceCode.isNullOrBlank()) name else noFragranceDetectedTextFinalValue,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(bottom = PuraTheme.globalDimens.paddingXsmall)
                        .alpha(contentAlpha),
                    textAlign = TextAlign.Center,
                    style = PuraTheme.typography.bodyLarge.copy(color = colorResource(id = DesignColors.white))
                )
                Text(
                    text = brand,
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(contentAlpha),
                    textAlign = TextAlign.Center,
                    style = PuraTheme.typography.bodySmall.copy(color = colorResource(id = DesignColors.white))
                )
                BatteryInfoComponent(
                    batteryLevel = diffuserBatteryDetailsData.value?.level,
                    isCharging = diffuserBatteryDetailsData.value?.charging.let {
                        it == 1
                    },
                    isChargingStatusEnabled = localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO && diffuserConnectionState.value is BLEDeviceConnectivityState.Connected,
                    modifier = Modifier,
                    alpha = if (diffuserBatteryDetailsData.value == null) 0f else contentAlpha,
                )
            }

            DiffuserControlButtonsCardCar(
                cartridgeRuntimeDataWidget = CartridgeRuntimeData(
                    cartridgeRunTimeInHours = diffuserDetailsData.value.cartridgeRunTimeInHours,
                    cartridgeRunTimeInSeconds = diffuserDetailsData.value.cartridgeRunTimeSeconds,
                    expectedLifeInHoursVal = diffuserDetailsData.value.expectedLifeHours,
                    onRuntimeCardSectionClickListener = remember(
                        diffuserConnectionState,
                        isNoFragranceDetected,
                        onSwapFragrance,
                        bottomSheetStateHandler
                    ) {
                        FragranceRuntimeClick(
                            bottomSheetStateHandler = bottomSheetStateHandler,
                            diffuserConnectionState = diffuserConnectionState,
                            isNoFragranceDetected = isNoFragranceDetected,
                            onSwapFragrance = onSwapFragrance
                        )
                    }
                ),
                fanIntensityStateWidget = FanIntensityState(
                    fanIntensityState = if (isNoFragranceDetected.value) BLECarDiffuserFanIntensity.OFF else diffuserFragranceIntensity.value,
                    onIntensityChanged = remember(
                        isNoFragranceDetected,
                        diffuserFragranceIntensity,
                        isConnectedToBLEDevice,
                        diffuserConnectionState,
                        updateFragranceIntensity,
                        executeSetFragranceIntensityCommand
                    ) {
                        // The handler is handed all six State holders rather than their values. It
                        // is rebuilt only when one of those holders is replaced.
                        FanIntensityClick(
                            isNoFragranceDetected = isNoFragranceDetected,
                            diffuserFragranceIntensity = diffuserFragranceIntensity,
                            isConnectedToBLEDevice = isConnectedToBLEDevice,
                            diffuserConnectionState = diffuserConnectionState,
                            updateFragranceIntensity = updateFragranceIntensity,
                            executeSetFragranceIntensityCommand = executeSetFragranceIntensityCommand
                        )
                    }
                ),
                connectionButtonStateWidget = ConnectionButtonState(
                    currentConnectionButtonStatusType = diffuserConnectionButtonCarStatusType.value,
                    onConnectDiffuserButtonClick = remember(
                        diffuserConnectionButtonCarStatusType,
                        updateDiffuserConnectionButtonCarStatusType,
                        disconnectFromBLEDiffuser,
                        carDiffuserController,
                        connectToBLEDiffuser
                    ) {
                        ConnectOrDisconnectAction(
                            diffuserConnectionButtonCarStatusType = diffuserConnectionButtonCarStatusType,
                            updateDiffuserConnectionButtonStatusType = updateDiffuserConnectionButtonCarStatusType,
                            disconnectFromBLEDiffuser = disconnectFromBLEDiffuser,
                            carDiffuserController = carDiffuserController,
                            connectToBLEDiffuser = connectToBLEDiffuser,
                            wasConnectButtonClickedSinceUnableToConnectScreen = wasConnectButtonClickedSinceUnableToConnectScreen
                        )
                    }
                ),
                diffuserConnectionStatus = isConnectedToBLEDevice.value() && diffuserConnectionState.value is BLEDeviceConnectivityState.Connected,
                modifier = Modifier
                    .constrainAs(
                        ref = guideTopRow3Bottom,
                        constrainBlock = remember(barrierIconCardTop, barrierBannerEnd) {
                            ConstraintAnchorsBlock(
                                referenceTop = barrierIconCardTop,
                                referenceBottom = barrierBannerEnd
                            )
                        }
                    )
                    .padding(bottom = guideCarouselCardBottomOffset)
                    .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge))
                    .hazeChild(
                        state = hazeState,
                        style = HazeStyle(
                            backgroundColor = colorResource(id = BaseColors.black_alpha_50),
                            tint = HazeTint(Color.Transparent),
                            blurRadius = dimensionResource(id = CarDimens.diffuser_control_btns_bg_blur_radius),
                            noiseFactor = 0f
                        )
                    ),
                isNoFragranceDetected = isNoFragranceDetected.value
            )
            // The banner box is only composed when the list has entries, which is what keeps the
            // [0] read below in range. Only the first entry of the ordered list is shown.
            if (orderedDiffuserControlBannersPriorityList.value.isNotEmpty()) {
                Box(
                    modifier = Modifier
                        .constrainAs(ref = guideBottom, constrainBlock = remember { ConstrainToParentBlock }),
                    contentAlignment = Alignment.TopStart,
                ) {
                    DiffuserControlBannersCar(
                        lastBackgroundUpdatedStatus = orderedDiffuserControlBannersPriorityList.value[0],
                        lastUpdatedAtInMillis = diffuserDetailsData.value.lastConnectedAt
                            ?: System.currentTimeMillis(),
                        onCarStatusMainBannerSideActionsProvider = remember(
                            onUpdateNowClicked,
                            bottomSheetStateHandler,
                            onSwapFragrance
                        ) {
                            CarStatusBannerHandler(
                                onSwapFragrance = onSwapFragrance,
                                bottomSheetStateHandler = bottomSheetStateHandler,
                                onUpdateAppClicked = onUpdateNowClicked
                            )
                        },
                    )
                }
            }
        }

        // This runs after the whole tree above has been composed, so it sees every change made by
        // the constrainAs calls. It compares the result of scope.p() with the value taken at the
        // start. SideEffect runs onHelpersChanged only after this composition is applied, never
        // while it is still running, and only on passes where the value differed.
        if (scope.p() != helpersHashCode) {
            SideEffect(onHelpersChanged)
        }
    }
}
