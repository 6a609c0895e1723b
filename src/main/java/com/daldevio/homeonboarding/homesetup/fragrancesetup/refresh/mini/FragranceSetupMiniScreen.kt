/*
 * Draws the Mini diffuser's fragrance setup step as one ConstraintLayout whose pieces are placed
 * against device-specific percentage guidelines for PURA_MINI. Two inputs drive it: the caller's
 * fragranceSetupMainScreenUIData supplies zoom state, vial and cap offsets and visibility, and
 * most callbacks, while the view model's uiState supplies per-bay fragrance state that picks
 * texts, the vial image and which secondary button appears. One animated scale value is shared by
 * the bay image and its overlay so both shrink together when zoomed out. Once
 * continueToNextScreenTriggered is true, the close action is ignored and the button area is no
 * longer composed.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.mini

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.ChangeFragranceVialsTapped
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.FragranceSetupScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EMPTY
import com.daldevio.designsystem.components.DiffuserFragranceBayImage
import com.daldevio.designsystem.components.DiffuserFragranceBayShadeImage
import com.daldevio.designsystem.components.DiffuserBayOverlayImage
import com.daldevio.designsystem.components.FragrancesCapContainer
import com.daldevio.designsystem.components.FragrancesContainer
import com.daldevio.designsystem.components.ScreensButtonsTemplate
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.DeviceType
import com.daldevio.designsystem.utility.FragranceContainerDetails
import com.daldevio.designsystem.utility.FragrancesCapContainerDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.getFragranceSetupGuidelinesDetails
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.hasBackNavigation
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent

import com.daldevio.base.R
import unnamed.FragranceSetupInfoTemplate
import unnamed.FragranceSetupMainScreenUIData
import unnamed.FragranceSetupPrimaryButtonDetails

/**
 * Button taps flow back either through the caller's lambdas or as FragranceSetupScreenUIEvent
 * values sent to viewModel.setFragranceSetupScreenUIEvent.
 */
@Composable
fun FragranceSetupMiniScreen(
    fragranceSetupMainScreenUIData: FragranceSetupMainScreenUIData,
    continueToNextScreenTriggered: Boolean,
    onIdontSeeMyFragrancesClicked: () -> Unit,
    viewModel: FragranceSetupMainWallViewModel
) {
    // The setup flow serves two purposes: it feeds the analytics app flow, and it decides whether
    // a back action is offered.
    val setupFlow = LocalHomeSetupFlow.current
    // Rebuilt on each recomposition; it is used only as the payload of ChangeFragranceVialsTapped.
    val event = FragranceSetupScreenEvent(
        setupFlow.toAnalyticsAppFlow(),
        DiffuserSetupVersion.HomeDiffuserSetup.MiniOnboarding
    )

    // Collection pauses while the lifecycle is below STARTED, so uiState keeps its last value
    // while the screen is in the background.
    val uiState by viewModel.uiState
        .collectAsStateWithLifecycle()

    // remember has no keys, but derivedStateOf reads the delegated uiState, so it recomputes when
    // uiState changes and notifies readers only when the URL itself changes. It is null if the
    // first bay is missing or has no fragrance.
    val firstBayVialUrl by remember {
            derivedStateOf {
                uiState.bays[DiffuserBayType.FIRST_BAY]?.fragrance?.vialUrl
            }
        }

    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        // Ref names do not match their targets: fragranceWallGuideline constrains the button
        // template, and guidelineFrom2ndLeftSide constrains the scrolling text area.
        val (skipNotNowGuideline, diffuserFragranceBayImageGuideline, guidelineFrom2ndRightSide, diffuserFragranceBayShadeImageGuideline, guidelineFrom2ndLeftSide,
            fragranceWallGuideline) = createRefs()
        val fragranceSetupGuidelinesDetails = getFragranceSetupGuidelinesDetails(DeviceType.PURA_MINI)
        // Start and end guidelines are fractions of the parent width measured from each side.
        val startGuideline = createGuidelineFromStart(fragranceSetupGuidelinesDetails.startGuideLinePercentage)
        val endGuideline = createGuidelineFromEnd(fragranceSetupGuidelinesDetails.endGuideLinePercentage)
        // These top guidelines are fractions of the parent height, so the heading, shade and bay
        // positions scale with the screen rather than being fixed dp.
        val headingTextGuideline =
            createGuidelineFromTop(fragranceSetupGuidelinesDetails.fragranceSetupHeadingTextTopGuideLinePercentage)
        val diffuserFragranceBayShadeTopGuideline =
            createGuidelineFromTop(fragranceSetupGuidelinesDetails.fragranceBayShadeImageTopGuideLinePercentage)
        val diffuserFragranceBayTopGuideline =
            createGuidelineFromTop(fragranceSetupGuidelinesDetails.diffuserFragranceBayImageTopGuideLinePercentage)
        val diffuserFragranceBayBottomGuideline =
            createGuidelineFromTop(fragranceSetupGuidelinesDetails.diffuserFragranceBayImageBottomGuideLinePercentage)

        // For example, when isZoomedOut becomes true the value animates from 1.0 to 0.55 over 700
        // ms, and it returns to 1.0 when the flag clears.
        val scale by animateFloatAsState(
            targetValue = if (!fragranceSetupMainScreenUIData.isZoomedOut) {
                1.0f
            } else {
                0.55f
            },
            label = "",
            animationSpec = tween(durationMillis = 700)
        )

        // The bay image is sized between the two bay guidelines. scale is applied after
        // constrainAs, so it shrinks only the drawing, and the laid-out bounds and neighbouring
        // constraints stay the same.
        DiffuserFragranceBayImage(
            Modifier.constrainAs(diffuserFragranceBayImageGuideline) {
                top.linkTo(diffuserFragranceBayTopGuideline)
                bottom.linkTo(diffuserFragranceBayBottomGuideline)
                start.linkTo(endGuideline)
                end.linkTo(startGuideline)
                height = Dimension.fillToConstraints
                width = Dimension.fillToConstraints
            }
                .scale(scale),
            DeviceType.PURA_MINI
        )
        // The shade spans the full width with wrapped height and is not scaled, so it stays put
        // while the bay zooms.
        DiffuserFragranceBayShadeImage(
            Modifier.constrainAs(diffuserFragranceBayShadeImageGuideline) {
                top.linkTo(diffuserFragranceBayShadeTopGuideline)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.wrapContent
            }
        )

        // If the flow has no back navigation, null is passed so that no back action is given.
        // onBackClicked is itself nullable and is safe-called.
        TopNavigationBar(
            Modifier
                .constrainAs(skipNotNowGuideline) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = PuraTheme.globalDimens.paddingXsmall)
                .padding(top = PuraTheme.globalDimens.paddingSmall),
            if (setupFlow.hasBackNavigation()) {
                { fragranceSetupMainScreenUIData.onBackClicked?.invoke() }
            } else {
                null
            },
            {
                // Close is ignored after continuing has been triggered, so the screen cannot be
                // dismissed mid-transition.
                if (!continueToNextScreenTriggered) fragranceSetupMainScreenUIData.onCloseClicked
                    .invoke()
            }
        )

        // The text area runs from the heading guideline down to the top of the button template and
        // fills that space. It scrolls vertically when the text is taller than the space.
        val scrollModifier = Modifier.verticalScroll(rememberScrollState())
            .constrainAs(guidelineFrom2ndLeftSide) {
            top.linkTo(headingTextGuideline)
            bottom.linkTo(fragranceWallGuideline.top)
            start.linkTo(parent.start)
            end.linkTo(parent.end)
            width = Dimension.fillToConstraints
            height = Dimension.fillToConstraints
        }
            .padding(horizontal = dimensionResource(R.dimen.padding_normal_horizontal))
        // The text is removed while zoomed out. On entry it slides up from 350 px below its final
        // position over 1500 ms, and exit uses AnimatedVisibility's default exit.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isZoomedOut,
            modifier = scrollModifier,
            enter = slideIn(
                tween(
                    durationMillis = 1500,
                    easing = LinearOutSlowInEasing
                )
            ) {
                IntOffset(0, 350)
            }
        ) {
            // Once the first bay has a fragrance, the title is empty and the description switches
            // to the inserted-vial text, centred. Before that, the initial title and description
            // are left-aligned.
            FragranceSetupInfoTemplate(
                title = if (uiState.hasFirstBayFragrance) {
                    String.EMPTY
                } else {
                    stringResource(id = R.string.fragrance_setup_title_initial_mini)
                },
                description = if (uiState.hasFirstBayFragrance) {
                    stringResource(R.string.fragrance_setup_description_both_vials_inserted_mini)
                } else {
                    stringResource(id = R.string.fragrance_setup_description_initial_mini)
                },
                headingTextAlign = TextAlign.Left,
                textAlign = if (uiState.hasFirstBayFragrance) {
                    TextAlign.Center
                } else {
                    TextAlign.Left
                },
            )
        }

        // Not placed with constrainAs; its position comes from the device's container percentages.
        // A null vial URL is passed through as is.
        FragrancesContainer(
            fragranceSetupGuidelinesDetails.fragrancesContainerGuidelinesDetailsPercentage,
            FragranceContainerDetails(
                firstBayVialUrl,
                fragranceSetupMainScreenUIData.firstVialYOffset,
                fragranceSetupMainScreenUIData.isFirstVialVisible
            )
        )

        // Same constraints and scale as the bay image, so the overlay lines up with it at every
        // zoom level. Because it is composed after the vials, it draws on top of them.
        DiffuserBayOverlayImage(
            Modifier.constrainAs(guidelineFrom2ndRightSide) {
                top.linkTo(diffuserFragranceBayTopGuideline)
                bottom.linkTo(diffuserFragranceBayBottomGuideline)
                start.linkTo(endGuideline)
                end.linkTo(startGuideline)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            }
                .scale(scale),
            DeviceType.PURA_MINI
        )

        // Composed after the overlay, so the caps draw above both the vials and the overlay.
        FragrancesCapContainer(
            fragranceSetupGuidelinesDetails.fragrancesCapContainerGuidelinesDetailsPercentage,
            FragrancesCapContainerDetails(
                fragranceSetupMainScreenUIData.firstCapYOffset,
                fragranceSetupMainScreenUIData.isFirstCapVisible
            )
        )

        // When this is false, the template is not composed at all, and the text area's bottom
        // constraint then targets a ref with no composable.
        if (!continueToNextScreenTriggered) {
            ScreensButtonsTemplate(
                Modifier.constrainAs(fragranceWallGuideline) {
                    // A bias of 1.0 pushes the buttons to the bottom of the space between the text
                    // area and the parent bottom.
                    linkTo(top = guidelineFrom2ndLeftSide.bottom, bottom = parent.bottom, bias = 1.0f)
                    linkTo(start = parent.start, end = parent.end)
                    width = Dimension.fillToConstraints
                },
                PrimaryButtonDetails(
                    buttonDetails = FragranceSetupPrimaryButtonDetails(
                        DiffuserModel.PURA_MINI,
                        uiState,
                        onContinue = fragranceSetupMainScreenUIData.onPrimaryButtonClicked,
                        onSkipBay = {
                            viewModel.setFragranceSetupScreenUIEvent(
                                FragranceSetupScreenUIEvent.OnShowSkipBayConfirmationDialog)
                        },
                        onScanNextFragrance = {
                            viewModel.setFragranceSetupScreenUIEvent(
                                FragranceSetupScreenUIEvent.OnKnownScanFragranceVialClicked
                            )
                        },
                    ),
                ),
                if (uiState.isFirstBayFragranceDetected) {
                    // Both conditions must hold. If either is false, null is passed, and the
                    // template receives no secondary button.
                    if (uiState.isReplacementEducationAvailable &&
                        FeatureFlags.Remote.isFragranceReplacementEducationSheetOnboardingEnabled()) {
                        ButtonDetails(
                            stringResource(id = R.string.when_to_replace_fragrance_singular),
                            {
                                fragranceSetupMainScreenUIData.onWhenToReplaceFragrancesClicked?.invoke()
                            }
                        )
                    } else {
                        null
                    }
                } else {
                    if (uiState.hasFirstBayFragrance) {
                        // The plural quantity is fixed at 1 because the Mini has a single bay.
                        ButtonDetails(
                            pluralStringResource(
                                R.plurals.change_fragrance_vial, 1
                            ),
                            {
                                // The tap is logged before vial removal is requested, so the
                                // analytics event is recorded even if the removal changes the UI
                                // state.
                                viewModel.logEvent(ChangeFragranceVialsTapped(event))
                                viewModel.setFragranceSetupScreenUIEvent(
                                    FragranceSetupScreenUIEvent.OnRemoveAllVials()
                                )
                            }
                        )
                    } else {
                        // The caller's lambda is passed directly, and no analytics event is logged
                        // here.
                        ButtonDetails(
                            stringResource(R.string.fragrance_setup_dont_see_fragrance_button),
                            onIdontSeeMyFragrancesClicked
                        )
                    }
                }
            )
        }
    }
}
