/*
 * Builds the fragrance setup wall inside a ConstraintLayoutScope supplied by the caller, then
 * hands the resulting constraints back through shared state. Content resets the scope, creates
 * references and top-based guidelines from percentages chosen by the flow's swap-image type, and
 * declares the bay images, fragrance containers, heading, cover image, top bar and bottom buttons.
 * The isZoomedOut flag drives the bay scale and the heading and cover visibility, and
 * continueToNextScreenTriggered hides the cover and bottom area and ignores close clicks. After
 * composition a SideEffect snapshots the scope's constraints: the first snapshot fills both start
 * and end, and later ones go to the channel.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideIn
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.ConstraintSet
import androidx.constraintlayout.compose.RawConstraintSet

import com.daldevio.base.analytics.ScreenEvents.FragranceSetupScreenEvent
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.DiffuserBayOverlayImage
import com.daldevio.designsystem.components.DiffuserFragranceBayImage
import com.daldevio.designsystem.components.DiffuserFragranceBayShadeImage
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.FragrancesCapContainer
import com.daldevio.designsystem.components.FragrancesContainer
import com.daldevio.designsystem.components.ScreensButtonsTemplate
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.FragranceContainerDetails
import com.daldevio.designsystem.utility.FragrancesCapContainerDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.getFragranceSetupGuidelinesDetails
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupFlowHelper
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel

import kotlinx.coroutines.channels.Channel

import unnamed.ButtonIconProvider
import com.daldevio.base.R.dimen as DimenRes
import unnamed.FragranceSetupMainScreenUIData
import unnamed.FragranceSetupPrimaryButtonDetailsRefresh
import unnamed.FragranceSetupUiState

// Content of the fragrance setup wall screen's ConstraintLayout.
class FragranceSetupWallConstraintContent(
    val contentTracker: MutableState<Unit>,
    val compositionSource: Ref<CompositionSource>,
    val scope: ConstraintLayoutScope,
    val channel: Channel<ConstraintSet>,
    val start: MutableState<ConstraintSet?>,
    val end: MutableState<ConstraintSet?>,
    val setupFlow: HomeSetupFlow,
    val fragranceSetupMainScreenUIData: FragranceSetupMainScreenUIData,
    val continueToNextScreenTriggered: Boolean,
    val viewModel: FragranceSetupMainWallViewModel,
    val analyticsScreen: FragranceSetupScreenEvent,
    val onIdontSeeMyFragrancesClicked: () -> Unit,
    val uiState: State<FragranceSetupUiState>,
    val firstBayVialUrl: State<String>,
    val secondBayVialUrl: State<String>,
) {
    /**
     * Must be called from inside the caller's ConstraintLayout composition, since every
     * constrainAs below writes into the shared scope, and the SideEffect reads that scope
     * afterwards.
     */
    @Composable
    fun Content() {
        // Written on every composition of Content; because the value is always Unit, the write
        // matters only to code that reads contentTracker.
        contentTracker.value = Unit
        // Only the first composition flips Unknown to Content; any other value already stored is
        // left as it is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Clears the scope before createRefs so references and constraints start fresh on each
        // recomposition instead of piling onto the previous pass.
        scope.reset()
        with(scope) {
            // Seven references are destructured here; moreDetailsTxtRef holds the cover image and
            // openFragranceAreaRef holds the heading, whatever the names suggest.
            val (topBarRef, moreDetailsTxtRef, swapImageRef, fragranceAreaImagesRef, openFragranceImagesRef, openFragranceAreaRef, bottomBarRef) = createRefs()
            // The swap-image flow type selects the whole set of guideline percentages, so changing
            // the flow moves every guideline below together.
            val guidelinesDetails = getFragranceSetupGuidelinesDetails(HomeSetupFlowHelper.swapImagesFlowType(setupFlow))
            // Each guideline sits at a fraction of the parent height from the top; for example, a
            // percentage of 0.2 places it 20% down.
            val headingTextTopGuideline = createGuidelineFromTop(guidelinesDetails.fragranceSetupHeadingTextTopGuideLinePercentage)
            val bayShadeImageTopGuideline = createGuidelineFromTop(guidelinesDetails.fragranceBayShadeImageTopGuideLinePercentage)
            val diffuserCoverBottomGuideline = createGuidelineFromTop(guidelinesDetails.diffuserCoverBottomGuideLinePercentage)
            val bayImageTopGuideline = createGuidelineFromTop(guidelinesDetails.diffuserFragranceBayImageTopGuideLinePercentage)
            val bayImageBottomGuideline = createGuidelineFromTop(guidelinesDetails.diffuserFragranceBayImageBottomGuideLinePercentage)
            // Animates to 1.25 when not zoomed out and 0.7 when zoomed out, over 700 ms; both bay
            // images share this value so they stay aligned while scaling.
            val bayImageScale by animateFloatAsState(
                targetValue = if (!fragranceSetupMainScreenUIData.isZoomedOut) 1.25f else 0.7f,
                animationSpec = tween(700),
                label = "",
            )
            // Bounded by the same pair of bay guidelines as the overlay image further down, so the
            // two images occupy one box.
            DiffuserFragranceBayImage(
                Modifier.constrainAs(swapImageRef) {
                    top.linkTo(bayImageTopGuideline)
                    bottom.linkTo(bayImageBottomGuideline)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }.scale(bayImageScale),
                HomeSetupFlowHelper.swapImagesFlowType(setupFlow),
            )
            // Only the top of this image is pinned; its height comes from its own content.
            DiffuserFragranceBayShadeImage(
                Modifier.constrainAs(openFragranceImagesRef) {
                    top.linkTo(bayShadeImageTopGuideline)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
            )
            // The heading area runs from its guideline down to the bottom bar's top; the bottom
            // bar's top in turn links to this area's bottom, chaining the two vertically.
            val headingModifier = Modifier
                .verticalScroll(rememberScrollState())
                .constrainAs(openFragranceAreaRef) {
                    top.linkTo(headingTextTopGuideline)
                    bottom.linkTo(bottomBarRef.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = dimensionResource(DimenRes.padding_normal_horizontal))
            // Slides in from one full height above its final position over 1500 ms; with no exit
            // given, AnimatedVisibility's default exit applies.
            AnimatedVisibility(
                visible = !fragranceSetupMainScreenUIData.isZoomedOut,
                modifier = headingModifier,
                enter = slideIn(
                    animationSpec = tween(durationMillis = 1500, easing = LinearOutSlowInEasing),
                    initialOffset = { IntOffset(0, -it.height) },
                ),
            ) {
                FragranceSetupWallHeading(setupFlow, uiState.value)
            }
            // Takes the scope itself and a set of guideline percentages instead of a modifier, and
            // receives the vial URLs from the current values of their State objects.
            FragrancesContainer(
                scope,
                guidelinesDetails.fragrancesContainerGuidelinesDetailsPercentage,
                FragranceContainerDetails(
                    firstBayVialUrl.value,
                    fragranceSetupMainScreenUIData.firstBayName,
                    fragranceSetupMainScreenUIData.firstBayDetails,
                ),
                FragranceContainerDetails(
                    secondBayVialUrl.value,
                    fragranceSetupMainScreenUIData.secondBayName,
                    fragranceSetupMainScreenUIData.secondBayDetails,
                ),
            )
            // Composed after the fragrance containers, so it draws above them within this layout
            // while sharing the bay box and scale of the swap image.
            DiffuserBayOverlayImage(
                Modifier.constrainAs(fragranceAreaImagesRef) {
                    top.linkTo(bayImageTopGuideline)
                    bottom.linkTo(bayImageBottomGuideline)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }.scale(bayImageScale),
                HomeSetupFlowHelper.swapImagesFlowType(setupFlow),
            )
            // Receives the scope and cap guideline percentages in the same way as
            // FragrancesContainer, with the names and details of the first and second caps.
            FragrancesCapContainer(
                scope,
                guidelinesDetails.fragrancesCapContainerGuidelinesDetailsPercentage,
                FragrancesCapContainerDetails(
                    fragranceSetupMainScreenUIData.firstBayCapName,
                    fragranceSetupMainScreenUIData.firstBayCapDetails,
                ),
                FragrancesCapContainerDetails(
                    fragranceSetupMainScreenUIData.secondBayCapName,
                    fragranceSetupMainScreenUIData.secondBayCapDetails,
                ),
            )
            // Hidden while zoomed out or once continuing has been triggered; the scale of 1.26 is
            // applied after layout, so it enlarges the drawing without changing the constrained
            // bounds.
            AnimatedVisibility(
                visible = !fragranceSetupMainScreenUIData.isZoomedOut && !continueToNextScreenTriggered,
                modifier = Modifier
                    .constrainAs(moreDetailsTxtRef) {
                        // Only the bottom is pinned, to the cover guideline; the small bottom
                        // padding lifts the content slightly above it.
                        bottom.linkTo(diffuserCoverBottomGuideline)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    .zIndex(0.0f)
                    .scale(1.26f)
                    .padding(bottom = dimensionResource(DimenRes.padding_small_plus)),
                enter = scaleIn(
                    animationSpec = tween(durationMillis = 500, easing = LinearOutSlowInEasing),
                    initialScale = 0.7f,
                ) + slideIn(
                    animationSpec = tween(durationMillis = 600, easing = LinearOutSlowInEasing),
                    initialOffset = { IntOffset(0, it.height) },
                ),
                exit = ExitTransition.None,
            ) {
                FragranceSetupWallCoverImage(setupFlow)
            }
            val topBarModifier = Modifier
                .constrainAs(topBarRef) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = PuraTheme.globalDimens.paddingXsmall)
                .padding(top = PuraTheme.globalDimens.paddingSmall)
            // The back handler is passed only when the flow allows going back; otherwise null is
            // passed in its place.
            TopNavigationBar(
                topBarModifier,
                if (HomeSetupFlowHelper.canNavigateBack(setupFlow)) {
                    { fragranceSetupMainScreenUIData.onBackClick() }
                } else {
                    null
                },
                {
                    // Close clicks are dropped once continuing has been triggered, so onCloseClick
                    // cannot run during the transition away.
                    if (!continueToNextScreenTriggered) {
                        fragranceSetupMainScreenUIData.onCloseClick()
                    }
                },
            )
            // Once continuing has been triggered, no bottom bar is composed, so bottomBarRef
            // receives no constraints from this pass.
            if (!continueToNextScreenTriggered) {
                // Remembered whenever the bottom area is composed, although only the scan button
                // uses it.
                val cameraPermissionState = rememberPuraPermissionState(PermissionType.CAMERA)
                // The scan button appears only when camera scan is enabled and the device is
                // PURA_3; every other case falls through to the button template.
                if (uiState.value.isCameraScanEnabled && setupFlow.deviceType == DiffuserModel.PURA_3) {
                    Column(
                        modifier = Modifier
                            .constrainAs(bottomBarRef) {
                                top.linkTo(openFragranceAreaRef.bottom)
                                bottom.linkTo(parent.bottom)
                                start.linkTo(parent.start)
                                end.linkTo(parent.end)
                            }
                            .padding(
                                top = PuraTheme.globalDimens.padding32,
                                bottom = PuraTheme.globalDimens.padding40,
                            ),
                    ) {
                        // Passes the remembered permission state to the view model, so the
                        // permission handling happens on the view model's side.
                        FilledButton(
                            { viewModel.onScanFragrancesClicked(cameraPermissionState) },
                            content = ButtonIconProvider.scanButtonContent,
                        )
                    }
                } else {
                    val buttonsModifier = Modifier.constrainAs(bottomBarRef) {
                        top.linkTo(openFragranceAreaRef.bottom)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                    }
                    // Built from the device type and current UI state, with separate callbacks for
                    // showing the fragrances and for confirming them, alongside the screen's own
                    // primary click.
                    val primaryButtonDetails = FragranceSetupPrimaryButtonDetailsRefresh(
                        setupFlow.deviceType,
                        uiState.value,
                        fragranceSetupMainScreenUIData.onPrimaryButtonClick,
                        { viewModel.showFragrances() },
                        { viewModel.showConfirmFragrances() },
                    )
                    ScreensButtonsTemplate(
                        buttonsModifier,
                        PrimaryButtonDetails(buttonDetails = primaryButtonDetails),
                        secondaryButtonDetailsFor(
                            uiState.value,
                            setupFlow,
                            viewModel,
                            analyticsScreen,
                            onIdontSeeMyFragrancesClicked,
                            { viewModel.onSecondaryButtonClicked() },
                            fragranceSetupMainScreenUIData.secondaryButtonState,
                        ),
                    )
                }
            }
        }
        // Publishes the constraints built above to the layout.
        SideEffect {
            // Runs after each successful composition, so the scope already holds every constraint
            // declared above when the clone is taken.
            val constraintSet = RawConstraintSet(scope.containerObject.clone())
            // On the first pass start and end receive the same set, so there is nothing to animate
            // between them yet.
            if (start.value == null || end.value == null) {
                start.value = constraintSet
                end.value = constraintSet
            } else {
                // trySend does not suspend; if the channel cannot accept the set, the failure is
                // ignored and that snapshot is dropped.
                channel.trySend(constraintSet)
            }
        }
    }
}
