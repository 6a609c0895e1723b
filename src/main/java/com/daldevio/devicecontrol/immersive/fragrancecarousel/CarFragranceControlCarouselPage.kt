/*
 * Builds the car diffuser page by filling the slots of the shared FragranceControlCarouselPage
 * with car-specific content. Taps in those slots become DiffuserControlAction values sent through
 * onBayAction, and the only analytics event logged directly here is the scent-notes expansion. The
 * page and ZoomableImage share a handoff: the image content registers an expand trigger through
 * registerExpandTrigger, the page stores it in remembered state, and the expand button later calls
 * it. The identity read from LocalDiffuserIdentity supplies the model for the top buttons and the
 * id for analytics, so the previews wrap the page in a CompositionLocalProvider.
 */
package com.daldevio.devicecontrol.immersive.fragrancecarousel

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.analytics.ButtonTappedEvents.DiffuserControl
import com.daldevio.base.analytics.ButtonTappedEvents.ScentNotesExpansionSource
import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.ScreenEvents.ScentNotesScreen
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.car.utility.BLECarDiffuserConnectionButtonCarStatusType
import com.daldevio.datasources.entity.shopify.ShopifyProductData
import com.daldevio.designsystem.components.DiffuserType
import com.daldevio.designsystem.components.ZoomOverlayState
import com.daldevio.designsystem.components.ZoomableImage
import com.daldevio.designsystem.components.rememberZoomOverlayState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.AsyncImageWithCustomLoading
import com.daldevio.devicecontrol.diffusercontrol.FragranceControlSheetType
import com.daldevio.devicecontrol.diffusercontrol.rememberBayFragranceRuntimeBundle
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlAction
import com.daldevio.devicecontrol.immersive.actions.RuntimeAction
import com.daldevio.devicecontrol.immersive.actions.ShareAction
import com.daldevio.devicecontrol.immersive.actions.SheetTypeAction
import com.daldevio.devicecontrol.immersive.actions.SwapFragranceAction
import com.daldevio.devicecontrol.immersive.fragrances.ScentNotesDetailScreen
import com.daldevio.devicecontrol.immersive.fragrances.toScentNotesFragrance
import com.daldevio.devicecontrol.immersive.model.ImmersiveFragranceIntensity
import unnamed.CarFragranceBayControlButtons
import unnamed.CarFragranceImageSections
import unnamed.DiffuserConnectionButtonCarData
import unnamed.DiffuserParams as DiffuserIdentity
import unnamed.DiffuserState
import unnamed.FragranceBayControlButtons
import unnamed.FragranceIntensityButtonData
import unnamed.HomeFragranceImageSections
import unnamed.ImmersiveFragrance
import unnamed.LoadingState
import unnamed.LocalDiffuserParams as LocalDiffuserIdentity
import unnamed.StartStopButtonData
import com.daldevio.base.R.string as StringIds
import unnamed.TimerButtonData
import unnamed.TopFragranceActionButtons
import com.daldevio.base.utility.isHomeModel

/**
 * This is the car variant of the shared carousel page. It shows one bay, with controls fixed to
 * the first bay and the image content taken from the whole diffuser state.
 */
@Composable
fun CarFragranceControlCarouselPage(
    diffuserState: DiffuserState,
    isOn: Boolean,
    fragranceIntensityButtonData: FragranceIntensityButtonData,
    diffuserConnectionButtonCarData: DiffuserConnectionButtonCarData,
    onBayAction: (DiffuserControlAction) -> Unit,
    zoomOverlayState: ZoomOverlayState,
    logEvent: (AnalyticsEvent) -> Unit
) {
    // A DiffuserIdentity must be provided through LocalDiffuserIdentity, as the previews do with
    // CompositionLocalProvider.
    val diffuserIdentity = LocalDiffuserIdentity.current

    // This holds the expand trigger that ZoomableImage hands back through registerExpandTrigger.
    // It stays null until the image content has loaded and registered it. A tap on the expand
    // button before then only logs the event and opens nothing.
    val cachedTriggerSheet = remember {
        // remember keeps one holder across recompositions, so a later registration replaces the
        // earlier trigger. onExpand reads the value at tap time rather than during composition, so
        // it always calls the most recently registered trigger.
        mutableStateOf<(() -> Unit)?>(null)
    }
    // Whether the image is drawn dimmed comes from whether the scent intensity is off, not from
    // the isOn argument.
    FragranceControlCarouselPage(
        fragranceState = diffuserState.fragranceData,
        isOn = !fragranceIntensityButtonData.scentIntensity.isOff(),
        zoomOverlayState = zoomOverlayState,
        contentAlpha = 1f,
        onRecommendedFragranceClicked = { sheetType ->
            onBayAction(SheetTypeAction.Open(sheetType))
        },
        topActionButtons = { state ->
            TopFragranceActionButtons(
                state = state,
                model = diffuserIdentity.model,
                onPrimary = {
                    when (state.isSwapRequired) {
                        // When a swap is required, the primary button starts the swap flow instead
                        // of the runtime flow.
                        true -> onBayAction(SwapFragranceAction.SwapFragranceTap)
                        // Each primary tap sends exactly one action. isSwapRequired comes from the
                        // state handed to the topActionButtons slot, so the same button serves
                        // both flows depending on that state. For example, false leads to
                        // RuntimeTap.
                        false -> onBayAction(RuntimeAction.RuntimeTap)
                    }
                },
                onSecondary = {
                },
                onShare = {
                    onBayAction(ShareAction.ShareTap)
                },
                onExpand = {
                    logEvent(
                        DiffuserControl.ScentNotesExpanded(
                            ScentNotesScreen(),
                            "Expand scent notes",
                            ScentNotesExpansionSource.EXPAND_BUTTON,
                            diffuserIdentity.diffuserId,
                            state.fragranceName,
                            state.fragranceId
                        )
                    )
                    cachedTriggerSheet.value?.invoke()
                }
            )
        },
        imageSection = { fragranceState ->
            CarFragranceImageSections.FruckImageSection(
                diffuserState = diffuserState,
                onSwapFragrance = {
                    when (fragranceState.isSwapRequired) {
                        // Tapping the image only reacts when a swap is required. Otherwise the tap
                        // does nothing.
                        true -> onBayAction(SwapFragranceAction.SwapFragranceTap)
                        // Returning Unit keeps the when exhaustive over the Boolean. So an image
                        // tap with no swap pending emits no action, unlike the primary button,
                        // which always emits one.
                        false -> Unit
                    }
                }
            )
        },
        bayControlButtons = { state, modifier ->
            CarFragranceBayControlButtons(
                diffuserBayType = DiffuserBayType.FIRST_BAY,
                fragranceIntensityButtonData = fragranceIntensityButtonData,
                diffuserConnectionButtonData = diffuserConnectionButtonCarData,
                modifier = modifier
            )
        },
        logEvent = logEvent,
        registerExpandTrigger = { trigger ->
            cachedTriggerSheet.value = trigger
        }
    )
}



/**
 * Renders the car page with the PURA_CAR model, a diffuser state that is still loading, and empty
 * callbacks. No actions or analytics events leave the preview.
 */
@Composable
@Preview(name = "Car Diffuser - Active", showBackground = true, showSystemUi = true)
fun CarFragranceControlCarouselPagePreviewEmptyBay() {
    // The same model value is used for both the provided identity and the DiffuserState below.
    // This keeps the model read from the composition local consistent with the state the image
    // section draws from.
    val mockDiffuserModel = DiffuserModel.PURA_CAR
    // The page reads LocalDiffuserIdentity.current, so the identity must be provided above it.
    // Here it carries the preview model and a fixed diffuser id, which ends up in the
    // ScentNotesExpanded event if expand is tapped.
    CompositionLocalProvider(
        LocalDiffuserIdentity provides DiffuserIdentity(
            model = mockDiffuserModel,
            diffuserId = "mock_diffuser_id"
        )
    ) {
        // PuraTheme wraps everything inside the provider, so the design-system components in the
        // page resolve their theme values when previewed.
        PuraTheme {
            // The outer column fills the preview screen and centers its child horizontally, so the
            // narrower inner column sits in the middle.
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The page is given a box 96% as wide and 80% as tall as the screen, arranged from
                // the top. The preview then shows the page with margins rather than edge to edge.
                Column(
                    modifier = Modifier.fillMaxWidth(fraction = 0.96f).fillMaxHeight(fraction = 0.8f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // The preview passes a diffuser state that is still loading, so the car image
                    // section renders in that state.
                    CarFragranceControlCarouselPage(
                        diffuserState = DiffuserState(
                            mockDiffuserModel,
                            "My Car Diffuser",
                            null,
                            null,
                            false,
                            BLECarDiffuserConnectionButtonCarStatusType.CONNECTED,
                            ImmersiveFragrance(
                                true,
                                "Unknown",
                                "",
                                "Fresh and invigorating with marine notes",
                                false,
                                false,
                                false,
                                remainingRuntime = 1800L,
                                remainingActivePted = 120,
                                fillLevel = 70,
                                topNotes = "",
                                middleNotes = "",
                                baseNotes = "",
                                allNotes = "UKNC",
                                intensity = ImmersiveFragranceIntensity.STRONG,
                                bayType = DiffuserBayType.FIRST_BAY
                            ),
                            85,
                            false,
                            "2024-01-15T10:30:00Z",
                            LoadingState(isLoading = true)
                        ),
                        isOn = true,
                        fragranceIntensityButtonData = FragranceIntensityButtonData(
                            scentIntensity = ImmersiveFragranceIntensity.STRONG,
                            isScentRunning = true,
                            shouldShowWarmingUp = false,
                            shouldShowActiveIndicator = false,
                            shouldShowInactiveIndicator = false,
                            onScentIntensityUpdated = {},
                        ),
                        diffuserConnectionButtonCarData = DiffuserConnectionButtonCarData(
                            iconLoadingState = BLECarDiffuserConnectionButtonCarStatusType.CONNECTED,
                            onTap = {}
                        ),
                        onBayAction = {
                        },
                        zoomOverlayState = rememberZoomOverlayState(),
                        logEvent = {
                        },
                    )

                }
            }
        }
    }
}

/**
 * Sets up a second preview with the same CompositionLocalProvider pattern, this time for the
 * PURA_CAR_PRO model.
 */
@Composable
@Preview(name = "Car Diffuser - Active", showBackground = true, showSystemUi = true)
fun CarFragranceControlCarouselPagePreview() {
    // Only the model differs from the first preview; the diffuser id string is the same.
    val mockDiffuserModel = DiffuserModel.PURA_CAR_PRO
    // The provided identity pairs PURA_CAR_PRO with the fixed preview id. Anything composed inside
    // this block would read that identity from LocalDiffuserIdentity.
    CompositionLocalProvider(
        LocalDiffuserIdentity provides DiffuserIdentity(
            model = mockDiffuserModel,
            diffuserId = "mock_diffuser_id"
        )
    ) {

    }
}
