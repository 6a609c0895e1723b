package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.conditional
import com.daldevio.datasources.entity.DetectedSmartVialData
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.isGestureNavigation
import com.daldevio.designsystem.utility.navigationBarHeight
import com.daldevio.designsystem.utility.rememberJointPagerState
import com.daldevio.designsystem.utility.statusBarHeight

import dev.chrisbanes.haze.HazeTint

import unnamed.AnalyticsFlowProvider
import unnamed.BackgroundBrush
import unnamed.ColorRes
import unnamed.DiffuserBayFragrance
import unnamed.DiffusionModeViewModels
import unnamed.DimenRes
import unnamed.HazeStyles
import unnamed.LocalAnalyticsFlow
import unnamed.LocalHazeState
import unnamed.SettingsDrawables
import unnamed.ShareDrawables
import unnamed.brush
import unnamed.emitSheets

// Lays out the fragrance control screen: a background, a top bar, the fragrance pager,
// the bay controls and the smart vial sheets.
@Composable
fun FragranceControlContent(
    onBackClick: () -> Unit,
    baseUiState: FragranceControlScreenUiState.FragranceControlUiData,
    fragranceMapState: Map<DiffuserBayType, DiffuserBayFragrance>,
    onOpenDiffuserControl: () -> Unit,
    onOpenSchedules: (DiffuserBayType, Boolean) -> Unit,
    onOpenFragranceRuntime: () -> Unit,
    onSwapFragrance: () -> Unit,
    onOpenScentNotes: () -> Unit,
    onBayToggled: () -> Unit,
    onIntensityChanged: () -> Unit,
    onOpenTimerSheet: () -> Unit,
    selectedBay: DiffuserBayType,
    onPageChange: (Int) -> Unit,
    openUnknownFragrance: (DiffuserBayType) -> Unit,
    data: DetectedSmartVialData?,
    onDetectedSmartVialDismissed: () -> Unit,
    onOpenAutoAlternateFragrancesInfoSheet: () -> Unit,
    logEvent: (AnalyticsEvent) -> Unit,
    bottomPadding: Dp = PuraTheme.globalDimens.paddingXlarge,
    diffuserID: String,
    event: DefaultScreenViewedEvent?,
    diffuserModel: DiffuserModel
) {
    // Keyed on nothing, so the model is created once for this composition and a later diffuserID
    // does not replace it.
    val model =
        remember { DiffusionModeViewModels.create(diffuserID) }
    val autoAlternateState = model.autoAlternateFragrancesDynamicState.collectAsStateWithLifecycle()

    // Derived state, so readers recompose only when the banner flag itself changes, not on every
    // auto-alternate emission.
    val bannerFlagState = remember {
        derivedStateOf { readAutoAlternateBannerFlag(autoAlternateState) }
    }

    val oscillationState = remember {
        derivedStateOf { readOscillationFlag(autoAlternateState) }
    }

    // Seeds the start/stop state from the active bay. The effect below overwrites it once it runs.
    val startStopActiveState = remember { mutableStateOf(baseUiState.activeBay == selectedBay) }

    // The same brush instance goes to the background modifier and the content section.
    val backgroundBrush = remember { BackgroundBrush() }

    // Bay indices start at 1 and pages at 0, so bay 2 maps to page 1. Values of 0 or below clamp
    // to page 0.
    val bayIndexPage = selectedBay.bayIndex.minus(1).coerceAtLeast(0)
    // Recomputed only when a different map instance arrives. The lambda lets the pager read the
    // count lazily.
    val pageCount = remember(fragranceMapState) { { countMapValues(fragranceMapState) } }
    val pagerState = rememberPagerState(
        initialPage = bayIndexPage,
        pageCount = pageCount
    )

    val jointPagerState = rememberJointPagerState(pagerState, bayIndexPage)

    // The check re-runs when the auto-alternate fragrances value, the selected bay index or the
    // active bay changes.
    LaunchedEffect(
        oscillationState,
        readAutoAlternateFragrances(autoAlternateState),
        selectedBay.bayIndex,
        baseUiState.activeBay
    ) {
        val isOscillation = oscillationState.value
        // In oscillation mode the bay counts as diffusing only while the device is currently
        // diffusing it, compared by bay index. Otherwise it must be the active bay.
        val isDiffusing = if (isOscillation) {
            val oscillating = readAutoAlternateFragranceState(autoAlternateState)
            oscillating.currentlyDiffusingBayIndex == selectedBay.bayIndex
        } else {
            baseUiState.activeBay == selectedBay
        }
        startStopActiveState.value = isDiffusing
    }

    // Lets the padding lambda read the latest navigation bar height without being recreated.
    val navigationBarHeightState = rememberUpdatedState(navigationBarHeight)

    Box(modifier = Modifier.Companion.fillMaxSize(), contentAlignment = Alignment.Companion.Center) {
        // Drawn first in the Box, so it sits beneath the column and the sheets.
        FragranceControlBackground(fragranceMapState, baseUiState.activeBay,baseUiState.isDiffusing, jointPagerState, modifier = Modifier.Companion.brush(backgroundBrush))

        Column(
            modifier = Modifier.Companion
                .fillMaxSize()
                .padding(bottom = bottomPadding)
                .conditional(
                    !isGestureNavigation(),
                    onModifierApply = { applyConditionalPadding(navigationBarHeightState, it) }),
            horizontalAlignment = Alignment.Companion.CenterHorizontally
        ) {
            // Null when the map has no entry for the selected bay. The product handle is then null
            // and sharing is disabled.
            val fragrance = fragranceMapState[selectedBay]
            val productHandle = fragrance?.entity?.productHandle
            val context = LocalContext.current
            // Sharing is enabled only when the remote flag is on and the fragrance is set and not
            // unknown.
            TopNavigationBar(
                topNavModifier = Modifier.Companion.padding(top = PuraTheme.globalDimens.paddingNormal + statusBarHeight),
                settingIcon = SettingsDrawables.ic_settings_bold,
                shareIcon = ShareDrawables.ic_share,
                onSettingClick = onOpenDiffuserControl,
                onBackClick = onBackClick,
                onShareClick = {
                    shareFragranceWithAnalytics(context, productHandle, fragrance, event, logEvent)
                },
                screenTitle = baseUiState.titleState.value,
                screenTitleColor = Color.Companion.White,
                isShareEnabled = fragrance?.entity?.let { FeatureFlags.Remote.isEnableSharingFragrance && it.isFragranceSet && !it.isUnknown } ?: false
            )

            // The pager fades to 75% opacity while nothing is diffusing.
            FragrancePager(
                pagerState = pagerState,
                fragranceMapState = fragranceMapState,
                onPageChange = onPageChange,
                onSwapFragrance = onSwapFragrance,
                onOpenScentNotes = onOpenScentNotes,
                minimumPage = bayIndexPage,
                modifier = Modifier.Companion
                    .weight(1f)
                    .alpha(if (!baseUiState.isDiffusing) 0.75f else 1f)
            )

            val hazeState = HazeStyles.createHazeState(
                color = colorResource(ColorRes.black_alpha_50),
                style = HazeTint(Color.Transparent),
                blurRadius = dimensionResource(DimenRes.diffuser_control_btns_bg_blur_radius),
                noiseFactor = 0f,
            )

            // The controls in the section read this haze through LocalHazeState.
            CompositionLocalProvider(value = LocalHazeState provides hazeState) {
                FragranceControlContentSection(baseUiState, selectedBay, oscillationState, onOpenSchedules, autoAlternateState, backgroundBrush, fragranceMapState, onSwapFragrance, onOpenFragranceRuntime, onIntensityChanged, onOpenTimerSheet, onBayToggled, bannerFlagState, onOpenAutoAlternateFragrancesInfoSheet, model, event, diffuserID, diffuserModel, startStopActiveState)
            }
        }

        // Emitted last, so the sheets draw above everything else in the Box.
        emitSheets(data, openAlternateFragranceSheet = {
            emitBayType(openUnknownFragrance, it)
        }, logEvent, appFlow = AnalyticsFlowProvider.AppFlows.from(LocalAnalyticsFlow.current), onDismiss = {
            invokeWithSmartVial(onDetectedSmartVialDismissed, it)
        })    }
}
