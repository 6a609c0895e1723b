/*
 * Renders one fragrance page of the diffuser control carousel: a darkened, zoomable fragrance
 * image with an image section and bay control buttons over it, and the top action buttons in a
 * separate layer above. HomeFragranceControlCarouselPage fills the slots of the generic
 * FragranceControlCarouselPage and turns taps into DiffuserControlAction values sent to
 * onBayAction. The expand button and the background image share one route into the zoom overlay.
 * The generic page passes registerExpandTrigger to ZoomableImage as onZoomTrigger, the wrapper
 * keeps the trigger it receives in remembered state, and the expand button invokes it later. Both
 * pages read LocalDiffuserIdentity on entry, so a provider must be in scope.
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
import unnamed.rememberBayFragranceRuntimeBundle
import com.daldevio.devicecontrol.immersive.actions.DiffuserControlAction
import com.daldevio.devicecontrol.immersive.actions.RuntimeAction
import com.daldevio.devicecontrol.immersive.actions.ShareAction
import com.daldevio.devicecontrol.immersive.actions.SheetTypeAction
import com.daldevio.devicecontrol.immersive.actions.SwapFragranceAction
import com.daldevio.devicecontrol.immersive.fragrances.ScentNotesDetailScreen
import com.daldevio.devicecontrol.immersive.fragrances.toScentNotesFragrance
import com.daldevio.devicecontrol.immersive.model.ImmersiveFragranceIntensity
import unnamed.DiffuserConnectionButtonCarData
import unnamed.DiffuserParams as DiffuserIdentity
import unnamed.FragranceBayControlButtons
import unnamed.IntensityButtonData as FragranceIntensityButtonData
import unnamed.HomeFragranceImageSections
import unnamed.ImmersiveFragrance
import unnamed.LocalDiffuserParams as LocalDiffuserIdentity
import unnamed.StartStopButtonData
import com.daldevio.base.R
import unnamed.TimerButtonData
import unnamed.TopFragranceActionButtons
import com.daldevio.base.utility.isHomeModel

/**
 * Home-diffuser wrapper: the caller supplies the button data and the action sink, and this
 * function decides which action each tap sends.
 */
@Composable
fun HomeFragranceControlCarouselPage(
    fragranceState: ImmersiveFragrance,
    isOn: Boolean,
    isSelected: Boolean,
    fragranceIntensityButtonData: FragranceIntensityButtonData,
    timerButtonData: TimerButtonData,
    startStopButtonData: StartStopButtonData,
    onBayAction: (DiffuserControlAction) -> Unit,
    zoomOverlayState: ZoomOverlayState,
    logEvent: (AnalyticsEvent) -> Unit
) {
    val diffuserIdentity = LocalDiffuserIdentity.current
    // Holds the zoom trigger handed over through registerExpandTrigger. It is remembered without
    // keys, so it survives recomposition. While it is still null, the expand button logs its event
    // but opens nothing, because the safe call skips the invoke.
    val cachedTriggerSheet = remember {
        mutableStateOf<(() -> Unit)?>(null)
    }

    // Keyed on isSelected, so the alpha is recomputed only when selection changes. An unselected
    // page gets 0.5f, which dims the image and lower controls but not the top action buttons,
    // since those sit outside the alpha box.
    val pageAlpha by remember(isSelected) {
        derivedStateOf {
            if (isSelected) 1f else 0.5f
        }
    }

    // Every slot gets the same fragranceState back from the generic page. The lambdas still read
    // outer values such as diffuserIdentity and the button data captured here.
    FragranceControlCarouselPage(
        fragranceState = fragranceState,
        isOn = isOn,
        zoomOverlayState = zoomOverlayState,
        contentAlpha = pageAlpha,
        onRecommendedFragranceClicked = { sheetType ->
            onBayAction(SheetTypeAction.Open(sheetType))
        },
        topActionButtons = { state ->
            TopFragranceActionButtons(
                state = state,
                model = diffuserIdentity.model,
                onPrimary = {
                    when (state.isSwapRequired) {
                        // A required swap takes precedence: the primary button sends
                        // SwapFragranceTap instead of RuntimeTap until isSwapRequired is false.
                        true -> onBayAction(SwapFragranceAction.SwapFragranceTap)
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
                            fragranceState.name,
                            fragranceState.fragranceId
                        )
                    )

                    cachedTriggerSheet.value?.invoke()
                }
            )
        },
        imageSection = { state ->
            HomeFragranceImageSections.FragranceImageSection(
                fragranceState = state,
                onSwapFragrance = {
                    when (state.isSwapRequired) {
                        // Taps on the image section only act when a swap is required; otherwise
                        // they are ignored.
                        true -> onBayAction(SwapFragranceAction.SwapFragranceTap)
                        false -> Unit
                    }
                }
            )
        },
        bayControlButtons = { state, modifier ->
            FragranceBayControlButtons(
                diffuserBayType = fragranceState.bayType,
                fragranceIntensityButtonData = fragranceIntensityButtonData,
                timerButtonData = timerButtonData,
                startStopButtonData = startStopButtonData,
                modifier = modifier
            )
        },
        logEvent = logEvent,
        registerExpandTrigger = { trigger ->
            cachedTriggerSheet.value = trigger
        }
    )
}
@Composable
@Preview(name = "Home Diffuser - Empty Bay", showBackground = true, showSystemUi = true)
private fun HomeFragranceControlCarouselPageEmptyPreview() {
    // Supplies a mock DiffuserIdentity, because both pages read LocalDiffuserIdentity and need a
    // provider above them.
    val mockDiffuserModel = DiffuserModel.PURA_4
    CompositionLocalProvider(
        LocalDiffuserIdentity provides DiffuserIdentity(
            model = mockDiffuserModel,
            diffuserId = "mock_diffuser_id"
        )
    ) {

    }
}

/**
 * Generic page layout. Every slot defaults to an empty composable and registerExpandTrigger
 * defaults to null, so a caller fills only what it needs.
 */
@Composable
fun FragranceControlCarouselPage(
    fragranceState: ImmersiveFragrance,
    isOn: Boolean,
    zoomOverlayState: ZoomOverlayState,
    contentAlpha: Float = 1f,
    onRecommendedFragranceClicked: (FragranceControlSheetType) -> Unit,
    topActionButtons: @Composable ((ImmersiveFragrance) -> Unit) = {},
    imageSection: @Composable ((ImmersiveFragrance) -> Unit) = {},
    bayControlButtons: @Composable ((ImmersiveFragrance, Modifier) -> Unit) = { _, _ -> },
    logEvent: (AnalyticsEvent) -> Unit,
    registerExpandTrigger: ((() -> Unit) -> Unit)? = null
) {
    val diffuserIdentity = LocalDiffuserIdentity.current
    // Any model for which isHomeModel is false is treated as a car diffuser. That type selects the
    // runtime bundle and the detail screen's variant.
    val isHomeDiffuser = diffuserIdentity.model.isHomeModel()
    val diffuserType = if (isHomeDiffuser) {
        DiffuserType.HOME
    } else {
        DiffuserType.CAR
    }

    // Built for a single-entry map holding only this page's bay. The result may be null. In that
    // case the detail screen gets null runtime data and a remembered no-op explore callback.
    val bundle = rememberBayFragranceRuntimeBundle(
        fragrances = mapOf(fragranceState.bayType to fragranceState),
        bayType = fragranceState.bayType,
        diffuserType = diffuserType,
        onSheetRequested = onRecommendedFragranceClicked
    )

    // Two stacked layers. The first holds the image and lower controls under alpha and clipping.
    // The second draws the top action buttons above them at full opacity and unclipped.
    Box(
        modifier = Modifier
            .fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        // Alpha and the rounded clip apply to the image and the controls column together, so both
        // dim and round as one card.
        Box(
            modifier = Modifier
                .alpha(contentAlpha)
                .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusXXXlarge))
        ) {
            val imageModifier = Modifier
                .fillMaxSize()
                .drawWithCache {
                    // Brushes are built inside drawWithCache, so they are recreated only when the
                    // drawing size changes, not on every frame.
                    val topToBottomGradient = Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black.copy(alpha = 0.4f)
                        ),
                        startY = 0f,
                        endY = size.height
                    )
                    // Four evenly spaced stops darken the top and bottom edges and leave the
                    // middle band clear. For a height of 900, the stops fall at 0, 300, 600 and
                    // 900, so rows 300 to 600 are not darkened.
                    val centerFadeGradient = Brush.verticalGradient(
                        listOf(
                            Color.Black.copy(alpha = 0.4f),
                            Color.Black.copy(alpha = 0.0f),
                            Color.Black.copy(alpha = 0.0f),
                            Color.Black.copy(alpha = 0.4f),
                        ),
                        startY = 0f,
                        endY = size.height
                    )
                    // Starts at half height. For a height of 800, the darkening runs from
                    // transparent at 400 to full black at 800, and the upper half stays untouched.
                    val bottomFadeGradiant = Brush.verticalGradient(
                        listOf(
                            Color.Transparent,
                            Color.Black
                        ),
                        startY = size.height / 2,
                        endY = size.height
                    )

                    // The black rectangle is drawn before the content, so it lies beneath the
                    // image and only shows where the image is translucent.
                    onDrawWithContent {
                        drawRect(
                            Brush.verticalGradient(
                                listOf(Color.Black, Color.Black),
                                startY = 0f,
                                endY = size.height
                            ),
                            blendMode = BlendMode.Multiply
                        )
                        // The content is drawn between the base rectangle and the overlays; the
                        // three multiply passes must come after it, or they would end up
                        // underneath the image.
                        drawContent()
                        drawRect(topToBottomGradient, blendMode = BlendMode.Multiply)
                        drawRect(centerFadeGradient, blendMode = BlendMode.Multiply)
                        drawRect(bottomFadeGradiant, blendMode = BlendMode.Multiply)
                    }
                }

            // Only the loaded component draws the image. It is drawn at 0.75 alpha when the
            // diffuser is on and 0.45 when off, further scaled by contentAlpha. For example, off
            // and unselected gives 0.45 × 0.5 = 0.225.
            AsyncImageWithCustomLoading(
                modifier = imageModifier,
                imageUrl = fragranceState.imageUrl,
                contentDescription = stringResource(R.string.cd_global_image_suffix),
                loadingComponent = {
                },
                errorComponent = {
                },
                component = {
                    ZoomableImage(
                        modifier = Modifier
                            .fillMaxSize()
                            .alpha(if (isOn) 0.75f else 0.45f),
                        painter = it,
                        scale = ContentScale.Crop,
                        fullscreenContent = { onClose ->
                            // The detail screen closes by collapsing the shared zoom overlay
                            ScentNotesDetailScreen(
                                toScentNotesFragrance(fragranceState),
                                zoomOverlayState::collapse,
                                bundle?.runtimeData,
                                bundle?.onExploreFragrance ?: remember {
                                    { _: List<ShopifyProductData>, _: ShopifyProductData, _: DefaultScreenViewedEvent ->
                                    }
                                },
                                diffuserType
                            )
                        },
                        zoomOverlayState = zoomOverlayState,
                        onClick = {
                            logEvent(
                                DiffuserControl.ScentNotesExpanded(
                                    ScentNotesScreen(),
                                    "Expand scent notes",
                                    ScentNotesExpansionSource.FRAGRANCE_BACKGROUND_IMAGE,
                                    diffuserIdentity.diffuserId,
                                    fragranceState.name,
                                    fragranceState.fragranceId
                                )
                            )
                        },
                        onClose = {},
                        onZoomTrigger = registerExpandTrigger
                    )
                }
            )

            // Weighted children split the height left after the padding, the 40 spacer and the bay
            // buttons. If 625 remain, the total weight of 1.25 gives spacers of 50 and 75 and an
            // image section of 500.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PuraTheme.globalDimens.paddingNormal),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Spacer(modifier = Modifier.height(PuraTheme.globalDimens.padding40))
                Spacer(modifier = Modifier.weight(0.1f))
                // The image section is centred in the largest weighted band, so it keeps its
                // position whatever the height of the bay buttons.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .weight(1f)
                        .padding(vertical = PuraTheme.globalDimens.paddingXsmall),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    imageSection(fragranceState)
                }

                Spacer(modifier = Modifier.weight(0.15f))
                // The full-width modifier is created here and the home wrapper forwards it to
                // FragranceBayControlButtons.
                bayControlButtons(fragranceState, Modifier.fillMaxWidth())
            }
        }

        // Declared after the content box, so it draws on top and receives touches first where the
        // two overlap.
        Box(
            modifier = Modifier
                .fillMaxSize(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(PuraTheme.globalDimens.paddingNormal),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Placed at the top-start of the padded column, over the image.
                topActionButtons(fragranceState)
            }
        }
    }
}
