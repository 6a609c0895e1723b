package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.mini.FragranceSetupMiniScreen
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus.FragranceSetupPlusScreen
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall.FragranceSetupWallScreen
import kotlinx.coroutines.CoroutineScope
import unnamed.DiffuserDrawables
import unnamed.FragranceSetupMainScreenUIData
import unnamed.FragranceSetupSplashScreen
import unnamed.FragranceSetupWallV5Screen
import unnamed.WallDiffuserDrawables

@Composable
private fun FragranceSetupMainScreenContent(
    alphaAnimatable: Animatable<Float, AnimationVector1D>,
    scaleAnimatable: Animatable<Float, AnimationVector1D>,
    offsetAnimatable: Animatable<Float, AnimationVector1D>,
    slideAnimatable: Animatable<Float, AnimationVector1D>,
    coroutineScope: CoroutineScope,
    onSheetAction: (Unit) -> Unit,
    sheetState: ModalBottomSheetStateWrapper,
    onSheetDismiss: () -> Unit,
    onSheetHide: () -> Unit,
    onBackClick: () -> Unit,
    onSecondaryClick: (() -> Unit)?,
    onFragranceEvent: (Unit) -> Unit,
    homeSetupFlow: HomeSetupFlow,
    model: FragranceSetupMainWallViewModel,
    screenViewedEvent: DefaultScreenViewedEvent,
    permissionState: PuraPermissionState,
    uriHandler: UriHandler,
    fragranceScanCompleteF0: MutableState<Boolean>,
    fragranceSetupWithVialFlag: MutableState<Boolean>,
    fragranceSupportedFlag: MutableState<Boolean>,
    readCtaFlag: MutableState<Boolean>,
    notDetectingFlag: MutableState<Boolean>,
    arButtonFlag: MutableState<Boolean>,
    ) {
    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        Box(
            modifier = Modifier
                .padding(bottom = getNavigationBarHeight())
                .padding(top = getStatusBarHeight()),
            contentAlignment = Alignment.TopStart
        ) {
            FragranceSetupMainScreenUIData(
                fragranceScanCompleteF0 = fragranceScanCompleteF0.value,
                fragranceSetupWithVialFlag = fragranceSetupWithVialFlag.value,
                fragranceSupportedFlag = fragranceSupportedFlag.value,
                readCtaFlag = readCtaFlag.value,
                notDetectingFlag = notDetectingFlag.value,
                alphaAnimatable = alphaAnimatable,
                scaleAnimatable = scaleAnimatable,
                offsetAnimatable = offsetAnimatable,
                slideAnimatable = slideAnimatable,
                onSheetAction = {
                    launchUiDataAndHide(
                        scope = coroutineScope,
                        sheetState = sheetState,
                        onSheetDismiss = onSheetDismiss,
                        onSheetHide = onSheetHide,
                        onAction = onSheetAction
                    )
                },
                onBackClick = onBackClick,
                onSecondaryClick = onSecondaryClick,
                onLowFragranceEducation = {
                    onFragranceEvent.onLowFragranceEducation()
                }
            ).let { fragranceSetupMainScreenUIData ->
                val splashImage: Int? = when (homeSetupFlow.deviceType) {
                    DiffuserModel.PURA_MINI -> {
                        FragranceSetupMiniScreen(
                            fragranceSetupMainScreenUIData = fragranceSetupMainScreenUIData,
                            isAnimationFinished = arButtonFlag.value,
                            onClose = {
                                onFragranceEvent.onNotDetectingFragranceClose()
                            },
                            model = model
                        )
                        DiffuserDrawables.ic_diffuser_front_mini
                    }
                    DiffuserModel.PURA_3 -> {
                        FragranceSetupWallScreen(
                            fragranceSetupMainScreenUIData = fragranceSetupMainScreenUIData,
                            onNotDetectingFragrance = {
                                onFragranceEvent.onNotDetectingFragranceRetry()
                            },
                            isAnimationFinished = arButtonFlag.value,
                            homeSetupFlow = homeSetupFlow,
                            model = model
                        )
                        WallDiffuserDrawables.ic_diffuser_front_v3
                    }
                    DiffuserModel.PURA_PLUS -> {
                        FragranceSetupPlusScreen(
                            uiData = fragranceSetupMainScreenUIData,
                            onNotDetectingFragrance = {
                                onFragranceEvent.onNotDetectingFragranceDismiss()
                            },
                            model = model
                        )
                        DiffuserDrawables.ic_diffuser_front_plus
                    }

                    // No splash screen for this model
                    DiffuserModel.PURA_5 -> {
                        FragranceSetupWallV5Screen(
                            onHomeSplashInitialCheckComplete = onSheetHide,
                            onClose = onBackClick,
                            onNeedHelpClick = onSecondaryClick ?: { },
                            onScanFragranceTappedWithVial = { vialId, bayType ->
                                onScanFragranceWithVial(
                                    model = model,
                                    onFragranceEvent = onFragranceEvent,
                                    screenViewedEvent = screenViewedEvent,
                                    permissionState = permissionState,
                                    vialId = vialId,
                                    bayType = bayType
                                )
                            },
                            onScanFragranceTapped = { bayType ->
                                onScanFragranceTapped(onFragranceEvent, bayType)
                            },
                            onNotDetectingFragrance = {
                                onNotDetectingFragranceSkip(onFragranceEvent)
                            },
                            onArticleClick = {
                                openFragranceDetectionArticle(uriHandler = uriHandler)
                            },
                            model = model
                        )
                        null
                    }
                    else -> {
                        FragranceSetupWallScreen(
                            fragranceSetupMainScreenUIData = fragranceSetupMainScreenUIData.copy(
                                onSecondaryClick = onSecondaryClick
                            ),
                            onNotDetectingFragrance = {
                                onFragranceEvent.onNotDetectingFragrance()
                            },
                            isAnimationFinished = arButtonFlag.value,
                            homeSetupFlow = homeSetupFlow,
                            model = model
                        )
                        WallDiffuserDrawables.ic_diffuser_front_v4
                    }
                }

                splashImage?.let {
                    FragranceSetupSplashScreen(
                        modifier = if (homeSetupFlow.deviceType == DiffuserModel.PURA_3) Modifier.fillMaxSize(0.9f) else Modifier,
                        deviceImage = it,
                        onAnimationFinished = fragranceScanCompleteF0.value
                    )
                }
            }
        }

        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.BottomCenter
        ) {
            Spacer(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(getNavigationBarHeight())
                    .background(PuraTheme.colors.background)
            )
        }
    }
}
