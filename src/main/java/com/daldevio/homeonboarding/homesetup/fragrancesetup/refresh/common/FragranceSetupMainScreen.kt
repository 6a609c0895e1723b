/*
 * Runs a diffuser fragrance setup screen: it animates vial and wick-cap placeholders until both
 * bays hold a fragrance, reacts to smart vials inserted in either bay, and shows bottom sheets
 * chosen by the view model. The public composable owns all the state: saveable visibility flags,
 * four Animatable offsets, the sheet state and a coroutine scope. Several LaunchedEffects
 * coordinate through these shared flags, and effects keyed on each flag replay that element's
 * offset animation. A private overload of the same name builds the UI data and picks a screen and
 * splash image by diffuser model, and FragranceSetupScreenBottomSheets renders the selected sheet
 * and logs its screen event.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common

import androidx.activity.compose.BackHandler
import androidx.compose.animation.core.Animatable
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SnapshotMutationPolicy
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.res.colorResource
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.DiffuserData
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.EventType
import com.daldevio.base.analytics.FragranceAdded
import com.daldevio.base.analytics.FragranceInsertionMethod
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.baseui.utility.ViewModelBottomSheetMessageHandler
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetLayout
import com.daldevio.designsystem.components.bottomsheet.rememberModalBottomSheetStateWrapper
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.devicesetup.roomprofile.refresh.common.LocalBackHandlerEnabledFlow
import com.daldevio.homeonboarding.R
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import unnamed.BayFragranceState
import unnamed.DiffuserAnalyticsMapper
import unnamed.HomeSetupAnalyticsScreenLog
import unnamed.VialAnimationSpecs
import unnamed.getHomeSetupScreenEvent
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.UriHandler
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.designsystem.components.PuraPermissionState
import com.daldevio.designsystem.components.bottomsheet.ModalBottomSheetStateWrapper
import com.daldevio.designsystem.utility.getNavigationBarHeight
import com.daldevio.designsystem.utility.getStatusBarHeight
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.mini.FragranceSetupMiniScreen
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus.FragranceSetupPlusScreen
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall.FragranceSetupWallScreen
import unnamed.FragranceSetupMainScreenUIData
import unnamed.FragranceSetupSplashScreen
import unnamed.FragranceSetupWallV5Screen
import androidx.compose.runtime.State
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.FragranceInputMethod
import com.daldevio.base.analytics.ScreenEvents.FragranceLowEducationSheetScreenEvent
import com.daldevio.base.analytics.SkipBayConfirmContinueTapped
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.designsystem.components.FragranceLowEducationBottomSheetData
import com.daldevio.designsystem.components.FragranceLowEducationBottomSheetTemplate
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.common.sheets.ConfirmFragranceSheetScreens
import com.daldevio.homeonboarding.homesetup.scanfragrance.ScanFragranceScreenNew
import com.daldevio.homeonboarding.homesetup.scanfragrance.ScanUnknownFragranceScreen
import kotlin.Unit
import unnamed.FragranceSetupUiState
import unnamed.FragrancesNotDetectingSheet
import unnamed.OnlyOneFragranceSheet
import unnamed.UnknownFragranceSheet

/**
 * Takes four callbacks by position. The first is used for back presses, the second for the close
 * or secondary action, the third as the continue action, and the fourth only by the sheet content.
 * All effects below share the flags declared in this body, so changing one flag's meaning affects
 * several effects at once.
 */
@Composable
fun FragranceSetupMainScreenContent(
    onFirstBleActionClicked: () -> Unit,
    onSecondBleActionClicked: () -> Unit,
    onThirdBleActionClicked: () -> Unit,
    onFourthBleActionClicked: () -> Unit,
    deviceID: String,
    viewModel: FragranceSetupMainWallViewModel,
) {
    val setupFlow = LocalHomeSetupFlow.current
    // The cast requires the setup version to be a HomeDiffuserSetup; any other version throws
    // ClassCastException when this lambda is invoked.
    val analyticsScreen = getHomeSetupScreenEvent { deviceSetup, appFlow ->
        createFragranceSetupScreenEvent(deviceSetup as DiffuserSetupVersion.HomeDiffuserSetup, appFlow)
    }
    HomeSetupAnalyticsScreenLog(analyticsScreen)
    val cameraPermissionState = rememberPuraPermissionState(PermissionType.CAMERA)
    // Until the flow emits, the value is false, and because BackHandler below is enabled on the
    // negation, this screen handles back presses from the first frame.
    val backHandlerEnabledState =
        LocalBackHandlerEnabledFlow.current.collectAsState(initial = false)
    // The sheet starts Hidden, which the effect that opens scan, unknown and only-one sheets
    // relies on through isHidden().
    val bottomSheetState =
        rememberModalBottomSheetStateWrapper(
            ModalBottomSheetValue.Hidden,
            true,
            true,
        )
    val coroutineScope = rememberCoroutineScope()
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Kept as a State rather than delegated so it can be passed to helpers and read inside
    // derivedStateOf and effect keys.
    val selectedBottomSheetState = viewModel.selectedBottomSheetTypeState.collectAsStateWithLifecycle()
    // Shared by the lifecycle observer, the back handler and the sheet content, and passed into
    // the private overload as arButtonFlag, where it becomes continueToNextScreenTriggered.
    val wasBottomSheetVisible = remember { mutableStateOf(false) }
    // Saveable, so a value set by the lifecycle observer survives configuration changes and keeps
    // suppressing smart-vial logging and sheets.
    val ignoreFragranceDetection = rememberSaveable { mutableStateOf(false) }

    // Inserted smart vials only count as changed when their identifier changes
    val smartVialPolicy = object : SnapshotMutationPolicy<BayFragranceState?> {
        // Both nulls compare equal, and a null state also equals a state whose vialId is null. For
        // example, if a vial keeps vialId "A" but its fragrance changes, the derived value keeps
        // the old object, so the effects keyed on ?.fragrance do not rerun.
        override fun equivalent(a: BayFragranceState?, b: BayFragranceState?): Boolean =
            a?.vialId == b?.vialId
    }
    // There is no remember key because derivedStateOf tracks the delegated uiState read. A
    // non-smart vial in the bay yields null, the same as an empty bay.
    val insertedLeftSmartVial by remember {
        derivedStateOf(smartVialPolicy) { uiState.bays[DiffuserBayType.FIRST_BAY]?.takeIf { it.isSmartVial } }
    }
    val insertedRightSmartVial by remember {
        derivedStateOf(smartVialPolicy) { uiState.bays[DiffuserBayType.SECOND_BAY]?.takeIf { it.isSmartVial } }
    }
    // A scan sheet supplies its bay (without one, the first bay still empty). Any other selection falls back to FIRST_BAY when
    // bay one holds a fragrance, otherwise SECOND_BAY.
    val diffuserBayType by remember(selectedBottomSheetState.value) {
        derivedStateOf {
            when (selectedBottomSheetState.value) {
                is FragranceSetupBottomSheetType.ScanFragrance -> (selectedBottomSheetState.value as FragranceSetupBottomSheetType.ScanFragrance).diffuserBayType
                    ?: if (uiState.hasFirstBayFragrance) DiffuserBayType.SECOND_BAY else DiffuserBayType.FIRST_BAY
                else -> {
                    if (uiState.bays[DiffuserBayType.FIRST_BAY] != null) {
                        DiffuserBayType.FIRST_BAY
                    } else {
                        DiffuserBayType.SECOND_BAY
                    }
                }
            }
        }
    }


    /* Main Screen Items Visibility Section */
    val isFragranceSetupSplashScreenVisible = rememberSaveable { mutableStateOf(true) }
    // Setting this to true starts the placeholder loop effect, and setting it to false ends that
    // loop. The per-bay loops also exit once it is false.
    val startFragranceVialAnimationsTrigger = rememberSaveable { mutableStateOf(false) }
    val isFragranceOneVialContainerVisible = rememberSaveable { mutableStateOf(false) }
    val isFragranceTwoVialContainerVisible = rememberSaveable { mutableStateOf(false) }
    val isFragranceOneAnimationVisible = rememberSaveable { mutableStateOf(false) }
    val isFragranceOneWickCapVisible = rememberSaveable { mutableStateOf(false) }
    val isFragranceTwoWickCapVisible = rememberSaveable { mutableStateOf(false) }
    val isFragranceTwoAnimationVisible = rememberSaveable { mutableStateOf(false) }
    // The offsets used in this file are 86 as the reset start, 80 as the drop target, 2 as the
    // resting vial position and -70 as the lifted cap position.
    val fragranceOneVialContainerYOffset = remember { Animatable(initialValue = 86f) }
    val fragranceTwoVialContainerYOffset = remember { Animatable(initialValue = 86f) }
    val fragranceOneWickCapYOffset = remember { Animatable(initialValue = 86f) }
    val fragranceTwoWickCapYOffset = remember { Animatable(initialValue = 86f) }


    // This only flips flags. The actual motion comes from the effects keyed on the container and
    // cap flags further down.
    val startFragranceTwoPlaceHolderAnimation = {
        isFragranceTwoVialContainerVisible.value = true
        isFragranceTwoWickCapVisible.value = true
    }

    val startFragranceOnePlaceHolderAnimation = {
        isFragranceOneVialContainerVisible.value = true
        isFragranceOneWickCapVisible.value = true
    }

    // Offsets are snapped back before the trigger is set so the vials replay from the start. If
    // the trigger is already true, writing true again is not a change, so the loop effect does not
    // restart.
    val startFragranceVialAnimations: suspend () -> Unit = {
        fragranceOneVialContainerYOffset.snapTo(86f)
        fragranceOneWickCapYOffset.snapTo(86f)
        fragranceTwoVialContainerYOffset.snapTo(86f)
        fragranceTwoWickCapYOffset.snapTo(86f)
        startFragranceVialAnimationsTrigger.value = true
    }

    // Clearing the trigger makes the loop effect restart and return at once. Setting both
    // Animation flags to true makes the per-bay loops return on their next check.
    val stopAnimations: suspend () -> Unit = {
        startFragranceVialAnimationsTrigger.value = false
        isFragranceOneVialContainerVisible.value = false
        isFragranceOneWickCapVisible.value = false
        isFragranceTwoVialContainerVisible.value = false
        isFragranceTwoWickCapVisible.value = false
        isFragranceOneAnimationVisible.value = true
        isFragranceTwoAnimationVisible.value = true
    }

    // Snapping before setting the flags matters because the container effect only animates toward
    // 2; without the snap the vial would stay where it last rested.
    val resetFragranceOnePlaceHolderAnimation: suspend () -> Unit = {
        fragranceOneVialContainerYOffset.snapTo(86f)
        fragranceOneWickCapYOffset.snapTo(86f)
        isFragranceOneVialContainerVisible.value = true
        isFragranceOneWickCapVisible.value = true
    }

    val resetFragranceTwoPlaceHolderAnimation: suspend () -> Unit = {
        fragranceTwoVialContainerYOffset.snapTo(86f)
        fragranceTwoWickCapYOffset.snapTo(86f)
        isFragranceTwoVialContainerVisible.value = true
        isFragranceTwoWickCapVisible.value = true
    }

    // The container flag must go false before the reset sets it true again, otherwise the key is
    // unchanged and the drop animation would not replay. One cycle takes about 4 seconds plus the
    // animation time.
    val startFragranceOneAnimation: suspend () -> Unit = {
        isFragranceOneVialContainerVisible.value = false
        delay(1000)
        resetFragranceOnePlaceHolderAnimation()
        delay(3000)
    }

    // This is the same cycle as the first bay, with a 3.3-second tail instead of 3 seconds.
    val startFragranceTwoAnimation: suspend () -> Unit = {
        isFragranceTwoVialContainerVisible.value = false
        delay(1000)
        resetFragranceTwoPlaceHolderAnimation()
        delay(3300)
    }


    /* Vial Detection */
    LaunchedEffect(uiState.isWaitingForFragrances) {
        // The vial-detection effect only restarts the animations when the view model is waiting,
        // the splash is hidden, the first cap has finished lifting and both containers are shown.
        // Otherwise a rerun would interrupt an animation already in progress.
        if (!uiState.isWaitingForFragrances ||
            isFragranceSetupSplashScreenVisible.value ||
            isFragranceOneWickCapVisible.value ||
            !isFragranceOneVialContainerVisible.value ||
            !isFragranceTwoVialContainerVisible.value
        ) {
            return@LaunchedEffect
        }
        stopAnimations()
        // The pause lets a recomposition see the trigger as false. If false and then true were
        // written before the next frame, the loop effect's key would look unchanged and the loop
        // would not restart.
        delay(200)
        startFragranceVialAnimations()
    }

    // The long-running loops read this wrapper so they always see the latest state without
    // restarting whenever uiState changes.
    val updatedUiState by rememberUpdatedState(uiState)

    // Plays the placeholder animations until both bays hold a fragrance
    LaunchedEffect(startFragranceVialAnimationsTrigger.value) {
        if (!startFragranceVialAnimationsTrigger.value) {
            return@LaunchedEffect
        }
        // Both placeholders are staggered by 2 seconds. PURA_MINI skips every second-bay step here
        // and in the loop.
        startFragranceOnePlaceHolderAnimation()
        delay(2000)
        if (setupFlow.deviceType != DiffuserModel.PURA_MINI) {
            startFragranceTwoPlaceHolderAnimation()
            delay(2800)
            if (!updatedUiState.hasSecondBayFragrance) {
                delay(1000)
            }
        }
        // Each pass either returns or enters a branch that suspends. For example, if the view
        // model is not waiting, the first bay is filled and the second is empty, only the last
        // branch matches and it waits about 4.3 seconds before checking again.
        while (true) {
            if (!updatedUiState.isWaitingForFragrances &&
                updatedUiState.hasFirstBayFragrance &&
                updatedUiState.hasSecondBayFragrance
            ) {
                // Both vials are shown and the Animation flags are cleared only when setup is
                // complete; otherwise the loop returns and leaves the flags as they are.
                if (updatedUiState.isFragranceSetupComplete) {
                    if (!isFragranceTwoVialContainerVisible.value) {
                        isFragranceTwoVialContainerVisible.value = true
                    }
                    if (!isFragranceOneVialContainerVisible.value) {
                        isFragranceOneVialContainerVisible.value = true
                    }
                    isFragranceOneAnimationVisible.value = false
                    isFragranceTwoAnimationVisible.value = false
                }
                return@LaunchedEffect
            }
            if (updatedUiState.isWaitingForFragrances) {
                // While waiting, both vials are hidden and replayed in turn, first bay then
                // second.
                isFragranceOneVialContainerVisible.value = false
                isFragranceTwoVialContainerVisible.value = false
                delay(1000)
                resetFragranceOnePlaceHolderAnimation()
                delay(3000)
                if (setupFlow.deviceType != DiffuserModel.PURA_MINI) {
                    resetFragranceTwoPlaceHolderAnimation()
                    delay(3300)
                }
            } else if (!updatedUiState.hasFirstBayFragrance) {
                // The second vial stays visible while only the first bay's placeholder cycles.
                if (!isFragranceTwoVialContainerVisible.value) {
                    isFragranceTwoVialContainerVisible.value = true
                }
                isFragranceOneAnimationVisible.value = true
                startFragranceOneAnimation()
            } else if (!updatedUiState.hasSecondBayFragrance) {
                if (!isFragranceOneVialContainerVisible.value) {
                    isFragranceOneVialContainerVisible.value = true
                }
                isFragranceTwoAnimationVisible.value = true
                startFragranceTwoAnimation()
            }
        }
    }

    /* Check for inserted fragrance vial on first bay */
    LaunchedEffect(insertedLeftSmartVial?.fragrance) {
        val fragrance = insertedLeftSmartVial?.fragrance
        if (fragrance != null) {
            // While detection is ignored, an inserted vial neither logs FragranceAdded nor opens the unknown-fragrance sheet.
            if (!ignoreFragranceDetection.value) {
                // The analytics device type comes from the setup flow's model, and the other three
                // diffuser fields are left null.
                val deviceType =
                    DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType)
                val diffuser =
                    DiffuserData(deviceID, deviceType, null, null, null)
                val bayType = DiffuserBayType.FIRST_BAY
                viewModel.logEvent(
                    FragranceAdded(
                        analyticsScreen,
                        diffuser,
                        bayType.toAnalyticsEvent(),
                        fragrance.fragranceVialCode,
                        fragrance.name,
                        FragranceInsertionMethod.SMART_VIAL,
                        EventType.DEVICE
                    )
                )
                // The vial's id is passed along so the sheet this opens can refer to the physical
                // vial.
                showUnknownFragranceSheet(
                    viewModel,
                    bayType,
                    fragrance,
                    insertedLeftSmartVial?.vialId
                )
            }
            // While a smart vial sits in the bay, the placeholder loop for this bay does not run.
            return@LaunchedEffect
        }
        // This branch runs when the bay has no smart vial. The loop then exits as soon as the
        // trigger is off or the main loop or stopAnimations has set the Animation flag.
        delay(2000)
        while (true) {
            if (!startFragranceVialAnimationsTrigger.value || isFragranceOneAnimationVisible.value) {
                return@LaunchedEffect
            }
            if (updatedUiState.hasFirstBayFragrance && !isFragranceOneVialContainerVisible.value) {
                isFragranceOneVialContainerVisible.value = true
                // The container effect animates the vial in, and the loop re-checks right away
                // with the updated flag.
                continue
            }
            if (!updatedUiState.hasFirstBayFragrance) {
                startFragranceOneAnimation()
            } else {
                // The loop suspends until any exit or change condition becomes true instead of
                // spinning while the bay stays filled and visible.
                snapshotFlow {
                    !startFragranceVialAnimationsTrigger.value || isFragranceOneAnimationVisible.value ||
                        !updatedUiState.hasFirstBayFragrance || !isFragranceOneVialContainerVisible.value
                }.first { it }
            }
        }
    }

    /* Check for inserted fragrance vial on second bay */
    LaunchedEffect(insertedRightSmartVial?.fragrance) {
        // This mirrors the first-bay effect, but for SECOND_BAY and its own flags, with the longer
        // 3.3-second cycle.
        val fragrance = insertedRightSmartVial?.fragrance
        if (fragrance != null) {
            if (!ignoreFragranceDetection.value) {
                val deviceType =
                    DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(setupFlow.deviceType)
                val diffuser =
                    DiffuserData(deviceID, deviceType, null, null, null)
                val bayType = DiffuserBayType.SECOND_BAY
                viewModel.logEvent(
                    FragranceAdded(
                        analyticsScreen,
                        diffuser,
                        bayType.toAnalyticsEvent(),
                        fragrance.fragranceVialCode,
                        fragrance.name,
                        FragranceInsertionMethod.SMART_VIAL,
                        EventType.DEVICE
                    )
                )
                showUnknownFragranceSheet(
                    viewModel,
                    bayType,
                    fragrance,
                    insertedRightSmartVial?.vialId
                )
            }
            return@LaunchedEffect
        }
        delay(2000)
        while (true) {
            if (!startFragranceVialAnimationsTrigger.value || isFragranceTwoAnimationVisible.value) {
                return@LaunchedEffect
            }
            if (updatedUiState.hasSecondBayFragrance && !isFragranceTwoVialContainerVisible.value) {
                isFragranceTwoVialContainerVisible.value = true
                continue
            }
            if (!updatedUiState.hasSecondBayFragrance) {
                startFragranceTwoAnimation()
            } else {
                snapshotFlow {
                    !startFragranceVialAnimationsTrigger.value || isFragranceTwoAnimationVisible.value ||
                        !updatedUiState.hasSecondBayFragrance || !isFragranceTwoVialContainerVisible.value
                }.first { it }
            }
        }
    }

    /* Check for closing the sheet */
    val closeSheetAction = {
        hideBottomSheet(
            coroutineScope,
            bottomSheetState,
            startFragranceVialAnimations,
            viewModel,
            selectedBottomSheetState
        )
    }

    // Inside the lambda, the five-argument call resolves to the top-level function of this name,
    // because a local val is not in scope in its own initializer.
    val showBottomSheet: (FragranceSetupBottomSheetType) -> Unit = { type ->
        showBottomSheet(
            coroutineScope,
            stopAnimations,
            viewModel,
            bottomSheetState,
            type,
        )
    }

    /* Check if sheet needs to be opened */
    LaunchedEffect(selectedBottomSheetState.value) {
        // Only the scan, only-one and unknown-fragrance types open automatically, and only when no
        // sheet is showing. Other types must be opened through showBottomSheet directly.
        if (bottomSheetState.isHidden() &&
            (selectedBottomSheetState.value is FragranceSetupBottomSheetType.ScanFragrance ||
                selectedBottomSheetState.value == FragranceSetupBottomSheetType.OnlyOneFragrance ||
                selectedBottomSheetState.value is FragranceSetupBottomSheetType.UnknownFragrance)
        ) {
            selectedBottomSheetState.value?.let { type ->
                showBottomSheet(type)
            }
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Wrapping the method reference means the lifecycle observer, registered once per lifecycle
    // owner, always calls through the current view model.
    val startDiffuserBaysObservation = rememberUpdatedState(viewModel::startDiffuserBaysObservation)

    // This shows both vials at rest without animation. The caps are cleared, the vials are snapped
    // to 2 and then made visible, so the container effects find them already settled.
    val displayFragranceVialsWithoutAnimation: suspend CoroutineScope.() -> Unit = {
        isFragranceOneWickCapVisible.value = false
        isFragranceTwoWickCapVisible.value = false
        fragranceOneVialContainerYOffset.snapTo(2f)
        fragranceTwoVialContainerYOffset.snapTo(2f)
        isFragranceOneVialContainerVisible.value = true
        isFragranceTwoVialContainerVisible.value = true
    }

    // The lambda must end in a DisposableEffectResult, so observeLifecycleEvents receives the
    // effect scope and supplies the onDispose result. It re-registers whenever the lifecycle owner
    // changes.
    DisposableEffect(lifecycleOwner) {
        observeLifecycleEvents(
            lifecycleOwner,
            coroutineScope,
            setupFlow,
            viewModel,
            displayFragranceVialsWithoutAnimation,
            isFragranceSetupSplashScreenVisible,
            ignoreFragranceDetection,
            deviceID,
            startFragranceVialAnimations,
            startDiffuserBaysObservation,
            wasBottomSheetVisible,
            stopAnimations,
            this
        )
    }

    // A non-null selection cancels, after 250 ms, every job launched in the remembered scope.
    // LaunchedEffect coroutines run in their own scopes and are not affected.
    LaunchedEffect(selectedBottomSheetState.value) {
        if (selectedBottomSheetState.value != null) {
            delay(250)
            coroutineScope.coroutineContext.cancelChildren()
        }
    }

    // Runs each time the first container becomes visible. After 1 second the vial settles from
    // wherever it was snapped to, for example from 86 down to 2.
    LaunchedEffect(isFragranceOneVialContainerVisible.value) {
        if (!isFragranceOneVialContainerVisible.value) {
            return@LaunchedEffect
        }
        delay(1000)
        fragranceOneVialContainerYOffset.animateTo(2f, VialAnimationSpecs.settleSpec())
    }

    // The cap clears its own flag after lifting, which restarts this effect harmlessly and lets
    // the next reset set the flag true again to replay the lift.
    LaunchedEffect(isFragranceOneWickCapVisible.value) {
        if (!isFragranceOneWickCapVisible.value) {
            return@LaunchedEffect
        }
        delay(600)
        fragranceOneWickCapYOffset.animateTo(-70f, VialAnimationSpecs.settleSpec())
        isFragranceOneWickCapVisible.value = false
    }

    LaunchedEffect(isFragranceTwoVialContainerVisible.value) {
        // The drop is skipped only when the vial already rests at 2, no cap is animating and setup
        // is complete, as after the no-animation display. This reads the view model's state
        // directly rather than the collected value.
        val isVialSettled = isFragranceTwoVialContainerVisible.value &&
            !isFragranceTwoWickCapVisible.value &&
            fragranceTwoVialContainerYOffset.value == 2f &&
            viewModel.uiState.value.isFragranceSetupComplete
        if (!isFragranceTwoVialContainerVisible.value || isVialSettled) {
            return@LaunchedEffect
        }
        // The second vial drops to 80, pauses 550 ms, then settles at 2.
        fragranceTwoVialContainerYOffset.animateTo(80f, VialAnimationSpecs.dropSpec())
        delay(550)
        fragranceTwoVialContainerYOffset.animateTo(2f, VialAnimationSpecs.settleSpec())
    }

    LaunchedEffect(isFragranceTwoWickCapVisible.value) {
        if (!isFragranceTwoWickCapVisible.value) {
            return@LaunchedEffect
        }
        // The second cap drops to 80, pauses 50 ms, then lifts to -70 and clears its own flag,
        // like the first cap.
        fragranceTwoWickCapYOffset.animateTo(80f, VialAnimationSpecs.dropSpec())
        delay(50)
        fragranceTwoWickCapYOffset.animateTo(-70f, VialAnimationSpecs.settleSpec())
        isFragranceTwoWickCapVisible.value = false
    }

    /* Back handling */
    val onBackAction = {
        handleBackPress(onFirstBleActionClicked, coroutineScope, stopAnimations)
    }
    // onBackPressed receives both the sheet-closing action and the screen back action, along with
    // the sheet state, to choose between them.
    BackHandler(!backHandlerEnabledState.value) {
        onBackPressed(bottomSheetState, closeSheetAction, onBackAction, wasBottomSheetVisible)
    }

    // Despite its name, this holds a UriHandler, which both the main content and the sheets use to
    // open links.
    val context = LocalUriHandler.current
    // Only the low-fragrance education sheet uses its own container color; every other type uses
    // the theme surface.
    val sheetContainerColor =
        when (selectedBottomSheetState.value) {
            is FragranceSetupBottomSheetType.LowFragranceEducation
                -> colorResource(R.color.fragrance_low_education_card_container_color)
            else -> PuraTheme.colors.surface
        }
    // Dismissing by swipe or scrim goes through closeSheetAction, the same path as the in-sheet
    // close, so cleanup in hideBottomSheet always runs.
    ModalBottomSheetLayout(
        sheetContent = {
            bottomSheetContent(
                bottomSheetState,
                closeSheetAction,
                wasBottomSheetVisible,
                selectedBottomSheetState,
                setupFlow,
                viewModel,
                deviceID,
                onThirdBleActionClicked,
                showBottomSheet,
                context,
                onFourthBleActionClicked,
                uiState,
                diffuserBayType,
            )
        },
        sheetState = bottomSheetState,
        onDismiss = { invokeAction(closeSheetAction) },
        sheetBackgroundColor = sheetContainerColor,
        content = {
            FragranceSetupMainScreenContent(
                fragranceOneVialContainerYOffset,
                fragranceTwoVialContainerYOffset,
                fragranceOneWickCapYOffset,
                fragranceTwoWickCapYOffset,
                coroutineScope,
                stopAnimations,
                bottomSheetState,
                closeSheetAction,
                onThirdBleActionClicked,
                onFirstBleActionClicked,
                onSecondBleActionClicked,
                showBottomSheet,
                setupFlow,
                viewModel,
                analyticsScreen,
                cameraPermissionState,
                context,
                isFragranceSetupSplashScreenVisible,
                isFragranceOneVialContainerVisible,
                isFragranceOneWickCapVisible,
                isFragranceTwoVialContainerVisible,
                isFragranceTwoWickCapVisible,
                wasBottomSheetVisible,
            )
        },
    )

    /* Snack bar */
    ViewModelBottomSheetMessageHandler(viewModel)
}

/**
 * Arguments arrive by position from the public overload. The four animatables are the first vial,
 * second vial, first cap and second cap offsets, and the flag parameters carry the splash, vial,
 * cap and wasBottomSheetVisible flags under the names shown.
 */
@Composable
private fun FragranceSetupMainScreenContent(
    alphaAnimatable: Animatable<Float, AnimationVector1D>,
    scaleAnimatable: Animatable<Float, AnimationVector1D>,
    offsetAnimatable: Animatable<Float, AnimationVector1D>,
    slideAnimatable: Animatable<Float, AnimationVector1D>,
    coroutineScope: CoroutineScope,
    onSheetAction: suspend () -> Unit,
    sheetState: ModalBottomSheetStateWrapper,
    onSheetDismiss: () -> Unit,
    onSheetHide: () -> Unit,
    onBackClick: () -> Unit,
    onSecondaryClick: (() -> Unit)?,
    onFragranceEvent: (FragranceSetupBottomSheetType) -> Unit,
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
        // Insets keep the model screen clear of the status and navigation bars, and the
        // navigation-bar area is painted separately below.
        Box(
            modifier = Modifier
                .padding(bottom = getNavigationBarHeight())
                .padding(top = getStatusBarHeight()),
            contentAlignment = Alignment.TopStart
        ) {
            // The same UI data object feeds every model except PURA_5. The primary button closes
            // the sheet and continues through closeSheetAndContinue, using stopAnimations as its
            // hideSheet step.
            FragranceSetupMainScreenUIData(
                isZoomedOut = fragranceScanCompleteF0.value,
                firstVialYOffset = alphaAnimatable,
                isFirstVialVisible = fragranceSetupWithVialFlag.value,
                secondVialYOffset = scaleAnimatable,
                isSecondVialVisible = readCtaFlag.value,
                firstCapYOffset = offsetAnimatable,
                isFirstCapVisible = fragranceSupportedFlag.value,
                secondCapYOffset = slideAnimatable,
                isSecondCapVisible = notDetectingFlag.value,
                onPrimaryButtonClicked = {
                    closeSheetAndContinue(
                        scope = coroutineScope,
                        wrapper = sheetState,
                        closeSheet = onSheetDismiss,
                        onContinue = onSheetHide,
                        hideSheet = onSheetAction
                    )
                },
                onBackClicked = onBackClick,
                onCloseClicked = { onSecondaryClick?.invoke() },
                onWhenToReplaceFragrancesClicked = {
                    showLowFragranceEducation(onFragranceEvent)
                }
            ).let { fragranceSetupMainScreenUIData ->
                val splashImage: Int? = when (homeSetupFlow.deviceType) {
                    // Each branch both emits its model's screen and yields the splash drawable as
                    // the when-expression's value.
                    DiffuserModel.PURA_MINI -> {
                        FragranceSetupMiniScreen(
                            fragranceSetupMainScreenUIData = fragranceSetupMainScreenUIData,
                            continueToNextScreenTriggered = arButtonFlag.value,
                            onIdontSeeMyFragrancesClicked = {
                                showNotDetectingFragranceSheet(onFragranceEvent)
                            },
                            viewModel = model
                        )
                        R.drawable.ic_diffuser_front_mini
                    }
                    DiffuserModel.PURA_3 -> {
                        FragranceSetupWallScreen(
                            fragranceSetupMainScreenUIData = fragranceSetupMainScreenUIData,
                            onIdontSeeMyFragrancesClicked = {
                                openNotDetectingFragranceSheet(onFragranceEvent)
                            },
                            continueToNextScreenTriggered = arButtonFlag.value,
                            setupFlow = homeSetupFlow,
                            viewModel = model
                        )
                        R.drawable.ic_diffuser_front_v3
                    }
                    DiffuserModel.PURA_PLUS -> {
                        FragranceSetupPlusScreen(
                            uiData = fragranceSetupMainScreenUIData,
                            onNotDetectingFragrance = {
                                onFragranceNotDetected(onFragranceEvent)
                            },
                            model = model
                        )
                        R.drawable.ic_diffuser_front_plus
                    }

                    // No splash screen for this model
                    DiffuserModel.PURA_5 -> {
                        // This model receives its callbacks directly instead of the UI data. A
                        // null secondary action becomes a no-op for need-help, and the scan
                        // callbacks open scan sheets with the tapped bay.
                        FragranceSetupWallV5Screen(
                            onHomeSplashInitialCheckComplete = onSheetHide,
                            onClose = onBackClick,
                            onNeedHelpClick = onSecondaryClick ?: { },
                            onScanFragranceTappedWithVial = { vialId, bayType ->
                                onScanUnknownFragrance(
                                    model = model,
                                    showSheet = onFragranceEvent,
                                    event = screenViewedEvent,
                                    state = permissionState,
                                    vialId = vialId,
                                    bayType = bayType
                                )
                            },
                            onScanFragranceTapped = { bayType ->
                                showScanFragrance(onFragranceEvent, bayType)
                            },
                            onNotDetectingFragrance = {
                                reportFragranceNotDetected(onFragranceEvent)
                            },
                            onArticleClick = {
                                openFragranceDetectionHelpArticle(uriHandler)
                            },
                            model = model
                        )
                        // A null result makes the splash block below draw nothing.
                        null
                    }
                    else -> {
                        // Any model not listed explicitly falls back to the wall screen with the
                        // v4 splash image.
                        FragranceSetupWallScreen(
                            fragranceSetupMainScreenUIData = fragranceSetupMainScreenUIData.copy(
                                onCloseClicked = { onSecondaryClick?.invoke() }
                            ),
                            onIdontSeeMyFragrancesClicked = {
                                onNotDetectingFragrance(onFragranceEvent)
                            },
                            continueToNextScreenTriggered = arButtonFlag.value,
                            setupFlow = homeSetupFlow,
                            viewModel = model
                        )
                        R.drawable.ic_diffuser_front_v4
                    }
                }

                // Drawn after the model screen inside the same Box, so the splash sits on top of
                // it. Its animation-finished input is the splash-visible flag, and PURA_3 is
                // scaled to 90 percent.
                splashImage?.let {
                    FragranceSetupSplashScreen(
                        modifier = if (homeSetupFlow.deviceType == DiffuserModel.PURA_3) Modifier.fillMaxSize(0.9f) else Modifier,
                        deviceImage = it,
                        onAnimationFinished = fragranceScanCompleteF0.value
                    )
                }
            }
        }

        // The spacer paints the navigation-bar strip with the background color, since the content
        // above stops short of it.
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

// Shows the content of the selected fragrance setup bottom sheet and logs its screen event.
@Composable
fun FragranceSetupScreenBottomSheets(
    uiState: FragranceSetupUiState,
    deviceID: String,
    diffuserBayType: DiffuserBayType,
    diffuserModel: DiffuserModel,
    selectedBottomSheetType: FragranceSetupBottomSheetType,
    onContinue: () -> Unit,
    hideBottomSheet: () -> Unit,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    onLearnMoreClicked: () -> Unit,
    onContactSupportClicked: () -> Unit,
    onFragranceConfirmed: (DiffuserBayType, DataFragranceEntity) -> Unit,
    fragranceLowEducationBottomSheetData: FragranceLowEducationBottomSheetData,
    logEvent: (AnalyticsEvent) -> Unit,
    flow: HomeSetupFlow
) {
    // Each branch logs its own screen-view event when it first enters the composition, and the two
    // scan branches log the same QR-scan event.
    when (selectedBottomSheetType) {
        is FragranceSetupBottomSheetType.ConfirmFragrance -> {
            ConfirmFragranceSheetScreens(
                diffuserId = deviceID,
                diffuserModel = diffuserModel,
                confirmFragranceSheetType = selectedBottomSheetType,
                hideBottomSheet = hideBottomSheet,
                showSheet = showSheet,
                onFragranceConfirmed = onFragranceConfirmed ,
                onContactSupportClicked = onContactSupportClicked
            )
        }

        is FragranceSetupBottomSheetType.ScanFragrance -> {
            // The cast has the same HomeDiffuserSetup precondition as the main screen event.
            val event = getHomeSetupScreenEvent { version, appFlow ->
                createScanQrCodeScreenEvent(version as DiffuserSetupVersion.HomeDiffuserSetup, appFlow)
            }
            HomeSetupAnalyticsScreenLog(event)
            ScanFragranceScreenNew(
                onCloseClicked = { invokeCallback(hideBottomSheet) },
                onFragranceSaved = { onFragranceSelected(showSheet, diffuserBayType, it) })
        }

        is FragranceSetupBottomSheetType.ScanUnknownFragrance -> {
            // For unknown vials, the vial id and bay come from the sheet type itself, and the
            // scanned result is paired with both.
            val fragranceCode = selectedBottomSheetType.vialId
            val bayType = selectedBottomSheetType.diffuserBayType
            val event = getHomeSetupScreenEvent { version, appFlow ->
                createScanQrCodeScreenEvent(version as DiffuserSetupVersion.HomeDiffuserSetup, appFlow)
            }
            HomeSetupAnalyticsScreenLog(event)
            ScanUnknownFragranceScreen(
                onCloseClicked = { invokeCallback(hideBottomSheet) },
                onFragranceSaved = { onFragranceConfirmed(showSheet, bayType, fragranceCode, it) }
            )
        }

        is FragranceSetupBottomSheetType.LowFragranceEducation -> {
            HomeSetupAnalyticsScreenLog(
                FragranceLowEducationSheetScreenEvent(
                    DiffuserAnalyticsMapper.mapToDiffuserAnalyticsType(flow.deviceType),
                    flow.toAnalyticsAppFlow()
                )
            )
            FragranceLowEducationBottomSheetTemplate(fragranceLowEducationBottomSheetData = fragranceLowEducationBottomSheetData)
        }

        is FragranceSetupBottomSheetType.OnlyOneFragrance -> {
            // SMART is used if either bay's fragrance was detected, and MANUAL otherwise. For
            // example, with only the second bay detected, the method is SMART.
            val method = if (uiState.isFirstBayFragranceDetected || uiState.isSecondBayFragranceDetected)
                FragranceInputMethod.SMART
            else
                FragranceInputMethod.MANUAL
            val event = getHomeSetupScreenEvent(
                OneFragranceConfirmationScreenEventFactory
            )
            HomeSetupAnalyticsScreenLog(event)
            // Both buttons log with the same screen event, device id and input method before they
            // continue or hide the sheet.
            OnlyOneFragranceSheet(
                onContinue = {
                    onSelectFragranceSkipBayConfirmContinue(logEvent, event, deviceID, method, onContinue)
                },
                onSkipBayClicked = {
                    onSkipBayCancel(logEvent, event, deviceID, method, hideBottomSheet)
                }
            )
        }

        is FragranceSetupBottomSheetType.NotDetectingFragrance -> {
            val event = getHomeSetupScreenEvent(
                FragrancesNotDetectingInfoScreenEventFactory
            )
            // Remembered inside the branch, so this permission state lives only while this sheet
            // type is selected.
            val cameraPermissionState = rememberPuraPermissionState(PermissionType.CAMERA)
            HomeSetupAnalyticsScreenLog(event)
            FragrancesNotDetectingSheet(
                onScanFragranceClicked = {
                    onScanFragranceVials(cameraPermissionState, showSheet, logEvent, event)
                },
                onLearnMoreClicked = {
                    notifyLearnMoreTapped(logEvent, event, flow, onLearnMoreClicked)
                }
            )
        }

        is FragranceSetupBottomSheetType.UnknownFragrance -> {
            val fragranceCode = selectedBottomSheetType.vialId
            val bayType = selectedBottomSheetType.diffuserBayType
            val event = getHomeSetupScreenEvent(
                UnknownFragranceScreenEventFactory
            )
            HomeSetupAnalyticsScreenLog(event)

            // This state is also scoped to this branch and is handed to the scan flow together
            // with the vial's bay and id.
            val qrCodeScanPermissionManager = rememberPuraPermissionState(PermissionType.CAMERA)
            UnknownFragranceSheet(
                diffuserModel,
                bayType,
                onScanFragranceClicked = {
                    onPermissionFlowComplete(logEvent, showSheet, event, qrCodeScanPermissionManager, bayType, fragranceCode)
                }
            )
        }
    }
}

/**
 * These helpers only read or write a MutableState's value, and each write triggers recomposition
 * of anything reading that state.
 */
private fun getFlagValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun getToggleValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setEnabledFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getVisibleValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setVisibleFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getEnabledValue(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun setDismissedFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun setExpandedFlag(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

private fun getUiStateValue(state: State<FragranceSetupUiState>): FragranceSetupUiState = state.value

/**
 * Forwards every argument unchanged and in the same order to scanUnknownFragrance.
 */
private fun onPermissionFlowComplete(
    logEvent: (AnalyticsEvent) -> Unit,
    showSheet: (FragranceSetupBottomSheetType) -> Unit,
    event: DefaultScreenViewedEvent,
    cameraPermissionState: PuraPermissionState,
    bayType: DiffuserBayType,
    fragranceCode: String,
) {
    scanUnknownFragrance(logEvent, showSheet, event, cameraPermissionState, bayType, fragranceCode)
}

private fun onSelectFragranceSkipBayConfirmContinue(
    logEvent: (AnalyticsEvent) -> Unit,
    event: DefaultScreenViewedEvent,
    deviceId: String,
    method: FragranceInputMethod,
    onContinue: () -> Unit
) {
    // The event is logged before onContinue so it is recorded even if continuing leaves the
    // screen.
    logEvent(SkipBayConfirmContinueTapped(event, deviceId, method))
    onContinue()
}
