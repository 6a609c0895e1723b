/*
 * Draws the fragrance setup screen for a wall diffuser as one ConstraintLayout. Bay images, vials,
 * caps and the front cover are stacked against guidelines picked for the flow's diffuser image
 * type, with heading texts and buttons below them. State comes from two places: the caller's
 * fragranceSetupMainScreenUIData supplies zoom, vial and cap offsets, visibility and callbacks,
 * while the view model's uiState supplies per-bay fragrance flags and vial URLs. Button taps
 * either call screen-data callbacks or send FragranceSetupScreenUIEvent values to the view model.
 * The private helpers choose the title, description and secondary button from the device type and
 * bay flags.
 */
@file:JvmName("FragranceSetupWallScreenKt")

package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.wall

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideIn
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.zIndex
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ChangeFragranceVialsTapped
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.ScreenEvents.FragranceSetupScreenEvent
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.PermissionType
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.base.utility.EMPTY
import com.daldevio.designsystem.components.DiffuserBayOverlayImage
import com.daldevio.designsystem.components.DiffuserFrontCoverImage
import com.daldevio.designsystem.components.DiffuserFragranceBayImage
import com.daldevio.designsystem.components.DiffuserFragranceBayShadeImage
import com.daldevio.designsystem.components.FilledButton
import com.daldevio.designsystem.components.FragrancesCapContainer
import com.daldevio.designsystem.components.FragrancesContainer
import com.daldevio.designsystem.components.ScreensButtonsTemplate
import com.daldevio.designsystem.components.rememberPuraPermissionState
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ButtonDetails
import com.daldevio.designsystem.utility.FragranceContainerDetails
import com.daldevio.designsystem.utility.FragrancesCapContainerDetails
import com.daldevio.designsystem.utility.PrimaryButtonDetails
import com.daldevio.designsystem.utility.getFragranceSetupGuidelinesDetails
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.diffuserImageType
import com.daldevio.homeonboarding.homesetup.hasBackNavigation
import com.daldevio.homeonboarding.homesetup.toAnalyticsAppFlow
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupScreenUIEvent
import com.daldevio.base.R
import unnamed.FragranceSetupMainScreenUIData
import unnamed.FragranceSetupPrimaryButtonDetails
import unnamed.FragranceSetupUiState
import unnamed.SkipBayConfirmationDialog

/**
 * Renders the screen. continueToNextScreenTriggered hides the cover and buttons and blocks close,
 * and isZoomedOut in the screen data drives the zoom animation and hides the texts.
 */
@Composable
fun FragranceSetupWallScreen(
    fragranceSetupMainScreenUIData: FragranceSetupMainScreenUIData,
    onIdontSeeMyFragrancesClicked: () -> Unit,
    continueToNextScreenTriggered: Boolean,
    setupFlow: HomeSetupFlow,
    viewModel: FragranceSetupMainWallViewModel
) {
    // Built from the LocalHomeSetupFlow composition local rather than the setupFlow parameter, and
    // used only when the change-vial secondary button logs its tap.
    val analyticsScreen = FragranceSetupScreenEvent(
        LocalHomeSetupFlow.current.toAnalyticsAppFlow(),
        DiffuserSetupVersion.HomeDiffuserSetup.V4OnboardingV1
    )
    // Collection pauses while the lifecycle is below STARTED, so uiState keeps its last value
    // until collection resumes.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // derivedStateOf re-reads uiState on each change but notifies readers only when this URL
    // itself changes. A missing bay entry or a missing fragrance gives null.
    val firstBayVialUrl by remember {
        derivedStateOf { uiState.bays[DiffuserBayType.FIRST_BAY]?.fragrance?.vialUrl }
    }
    val secondBayVialUrl by remember {
        derivedStateOf { uiState.bays[DiffuserBayType.SECOND_BAY]?.fragrance?.vialUrl }
    }

    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        // Seven references are created here. The vial and cap containers are not among them; they
        // place themselves from the guideline percentages passed to them below.
        val (topBarRef, coverRef, bayImageRef, overlayRef, shadeRef, textsRef, buttonsRef) = createRefs()
        // Each guideline is a fraction of the layout height, so the same percentages set the
        // positions on any screen size.
        val guidelinesDetails = getFragranceSetupGuidelinesDetails(setupFlow.diffuserImageType())
        val headingTop = createGuidelineFromTop(guidelinesDetails.fragranceSetupHeadingTextTopGuideLinePercentage)
        val shadeTop = createGuidelineFromTop(guidelinesDetails.fragranceBayShadeImageTopGuideLinePercentage)
        val coverBottom = createGuidelineFromTop(guidelinesDetails.diffuserCoverBottomGuideLinePercentage)
        val bayImageTop = createGuidelineFromTop(guidelinesDetails.diffuserFragranceBayImageTopGuideLinePercentage)
        val bayImageBottom = createGuidelineFromTop(guidelinesDetails.diffuserFragranceBayImageBottomGuideLinePercentage)

        // The bay images shrink once the main screen data switches to the zoomed-out state
        val bayScale by animateFloatAsState(
            targetValue = if (!fragranceSetupMainScreenUIData.isZoomedOut) 1.25f else 0.7f,
            animationSpec = tween(durationMillis = 700),
            label = ""
        )

        // Shares its guidelines and bayScale with the overlay below, so the two stay aligned while
        // scaling between 1.25 and 0.7 over 700 ms.
        DiffuserFragranceBayImage(
            Modifier
                .constrainAs(bayImageRef) {
                    top.linkTo(bayImageTop)
                    bottom.linkTo(bayImageBottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .scale(bayScale),
            setupFlow.diffuserImageType()
        )

        // Anchored only at its top and never scaled, so it keeps its size and position when the
        // bays zoom out.
        DiffuserFragranceBayShadeImage(
            Modifier.constrainAs(shadeRef) {
                top.linkTo(shadeTop)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            }
        )

        // Hidden when zoomed out. With no exit given, AnimatedVisibility's default exit applies.
        // On enter, the content slides up from a full own height below its final place over 1500
        // ms.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isZoomedOut,
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .constrainAs(textsRef) {
                    // The text block ends at the top of buttonsRef, and the buttons start at
                    // textsRef.bottom, so the two split the space between headingTop and the
                    // bottom of the layout.
                    top.linkTo(headingTop)
                    bottom.linkTo(buttonsRef.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = dimensionResource(R.dimen.padding_normal_horizontal)),
            enter = slideIn(tween(durationMillis = 1500, easing = LinearOutSlowInEasing)) { fullSize ->
                IntOffset(0, fullSize.height)
            }
        ) {
            Column {
                // When both bays hold a fragrance, getTitleText returns String.EMPTY, so this Text
                // shows nothing but is still composed.
                Text(text = getTitleText(setupFlow.deviceType, uiState))
                Text(text = geDescriptionText(setupFlow.deviceType, uiState))
            }
        }

        // Children are drawn in composition order, so the vials are drawn over the bay image, the
        // overlay over the vials, the caps over the overlay, and the cover last of all.
        FragrancesContainer(
            guidelinesDetails.fragrancesContainerGuidelinesDetailsPercentage,
            FragranceContainerDetails(
                firstBayVialUrl,
                fragranceSetupMainScreenUIData.firstVialYOffset,
                fragranceSetupMainScreenUIData.isFirstVialVisible
            ),
            FragranceContainerDetails(
                secondBayVialUrl,
                fragranceSetupMainScreenUIData.secondVialYOffset,
                fragranceSetupMainScreenUIData.isSecondVialVisible
            )
        )

        // Drawn after the vials so the bay's front edge covers their lower part, and scaled with
        // bayScale to match the bay image.
        DiffuserBayOverlayImage(
            Modifier
                .constrainAs(overlayRef) {
                    top.linkTo(bayImageTop)
                    bottom.linkTo(bayImageBottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .scale(bayScale),
            setupFlow.diffuserImageType()
        )

        FragrancesCapContainer(
            guidelinesDetails.fragrancesCapContainerGuidelinesDetailsPercentage,
            FragrancesCapContainerDetails(
                fragranceSetupMainScreenUIData.firstCapYOffset,
                fragranceSetupMainScreenUIData.isFirstCapVisible
            ),
            FragrancesCapContainerDetails(
                fragranceSetupMainScreenUIData.secondCapYOffset,
                fragranceSetupMainScreenUIData.isSecondCapVisible
            )
        )

        // The cover shows only while not zoomed out and before continue is triggered.
        // ExitTransition.None removes it at once. On enter it scales from 0.7 over 500 ms while
        // sliding up from one height below over 600 ms.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isZoomedOut && !continueToNextScreenTriggered,
            modifier = Modifier
                .constrainAs(coverRef) {
                    bottom.linkTo(coverBottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .zIndex(0f)
                .scale(1.26f)
                .padding(bottom = dimensionResource(R.dimen.padding_small_plus)),
            enter = scaleIn(tween(durationMillis = 500, easing = LinearOutSlowInEasing), initialScale = 0.7f) +
                slideIn(tween(durationMillis = 600, easing = LinearOutSlowInEasing)) { fullSize ->
                    IntOffset(0, fullSize.height)
                },
            exit = ExitTransition.None
        ) {
            DiffuserFrontCoverImage(Modifier, setupFlow.diffuserImageType())
        }

        // Passes null instead of a callback when the flow has no back navigation.
        val backAction: (() -> Unit)? = if (setupFlow.hasBackNavigation()) {
            { fragranceSetupMainScreenUIData.onBackClicked() }
        } else {
            null
        }
        TopNavigationBar(
            Modifier
                .constrainAs(topBarRef) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(horizontal = PuraTheme.globalDimens.paddingXsmall)
                .padding(top = PuraTheme.globalDimens.paddingSmall),
            backAction,
            {
                // Once continue is triggered, taps on close are ignored, so onCloseClicked cannot
                // run during the exit.
                if (!continueToNextScreenTriggered) {
                    fragranceSetupMainScreenUIData.onCloseClicked()
                }
            }
        )

        // After continue is triggered, no buttons are composed, and the camera permission state is
        // not remembered.
        if (!continueToNextScreenTriggered) {
            val cameraPermissionState = rememberPuraPermissionState(PermissionType.CAMERA)
            // The single scan button replaces the primary and secondary template, but only on
            // PURA_3 while no bay is set yet.
            if (!(uiState.hasFirstBayFragrance || uiState.hasSecondBayFragrance) && setupFlow.deviceType == DiffuserModel.PURA_3) {
                // Only vertical constraints are set, so the column's horizontal placement is left
                // to ConstraintLayout's defaults.
                Column(
                    modifier = Modifier
                        .constrainAs(buttonsRef) {
                            top.linkTo(textsRef.bottom)
                            bottom.linkTo(parent.bottom)
                        }
                        .padding(
                            top = PuraTheme.globalDimens.padding32,
                            bottom = PuraTheme.globalDimens.padding40
                        )
                ) {
                    // Sends the same event as the template's onScanNextFragrance, so both scan
                    // entry points go through one view-model path.
                    FilledButton({ viewModel.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnKnownScanFragranceVialClicked) }) {
                        Text(text = stringResource(R.string.scan_fragrance_vials))
                    }
                }
            } else {
                // The primary tap comes from the screen data, while skipping the bay and scanning the next vial are
                // routed to the view model as events.
                val primaryButtonDetails = FragranceSetupPrimaryButtonDetails(
                    setupFlow.deviceType,
                    uiState,
                    onContinue = fragranceSetupMainScreenUIData.onPrimaryButtonClicked,
                    onSkipBay = { viewModel.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnShowSkipBayConfirmationDialog) },
                    onScanNextFragrance = { viewModel.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnKnownScanFragranceVialClicked) }
                )
                // The secondary details may be null, as when both bays are detected and no
                // replacement education applies.
                ScreensButtonsTemplate(
                    Modifier.constrainAs(buttonsRef) {
                        top.linkTo(textsRef.bottom)
                        bottom.linkTo(parent.bottom)
                    },
                    PrimaryButtonDetails(buttonDetails = primaryButtonDetails),
                    getSecondaryButtonDetails(
                        uiState,
                        setupFlow,
                        viewModel,
                        analyticsScreen,
                        onIdontSeeMyFragrancesClicked,
                        { viewModel.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnShowSkipBayConfirmationDialog) },
                        fragranceSetupMainScreenUIData.onWhenToReplaceFragrancesClicked
                    )
                )
            }
        }
    }

    // The skip-bay question the view model opens (Continue with one vial); its done goes on as Continue does.
    val openSkipBayConfirmationDialog by viewModel.openSkipBayConfirmationDialogState.collectAsStateWithLifecycle()
    // Composed outside the ConstraintLayout, so it does not take part in the constraints. On
    // confirm, the dismiss event is sent first, then onPrimaryButtonClicked. A plain dismiss only
    // sends the event.
    if (openSkipBayConfirmationDialog) {
        val dismiss = { viewModel.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnDismissSkipBayConfirmationDialog) }
        SkipBayConfirmationDialog(setupFlow.deviceType, uiState.hasFirstBayFragrance, { dismiss(); fragranceSetupMainScreenUIData.onPrimaryButtonClicked() }, dismiss)
    }
}

/**
 * The text depends only on whether both bays hold a fragrance. For example, on PURA_3 with just
 * the first bay set, the plain v3 description is shown. Once both are set, the both-vials-scanned
 * wall text is shown.
 */
@Composable
private fun geDescriptionText(deviceType: DiffuserModel, uiState: FragranceSetupUiState): String =
    when (deviceType) {
        DiffuserModel.PURA_3 ->
            if (uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance) {
                stringResource(R.string.fragrance_setup_description_both_vials_scanned_wall_v3)
            } else {
                stringResource(R.string.fragrance_setup_description_v3)
            }

        else ->
            if (uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance) {
                stringResource(R.string.fragrance_setup_description_both_vials_inserted)
            } else {
                stringResource(R.string.fragrance_setup_description_initial)
            }
    }

/**
 * Branches are checked in order. PURA_3 with exactly one bay set gets skip bay 2. Next, if both
 * bays are detected, the result is when-to-replace when education is available, both bays are set
 * and the remote flag is on, and null otherwise. Next, both bays set but not both detected gives
 * change vial. Anything else gives the don't-see-fragrance button.
 */
@Composable
private fun getSecondaryButtonDetails(
    uiState: FragranceSetupUiState,
    setupFlow: HomeSetupFlow,
    viewModel: FragranceSetupMainWallViewModel,
    analyticsScreen: FragranceSetupScreenEvent,
    onIdontSeeMyFragrancesClicked: () -> Unit,
    onSkipBayTwoClicked: () -> Unit,
    onWhenToReplaceFragrancesClicked: (() -> Unit)?
): ButtonDetails? {
    // Order matters. For PURA_3 before both bays are set, "skip bay 2" wins as soon as either
    // vial is inserted.
    return if (setupFlow.deviceType == DiffuserModel.PURA_3 && !(uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance) &&
        (uiState.hasFirstBayFragrance || uiState.hasSecondBayFragrance)
    ) {
        // The same label is used whichever bay is set. For example, on PURA_3 with only the second
        // bay set, this branch is still taken.
        ButtonDetails(stringResource(R.string.skip_bay_2), { onSkipBayTwoClicked() })
    } else if (uiState.isFirstBayFragranceDetected && uiState.isSecondBayFragranceDetected) {
        // All three conditions and the remote flag must hold. If any one fails, there is no
        // secondary button, even though both bays are detected.
        if (uiState.isReplacementEducationAvailable && uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance &&
            FeatureFlags.Remote.isFragranceReplacementEducationSheetOnboardingEnabled()
        ) {
            // If onWhenToReplaceFragrancesClicked is null, the button still shows but a tap does
            // nothing.
            ButtonDetails(
                stringResource(R.string.when_to_replace_fragrances),
                { onWhenToReplaceFragrancesClicked?.invoke() }
            )
        } else {
            null
        }
    } else if (uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance) {
        // The plural resource is read with quantity 1, so the singular form is used even though
        // both vials are set.
        ButtonDetails(
            pluralStringResource(R.plurals.change_fragrance_vial, 1),
            {
                // The analytics event is logged before OnRemoveAllVials is sent, so the tap is
                // recorded whatever the view model does next.
                viewModel.logEvent(ChangeFragranceVialsTapped(analyticsScreen))
                viewModel.setFragranceSetupScreenUIEvent(FragranceSetupScreenUIEvent.OnRemoveAllVials())
            }
        )
    } else {
        // The caller's callback is passed straight through, so this tap never reaches the view
        // model here.
        ButtonDetails(
            stringResource(R.string.fragrance_setup_dont_see_fragrance_button),
            onIdontSeeMyFragrancesClicked
        )
    }
}

/**
 * Returns String.EMPTY once both bays hold a fragrance, whatever the device. Otherwise the v3
 * title is used for PURA_3 and the initial title for every other model.
 */
@Composable
private fun getTitleText(deviceType: DiffuserModel, uiState: FragranceSetupUiState): String =
    when (deviceType) {
        DiffuserModel.PURA_3 ->
            if (uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance) {
                String.EMPTY
            } else {
                stringResource(R.string.fragrance_setup_title_v3)
            }

        else ->
            if (uiState.hasFirstBayFragrance && uiState.hasSecondBayFragrance) {
                String.EMPTY
            } else {
                stringResource(R.string.fragrance_setup_title_initial)
            }
    }
