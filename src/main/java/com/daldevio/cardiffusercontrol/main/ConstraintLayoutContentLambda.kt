/*
 * Supplies the body of a ConstraintLayout as a plain `(Composer, Int) -> Unit` object that lays
 * out the car diffuser control screen. Compose calls `invoke`, which runs `Content` with the
 * composer it is given. `Content` reads the injected `State` holders to build a top bar, a
 * fragrance column (puck image, name, brand, battery), a blurred control-buttons card and at most
 * one status banner. Each click target is a small handler object built inside `remember`. After
 * every composition a `SideEffect` passes the layout scope, the `start`/`end` states and the
 * channel to `ConstraintLayoutContentSideEffect`.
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
import androidx.compose.runtime.Composer
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.CompositionSource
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
import dev.chrisbanes.haze.hazeEffect
import kotlinx.coroutines.channels.Channel
import com.daldevio.base.R.color as OverlayColorRes
import com.daldevio.base.R.color as ColorRes
import com.daldevio.base.R.drawable as CheckDrawableResources
import com.daldevio.base.R.string as CarStringRes
import com.daldevio.base.R.string as StringRes
import com.daldevio.base.R.drawable as DrawableRes
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as CarDrawableRes
import unnamed.CartridgeRunInfo
import unnamed.ConnectionButtonState
import unnamed.FanIntensityState
import unnamed.DiffuserControlButtonsCardCar
import unnamed.FragrancePuckImages
import unnamed.HazeBackdropState

/**
 * Holds the `State` holders rather than their values, so every `.value` read inside `Content`
 * subscribes this content to that state and recomposes it on change. Holders of lambda type, such
 * as `isConnectedToBLEDevice`, are read and then invoked, so both the current lambda and its
 * result take part.
 */
class ConstraintLayoutContentLambda(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Unit>,
    private val end: MutableState<Unit>,
    private val onBackButtonClicked: () -> Unit,
    private val onSettingsButtonClicked: () -> Unit,
    private val diffuserDetailsData: State<DiffuserDetailsData>,
    private val carDiffuserController: CarDiffuserController,
    private val analyticsScreen: CarDiffuserMainControlScreen,
    private val diffuserConnectionState: State<BLEDeviceConnectivityState>,
    private val isNoFragranceDetected: State<Boolean>,
    private val onSwapFragrance: (Boolean) -> Unit,
    private val bottomSheetStateHandler: BottomSheetHandler,
    private val diffuserFragranceIntensity: State<BLECarDiffuserFanIntensity>,
    private val isConnectedToBLEDevice: State<() -> Boolean>,
    private val updateFragranceIntensity: State<(BLECarDiffuserFanIntensity) -> Unit>,
    private val executeSetFragranceIntensityCommand: State<() -> Unit>,
    private val diffuserConnectionButtonCarStatusType: State<BLECarDiffuserConnectionButtonCarStatusType>,
    private val updateDiffuserConnectionButtonCarStatusType: State<(BLECarDiffuserConnectionButtonCarStatusType) -> Unit>,
    private val disconnectFromBLEDiffuser: State<() -> Unit>,
    private val connectToBLEDiffuser: State<() -> Unit>,
    private val hazeState: HazeBackdropState,
    private val orderedDiffuserControlBannersPriorityList: State<List<DiffuserControlCarStatusBannersType>>,
    private val localCarControlFlowDiffuserType: DiffuserModel,
    private val diffuserBatteryDetailsData: State<DiffuserBatteryDetailsData?>,
    private val wasConnectButtonClickedSinceUnableToConnectScreen: MutableState<Boolean>,
    private val onUpdateNowClicked: () -> Unit,
) : Function2<Composer, Int, Unit> {

    // Composable lambdas compile to (Composer, Int) functions, so the content runs with the composer handed in
    private val content: @Composable () -> Unit = { Content() }

    // The cast is unchecked because `content` is declared as a composable type. The composer and
    // the `changed` bitmask are forwarded untouched, so this object must only be invoked from
    // inside a composition.
    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        (content as (Composer, Int) -> Unit).invoke(composer, changed)
    }

    @Composable
    private fun Content() {
        // The tracker is written on every pass before any layout work. The value written carries
        // no data, so only the write itself matters here.
        contentTracker.value = Unit
        // The source is switched to `Content` only while it is still `Unknown`, so a source that
        // some other path has already set is left in place.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        scope.q()
        scope.apply {
            // Four references are created on every pass. The banner reference is created even when
            // no banner is shown, which keeps the set of references the same in both cases.
            val (topNavigationTransparentBar, fragranceInfoColumn, diffuserControlButtonsCard, diffuserControlBannersCar) = createRefs()
            // These two values are only consumed further down, as the keys and arguments of the
            // remembered `ControlButtonsCardConstraints`.
            val firstGuideline = f(0.08f)
            val secondGuideline = h(0.08f)
            PuraTheme.globalDimens.paddingNormal
            // The puck image falls back to the no-cartridge drawable whenever no fragrance is
            // detected or the vial URL is blank. For example, a URL of "  " with a fragrance
            // present still gives paddings 52/75 and the drawable id. So `imageUrl` is either a
            // URL string or a drawable resource id.
            val (fragrancePuckBottomPadding, fragrancePuckHorizontalPadding, imageUrl) =
                if (!isNoFragranceDetected.value && !diffuserDetailsData.value.vialImgUrl.isBlank()) {
                    Triple(
                        PuraTheme.globalDimens.padding20,
                        PuraTheme.globalDimens.padding44,
                        diffuserDetailsData.value.vialImgUrl
                    )
                } else {
                    Triple(
                        PuraTheme.globalDimens.padding52,
                        PuraTheme.globalDimens.padding75,
                        CarDrawableRes.ic_car_no_cartridge_detected
                    )
                }

            // With at least one banner, the column starts lower (80) and the card leaves more room
            // at the bottom (104). Without banners these become 106 and 56.
            val (topPaddingForDiffuserBanner, bottomPaddingForDiffuserControlButtonsCard) =
                if (orderedDiffuserControlBannersPriorityList.value.isNotEmpty()) {
                    Pair(PuraTheme.globalDimens.padding80, PuraTheme.globalDimens.padding104)
                } else {
                    Pair(PuraTheme.globalDimens.padding106, PuraTheme.globalDimens.padding56)
                }

            val shapeBackdrop = RoundedCornerShape(
                PuraTheme.globalDimens.cornerRadiusXXlarge
            )
            // The backdrop takes its background colour from the `black_alpha_50` resource, its
            // blur radius from the `diffuser_control_btns_bg_blur_radius` dimen, and uses a
            // transparent tint. A `noiseFactor` of 0 adds no grain to the blur.
            val style = HazeStyle(
                backgroundColor = colorResource(OverlayColorRes.black_alpha_50),
                tint = HazeTint(Color.Transparent),
                blurRadius = dimensionResource(DimenRes.diffuser_control_btns_bg_blur_radius),
                noiseFactor = 0f,
            )
            // The alpha is full only when both checks agree. If the lambda returns true but the
            // state is anything other than `Connected`, or the reverse, the name, brand and
            // battery are drawn at 0.4.
            val fragrancePuckAlpha =
                if (isConnectedToBLEDevice.value() && (diffuserConnectionState.value is BLEDeviceConnectivityState.Connected)) {
                    1.0f
                } else {
                    0.4f
                }
            val topNavigationTransparentBarContext = LocalContext.current
            // The handler is keyed on the context and on the holder objects, not on their values.
            // It is therefore rebuilt only when one of those objects is replaced, and it receives
            // the `diffuserDetailsData` holder instead of a copy of its value.
            val topNavigationTransparentBarOnActionClick = remember(
                topNavigationTransparentBarContext,
                diffuserDetailsData,
                carDiffuserController,
                analyticsScreen
            ) {
                ShareFragranceClick(
                    topNavigationTransparentBarContext,
                    diffuserDetailsData,
                    carDiffuserController,
                    analyticsScreen
                )
            }
            // The settings icon goes in the action slot and is routed to
            // `onSettingsButtonClicked`, while sharing uses the separate share slot. Whether
            // sharing is enabled is re-read from the remote flag on every composition.
            TopNavigationTransparentBar(
                modifier = Modifier
                    .constrainAs(topNavigationTransparentBar, TopNavigationBarConstraints)
                    .padding(top = getStatusBarHeight()),
                onNavigationClick = onBackButtonClicked,
                actionIcon = CheckDrawableResources.ic_settings,
                onActionClick = onSettingsButtonClicked,
                title = diffuserDetailsData.value.diffuserName,
                backgroundColor = colorResource(ColorRes.white),
                showDivider = false,
                shareIcon = DrawableRes.ic_share,
                onShareClick = topNavigationTransparentBarOnActionClick,
                isSharingEnabled = FeatureFlags.Remote.isEnableSharingFragrance(),
            )
            // The column is constrained between the top bar and the buttons card, with the
            // constraint object remembered on the two references. The bottom padding is fixed,
            // while the top padding follows the banner case chosen above.
            Column(
                modifier = Modifier
                    .constrainAs(
                        fragranceInfoColumn,
                        remember(topNavigationTransparentBar, diffuserControlButtonsCard) {
                            FragranceInfoColumnConstraints(topNavigationTransparentBar, diffuserControlButtonsCard)
                        }
                    )
                    .padding(top = topPaddingForDiffuserBanner, bottom = PuraTheme.globalDimens.padding94),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The puck can be tapped while connected or while a fragrance is inserted
                val isFragrancePuckClickable =
                    (diffuserConnectionState.value is BLEDeviceConnectivityState.Connected || !isNoFragranceDetected.value)
                // The holder for `isNoFragranceDetected` is handed over rather than its value, and
                // it is a remember key as an object, so a change in its value alone does not
                // rebuild the handler.
                val fragrancePuckClick = remember(isNoFragranceDetected, onSwapFragrance, bottomSheetStateHandler) {
                    FragranceSheetClick(
                        onSwapFragrance,
                        bottomSheetStateHandler,
                        isNoFragranceDetected
                    )
                }
                // A 500 ms crossfade is keyed on `imageUrl`, so switching between a vial URL and
                // the placeholder drawable fades the old image out. The click is disabled only
                // when the diffuser is not `Connected` and no fragrance is detected at the same
                // time.
                Crossfade(
                    targetState = imageUrl,
                    modifier = Modifier
                        .clickable(
                            enabled = isFragrancePuckClickable,
                            onClick = fragrancePuckClick
                        )
                        .fillMaxWidth()
                        .wrapContentHeight()
                        .padding(
                            horizontal = fragrancePuckHorizontalPadding
                        )
                        .padding(
                            bottom = fragrancePuckBottomPadding
                        ),
                    animationSpec = tween(500),
                    label = "animatedFragrancePuckImage"
                ) { targetState ->
                    FragrancePuckImages(
                        imageUrl = targetState
                    )
                }
                // The strings are resolved here, outside `remember`, because the calculation block
                // of `remember` is not composable and cannot call `stringResource`.
                val noFragranceDetected = stringResource(StringRes.car_diffuser_no_fragrance_detected)
                val unknownFragranceTitle = stringResource(CarStringRes.car_diffuser_unknown_fragrance_title)
                // Recomputed only when the name or the code changes. A null or blank code gives
                // the no-fragrance text, "UKNC" gives the unknown-fragrance title, and any other
                // code gives the fragrance name.
                val textNameFragrance = remember(
                    diffuserDetailsData.value.fragranceName,
                    diffuserDetailsData.value.fragranceCode
                ) {
                    val fragranceCode = diffuserDetailsData.value.fragranceCode
                    if (!fragranceCode.isNullOrBlank()) {
                        // "UKNC" marks a fragrance the diffuser could not identify
                        if (fragranceCode != "UKNC") {
                            diffuserDetailsData.value.fragranceName
                        } else {
                            unknownFragranceTitle
                        }
                    } else {
                        noFragranceDetected
                    }
                }
                // The brand is emptied only for "UKNC". A null or blank code still passes
                // `brandName` through as it is.
                val textBrandNameFragrance = remember(diffuserDetailsData.value.brandName, diffuserDetailsData.value.fragranceCode) {
                    if (diffuserDetailsData.value.fragranceCode == "UKNC")
                        ""
                    else
                        diffuserDetailsData.value.brandName
                }
                // The blank-code check is repeated here on the current value, so the no-fragrance
                // text is shown even if the remembered title is stale. The text is dimmed by the
                // connection alpha.
                Text(
                    text = if (diffuserDetailsData.value.fragranceCode.isNullOrBlank()) noFragranceDetected else textNameFragrance,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(
                            bottom = PuraTheme.globalDimens.paddingXsmall
                        )
                        .alpha(
                            alpha = fragrancePuckAlpha
                        ),
                    textAlign = TextAlign.Center,
                    style = PuraTheme.typography.bodyLarge.copy(
                        color = colorResource(ColorRes.white),
                    )
                )
                Text(
                    text = textBrandNameFragrance,
                    modifier = Modifier
                        .fillMaxWidth()
                        .alpha(fragrancePuckAlpha),
                    textAlign = TextAlign.Center,
                    style = PuraTheme.typography.bodySmall.copy(
                        color = colorResource(ColorRes.white),
                    )
                )
                // The battery is shown only for `PURA_CAR_PRO` while the diffuser is `Connected`.
                // Charging counts only when the field equals exactly 1, so a null battery record
                // reads as not charging. A null record also sets the alpha to 0, which hides the
                // level.
                BatteryInfoComponent(
                    batteryPercentage = diffuserBatteryDetailsData.value?.level,
                    isCharging = diffuserBatteryDetailsData.value?.charging == 1,
                    shouldShowBatteryInfo = localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO
                            && diffuserConnectionState.value is BLEDeviceConnectivityState.Connected,
                    modifier = Modifier,
                    alphaForBatteryLevel = if (diffuserBatteryDetailsData.value != null) fragrancePuckAlpha else 0f
                )
            }
            // The run times and expected life are read fresh on each composition. The click
            // handler is remembered on the holder objects and receives the connection and
            // no-fragrance states, so it can check them at click time.
            val cartridgeInfo = CartridgeRunInfo(
                cartridgeRunTime = diffuserDetailsData.value.cartridgeRunTimeInHours,
                cartridgeRunTimeSeconds = diffuserDetailsData.value.cartridgeRunTimeSeconds,
                expectedLife = diffuserDetailsData.value.expectedLifeHours,
                onCartridgeButtonClick = remember(
                    diffuserConnectionState,
                    isNoFragranceDetected,
                    onSwapFragrance,
                    bottomSheetStateHandler
                ) {
                    CartridgeInfoClick(
                        onSwapFragrance,
                        bottomSheetStateHandler,
                        diffuserConnectionState,
                        isNoFragranceDetected
                    )
                }
            )
            // With no fragrance detected, the card shows the fan as OFF whatever intensity is
            // stored. The stored value is left untouched, and the handler still receives the real
            // intensity holder.
            val fanState = FanIntensityState(
                fanIntensity = if (isNoFragranceDetected.value) BLECarDiffuserFanIntensity.OFF else diffuserFragranceIntensity.value,
                onFanIntensityClick = remember(
                    isNoFragranceDetected,
                    diffuserFragranceIntensity,
                    isConnectedToBLEDevice,
                    diffuserConnectionState,
                    updateFragranceIntensity,
                    executeSetFragranceIntensityCommand
                ) {
                    FanIntensityClick(
                        isNoFragranceDetected,
                        diffuserFragranceIntensity,
                        isConnectedToBLEDevice,
                        diffuserConnectionState,
                        updateFragranceIntensity,
                        executeSetFragranceIntensityCommand
                    )
                }
            )
            // The button is built from the current status type.
            // `wasConnectButtonClickedSinceUnableToConnectScreen` is passed to the handler but is
            // not a remember key; this is sound only because it is a constructor field and so
            // stays the same object for this instance.
            val connectionState = ConnectionButtonState(
                diffuserConnectionButtonCarStatusType.value,
                onConnectionButtonClick = remember(
                    diffuserConnectionButtonCarStatusType,
                    updateDiffuserConnectionButtonCarStatusType,
                    disconnectFromBLEDiffuser,
                    carDiffuserController,
                    connectToBLEDiffuser
                ) {
                    ConnectOrDisconnectAction(
                        carDiffuserController,
                        diffuserConnectionButtonCarStatusType,
                        updateDiffuserConnectionButtonCarStatusType,
                        disconnectFromBLEDiffuser,
                        wasConnectButtonClickedSinceUnableToConnectScreen,
                        connectToBLEDiffuser
                    )
                }
            )
            // This uses the same two-part condition as `fragrancePuckAlpha`: the lambda result and
            // a `Connected` state must both hold.
            val isDeviceConnected =
                isConnectedToBLEDevice.value() && ((diffuserConnectionState.value is BLEDeviceConnectivityState.Connected))
            // The constraint object is rebuilt only when one of the two guideline values changes.
            val controlButtonsCardConstraints = remember(secondGuideline, firstGuideline) {
                ControlButtonsCardConstraints(secondGuideline, firstGuideline)
            }
            // Modifier order matters here. Padding is applied before the clip, so the rounded
            // shape and the haze blur cover only the area inside the bottom padding. The clip
            // precedes `hazeEffect`, so the blur is confined to the rounded corners.
            DiffuserControlButtonsCardCar(
                cartridgeInfo = cartridgeInfo,
                fanState = fanState,
                connectionState = connectionState,
                isDeviceConnected = isDeviceConnected,
                diffuserButtonsBackdropModifier = Modifier
                    .constrainAs(diffuserControlButtonsCard, controlButtonsCardConstraints)
                    .padding(bottom = bottomPaddingForDiffuserControlButtonsCard)
                    .then(
                        Modifier.clip(
                            shape = shapeBackdrop
                        )
                    )
                    .hazeEffect(
                        state = hazeState,
                        style = style
                    ),
                isNoFragranceDetected = isNoFragranceDetected.value,
            )
            // Only the first entry of the ordered list is drawn. The `isNotEmpty` guard is what
            // keeps the index-0 read below from throwing on an empty list.
            if (orderedDiffuserControlBannersPriorityList.value.isNotEmpty()) {
                Box(
                    modifier = Modifier.constrainAs(diffuserControlBannersCar, DiffuserControlBannersConstraints),
                    contentAlignment = Alignment.TopStart
                ) {
                    val firstBanner = orderedDiffuserControlBannersPriorityList.value[0]
                    // When `lastConnectedAt` is null, the current time in milliseconds is used
                    // instead. That fallback is taken again on every recomposition, so it moves
                    // forward each time.
                    DiffuserControlBannersCar(
                        bannerType = firstBanner,
                        executionTime = diffuserDetailsData.value.lastConnectedAt ?: System.currentTimeMillis(),
                        onBannerActionClick = remember(onUpdateNowClicked, bottomSheetStateHandler, onSwapFragrance) {
                            BannerActionClick(
                                onUpdateNowClicked,
                                bottomSheetStateHandler,
                                onSwapFragrance
                            )
                        },
                    )
                }
            }
        }

        // `SideEffect` runs after every successful composition of this content. Its handler is
        // remembered on `scope` and `channel` and captures the `start` and `end` holders, which
        // are not keys.
        SideEffect(
            remember(scope, channel) {
                ConstraintLayoutContentSideEffect(scope, start, end, channel)
            }
        )
    }
}
