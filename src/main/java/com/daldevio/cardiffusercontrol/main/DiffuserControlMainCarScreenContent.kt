/*
 * Draws the car diffuser's main control screen from values and callbacks passed in by the caller;
 * it keeps no state of its own beyond remembered holders. Live inputs are wrapped in State
 * holders, and click handler objects that receive those holders are remembered, so a handler built
 * once reads fresh values when it is called. Whether a fragrance is present decides the picture,
 * padding and name shown. Whether a banner is present decides the fragrance column's top offset
 * and the card's bottom padding. Whether the device is connected decides the alpha and the card's
 * enabled flag, while the banner is drawn from the first entry of the priority list.
 */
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
import androidx.compose.foundation.Image
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.res.painterResource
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
import com.daldevio.bleapi.car.services.SetFragranceIntensityCommandInfo
import com.daldevio.carbase.entities.DiffuserDetailsData
import com.daldevio.cardiffusercontrol.utility.DiffuserControlMainCarScreenBottomSheetType
import com.daldevio.cardiffusercontrol.utility.SwapFragranceActionType
import com.skydoves.landscapist.glide.GlideImage
import dev.chrisbanes.haze.HazeState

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

import com.daldevio.base.R
import unnamed.DiffuserConnectionButtonData
import unnamed.DiffuserControlButtonsCardCar
import unnamed.FragranceIntensityButtonData
import unnamed.FragranceRuntimeButtonCarData


/**
 * Composes the main car diffuser control screen inside the screen's ConstraintLayout: the top bar,
 * the fragrance image with name, brand and battery, the buttons card and the first banner. Values
 * the click handlers read are held with rememberUpdatedState, so a handler built once always acts
 * on the current value.
 */
@Composable
fun ConstraintLayoutScope.DiffuserControlMainCarScreenContent(
    onBack: () -> Unit,
    onSettingsClicked: () -> Unit,
    diffuserDetailsData: DiffuserDetailsData,
    carDiffuserController: CarDiffuserController,
    carDiffuserMainControlScreen: CarDiffuserMainControlScreen,
    diffuserConnectionState: BLEDeviceConnectivityState,
    isNoFragranceDetected: Boolean,
    onSwapFragrance: (SwapFragranceActionType) -> Unit,
    bottomSheetStateHandler: BottomSheetHandler<DiffuserControlMainCarScreenBottomSheetType>,
    diffuserFragranceIntensity: BLECarDiffuserFanIntensity,
    isConnectedToBLEDevice: () -> Boolean,
    updateFragranceIntensity: (BLECarDiffuserFanIntensity) -> Unit,
    executeSetFragranceIntensityCommand: (BLEDeviceConnectivityState.Connected, SetFragranceIntensityCommandInfo.FragranceIntensity) -> Unit,
    diffuserConnectionButtonCarStatusType: BLECarDiffuserConnectionButtonCarStatusType,
    updateDiffuserConnectionButtonCarStatusType: (BLECarDiffuserConnectionButtonCarStatusType) -> Unit,
    disconnectFromBLEDiffuser: () -> Unit,
    connectToBLEDiffuser: (String, Boolean) -> Unit,
    blurState: HazeState,
    diffuserControlBannersPriorityList: List<DiffuserControlCarStatusBannersType>,
    diffuserModel: DiffuserModel,
    diffuserBatteryDetailsData: DiffuserBatteryDetailsData?,
    onConnectButtonClicked: () -> Unit,
    onUpdateNowClicked: () -> Unit,
) {
    // Each holder is refreshed on every recomposition without being recreated, so handlers
    // remembered with few or no keys still reach the latest value through .value instead of the
    // value captured when they were built.
    val diffuserDetailsDataState = rememberUpdatedState(diffuserDetailsData)
    val diffuserConnectionStateState = rememberUpdatedState(diffuserConnectionState)
    val isNoFragranceDetectedState = rememberUpdatedState(isNoFragranceDetected)
    val diffuserFragranceIntensityState = rememberUpdatedState(diffuserFragranceIntensity)
    // The lambda itself is held, not its result, so a handler can call the newest version and get
    // the connection answer at click time.
    val isConnectedToBLEDeviceState = rememberUpdatedState(isConnectedToBLEDevice)
    val updateFragranceIntensityState = rememberUpdatedState(updateFragranceIntensity)
    val executeSetFragranceIntensityCommandState = rememberUpdatedState(executeSetFragranceIntensityCommand)
    val connectionButtonStatusState = rememberUpdatedState(diffuserConnectionButtonCarStatusType)
    val updateConnectionButtonStatusState = rememberUpdatedState(updateDiffuserConnectionButtonCarStatusType)
    val disconnectState = rememberUpdatedState(disconnectFromBLEDiffuser)
    val connectState = rememberUpdatedState(connectToBLEDiffuser)
    val onConnectButtonClickedState = rememberUpdatedState(onConnectButtonClicked)

    // The four references are laid out against each other and the parent: the column sits between
    // the top bar and the buttons card, and the banner is placed independently.
    val (topBar, fragranceColumn, buttonsCard, banner) = createRefs()
    // Both guidelines sit at 8% of the parent width, so on a 400 dp wide screen the card spans
    // from 32 dp to 368 dp, leaving 84% of the width.
    val cardStart = createGuidelineFromStart(0.08f)
    val cardEnd = createGuidelineFromEnd(0.08f)

    // The fallback branch covers both a missing cartridge and a detected one with no image URL.
    // Either way the no-cartridge drawable is shown with its own padding pair, and the third value
    // becomes an Int instead of a String.
    val (currentTopPadding, cartridgeHomeIconHeight, currentExportFlavourIcon) =
        if (isNoFragranceDetected || diffuserDetailsData.vialImgUrl.isBlank()) {
            Triple(
                PuraTheme.globalDimens.padding52,
                PuraTheme.globalDimens.padding75,
                R.drawable.ic_car_no_cartridge_detected
            )
        } else {
            Triple(
                PuraTheme.globalDimens.padding20,
                PuraTheme.globalDimens.padding44,
                diffuserDetailsData.vialImgUrl
            )
        }

    // Both offsets switch together on the same non-empty check that later decides whether the
    // banner Box is composed at all.
    val (guideCarouselCardTopOffset, guideCarouselCardBottomOffset) = if (diffuserControlBannersPriorityList.isNotEmpty()) {
        Pair(PuraTheme.globalDimens.padding80, PuraTheme.globalDimens.padding104)
    } else {
        Pair(PuraTheme.globalDimens.padding106, PuraTheme.globalDimens.padding56)
    }

    // Both checks must pass: the lambda can report a connection while the state is still not
    // Connected, and in that case the screen renders as disconnected.
    val isConnected = isConnectedToBLEDevice() && diffuserConnectionState is BLEDeviceConnectivityState.Connected
    // Name, brand and battery use this alpha, and the card's enabled flag uses the same
    // isConnected value, so the screen dims and disables as one unit.
    val contentAlpha = if (isConnected) 1f else 0.4f

    // The context is a key of the remembered share handler, so a new handler is built only when
    // the context, controller or screen event object changes.
    val context = LocalContext.current
    TopNavigationTransparentBar(
        modifier = Modifier
            .constrainAs(ref = topBar, constrainBlock = ParentEdgesConstraint)
            .padding(top = getStatusBarHeight()),
        onBackButtonClicked = onBack,
        rightCustomActionButtonIcon = R.drawable.ic_settings,
        onRightCustomActionButtonClicked = onSettingsClicked,
        navBarTitleText = diffuserDetailsData.diffuserName,
        tintColor = colorResource(id = R.color.white),
        secondRightCustomActionButtonIcon = R.drawable.ic_share,
        onSecondRightCustomActionButtonClicked = remember(context, carDiffuserController, carDiffuserMainControlScreen) {
            // The handler receives the State holder rather than the data, so a share made after
            // the fragrance changes acts on the current details.
            ShareFragranceClick(
                context = context,
                fragranceState = diffuserDetailsDataState,
                controller = carDiffuserController,
                screen = carDiffuserMainControlScreen
            )
        },
        shouldShowSecondRightCustomActionButton = FeatureFlags.Remote.isEnableSharingFragrance()
    )

    // The anchor block is remembered by its two references, so the same block instance is passed
    // to constrainAs on later recompositions while those references stay the same.
    Column(
        modifier = Modifier
            .constrainAs(
                ref = fragranceColumn,
                constrainBlock = remember(topBar, buttonsCard) { ConstraintBelowAnchor(anchor = topBar, targetAnchor = buttonsCard) }
            )
            .padding(top = guideCarouselCardTopOffset, bottom = PuraTheme.globalDimens.padding94),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Crossfade swaps between a drawable id and a URL over 500 ms. The tap stays enabled when
        // connected, or while disconnected if a fragrance is detected; it is disabled only when
        // disconnected with no fragrance detected.
        Crossfade(
            targetState = currentExportFlavourIcon,
            modifier = Modifier.clickable(
                enabled = (diffuserConnectionState is BLEDeviceConnectivityState.Connected) || isNoFragranceDetected.not(),
                onClick = remember(onSwapFragrance, bottomSheetStateHandler) {
                    // The remembered handler gets the no-fragrance flag as State, so its behaviour
                    // follows the current detection result even though it is rebuilt only when the
                    // callback or sheet handler changes.
                    FragranceSheetClick(
                        onSwapFragrance = onSwapFragrance,
                        bottomSheetHandler = bottomSheetStateHandler,
                        isNoFragranceDetected = isNoFragranceDetectedState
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
            label = "animatedFragrancePuckImage"
        ) { image ->
            // A drawable id is the no-cartridge picture, a String the vial image URL.
            if (image is Int) {
                Image(painter = painterResource(image), contentDescription = null, modifier = Modifier.fillMaxWidth())
            } else {
                GlideImage(imageModel = { image }, modifier = Modifier.fillMaxWidth())
            }
        }

        // Both strings are resolved up front because stringResource can only be called in a
        // composable scope, not inside the later if expressions.
        val noFragranceDetectedTextFinalValue = stringResource(R.string.car_diffuser_no_fragrance_detected)
        val unknownFragranceTextInitialValue = stringResource(R.string.car_diffuser_unknown_fragrance_title)
        // The name depends on fragranceCode, not on isNoFragranceDetected. A null or blank code
        // shows the no-fragrance text even if the flag is false, while the image above follows the
        // flag and URL.
        val name = if (diffuserDetailsData.fragranceCode.isNullOrBlank()) noFragranceDetectedTextFinalValue else {
            // For the code UKNC the unknown-fragrance title replaces fragranceName, and any other
            // non-blank code shows fragranceName as given.
            if (diffuserDetailsData.fragranceCode == "UKNC") unknownFragranceTextInitialValue else diffuserDetailsData.fragranceName
        }
        // The brand is emptied only for UKNC. A null or blank code still passes brandName through,
        // so the brand line can show text under the no-fragrance name.
        val brand = if (diffuserDetailsData.fragranceCode == "UKNC") "" else diffuserDetailsData.brandName
        Text(
            text = name,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = PuraTheme.globalDimens.paddingXsmall)
                .alpha(contentAlpha),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodyLarge.copy(color = colorResource(id = R.color.white))
        )
        Text(
            text = brand,
            modifier = Modifier
                .fillMaxWidth()
                .alpha(contentAlpha),
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodySmall.copy(color = colorResource(id = R.color.white))
        )
        // When no battery data is present, level is null, charging.let compares null with 1 and
        // yields false, and alpha is forced to 0. Visibility still needs the PURA_CAR_PRO model
        // and a Connected state.
        BatteryInfoComponent(
            batteryLevel = diffuserBatteryDetailsData?.level,
            isCharging = diffuserBatteryDetailsData?.charging.let { it == 1 },
            isVisible = diffuserModel == DiffuserModel.PURA_CAR_PRO && diffuserConnectionState is BLEDeviceConnectivityState.Connected,
            alpha = if (diffuserBatteryDetailsData == null) 0f else contentAlpha,
        )
    }

    // Runtime is compared in seconds: expectedLifeHours times the Long literal 3600 gives a Long
    // total, so 100 hours becomes 360000 seconds against cartridgeRunTimeSeconds.
    DiffuserControlButtonsCardCar(
        fragranceRuntimeCarButtonData = FragranceRuntimeButtonCarData(
            used = diffuserDetailsData.cartridgeRunTimeSeconds,
            total = diffuserDetailsData.expectedLifeHours * 3600L,
            onClick = remember(onSwapFragrance, bottomSheetStateHandler) {
                FragranceRuntimeClick(
                    onSwapFragrance = onSwapFragrance,
                    bottomSheetHandler = bottomSheetStateHandler,
                    connectivityState = diffuserConnectionStateState,
                    isNoFragranceDetected = isNoFragranceDetectedState
                )
            }
        ),
        fragranceIntensityCarButtonData = FragranceIntensityButtonData(
            fragranceIntensity = if (isNoFragranceDetected) BLECarDiffuserFanIntensity.OFF else diffuserFragranceIntensity,
            onClick = remember {
                // Remembered with no keys, this handler is built once and reaches every input only
                // through the State holders from the top of the function. The displayed intensity
                // is forced to OFF when no fragrance is detected, but the handler is given the raw
                // intensity State.
                FanIntensityClick(
                    isNoFragranceDetected = isNoFragranceDetectedState,
                    fanIntensityState = diffuserFragranceIntensityState,
                    intensityEnabledState = isConnectedToBLEDeviceState,
                    connectivityState = diffuserConnectionStateState,
                    intensityChangeListenerState = updateFragranceIntensityState,
                    intensitySetterState = executeSetFragranceIntensityCommandState
                )
            }
        ),
        diffuserConnectionCarButtonData = DiffuserConnectionButtonData(
            status = diffuserConnectionButtonCarStatusType,
            onClick = remember(carDiffuserController) {
                // Only a change of controller rebuilds this action. Connection status, the status
                // update, connect, disconnect and the connect-click callback are all passed as
                // holders, so later changes to them need no rebuild.
                ConnectOrDisconnectAction(
                    controller = carDiffuserController,
                    connectionStatus = connectionButtonStatusState,
                    statusCallback = updateConnectionButtonStatusState,
                    disconnectCallback = disconnectState,
                    onConnectClicked = onConnectButtonClickedState,
                    connectCallback = connectState
                )
            }
        ),
        enabled = isConnected,
        isRuntimeSelected = isNoFragranceDetected,
        modifier = Modifier
            .constrainAs(
                ref = buttonsCard,
                constrainBlock = remember(cardStart, cardEnd) { ConstraintAnchorsBlock(startAnchor = cardStart, endAnchor = cardEnd) }
            )
            .padding(bottom = guideCarouselCardBottomOffset)
            .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXlarge))
            .hazeChild(
                state = blurState,
                style = HazeStyle(
                    backgroundColor = colorResource(id = R.color.black_alpha_50),
                    tint = HazeTint(Color.Transparent),
                    blurRadius = dimensionResource(id = R.dimen.diffuser_control_btns_bg_blur_radius),
                    noiseFactor = 0f
                )
            )
    )
    // Only the first entry of the priority list is shown, and when the list is empty no banner
    // reference is constrained at all.
    if (diffuserControlBannersPriorityList.isNotEmpty()) {
        Box(
            modifier = Modifier.constrainAs(ref = banner, constrainBlock = ConstrainToParentBlock),
            contentAlignment = Alignment.TopStart,
        ) {
            // If lastConnectedAt is null, the current system time is passed instead, and it is
            // read again on each recomposition of this block.
            DiffuserControlBannersCar(
                diffuserControlStatusBannersType = diffuserControlBannersPriorityList[0],
                timestamp = diffuserDetailsData.lastConnectedAt ?: System.currentTimeMillis(),
                bannerClickAction = remember(onUpdateNowClicked, bottomSheetStateHandler, onSwapFragrance) {
                    CarStatusBannerHandler(
                        onFirmwareUpdate = onUpdateNowClicked,
                        bottomSheetHandler = bottomSheetStateHandler,
                        onSwapFragrance = onSwapFragrance
                    )
                },
            )
        }
    }
}
