/*
 * Lays out the Pura Plus fragrance setup screen inside a ConstraintLayout scope. It draws the
 * diffuser bay images, an animated cover, the top bar, an animated title, the vial and cap
 * containers and a button row, all placed against percentage guidelines for DeviceType.PURA_PLUS.
 * Each pass marks the content tracker, moves the composition source from Unknown to Content, and
 * resets the scope before creating references, so constraints are rebuilt from scratch. Screen
 * data drive visibility, offsets and the scale animation, while uiState picks the secondary
 * button. After composition a SideEffect snapshots the scope's constraint container and hands it
 * to start/end or the channel.
 */
package com.daldevio.homeonboarding.homesetup.fragrancesetup.refresh.plus

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.base.analytics.ScreenEvents.FragranceSetupScreenEvent
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.DiffuserBayOverlayImage
import com.daldevio.designsystem.components.DiffuserFragranceBayImage
import com.daldevio.designsystem.components.DiffuserFragranceBayShadeImage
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
import com.daldevio.homeonboarding.homesetup.HomeSetupFlow
import com.daldevio.homeonboarding.homesetup.HomeSetupFlowHelper
import com.daldevio.homeonboarding.homesetup.fragrancesetup.common.FragranceSetupMainWallViewModel

import kotlinx.coroutines.channels.Channel

import com.daldevio.base.R.plurals as ChangeFragrancePluralResIds
import unnamed.ConstraintSetSnapshot
import com.daldevio.homeonboarding.R.string as DeviceSetupStringIds
import com.daldevio.base.R.dimen as DimenRes
import unnamed.FragranceSetupButtonDetailsFactory
import unnamed.FragranceSetupMainScreenUIData
import unnamed.FragranceSetupUiState
import com.daldevio.base.R.string as StringIds

/**
 * Called as the content of a ConstraintLayout. The caller owns scope, compositionSource and
 * contentTracker, and start, end and channel receive the constraint snapshots produced after each
 * composition.
 */
@Composable
internal fun FragranceSetupPlusScreenConstraintLayoutContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope,
    channel: Channel<ConstraintSetSnapshot>,
    start: MutableState<ConstraintSetSnapshot?>,
    end: MutableState<ConstraintSetSnapshot?>,
    fragranceSetupMainScreenUIData: FragranceSetupMainScreenUIData,
    setupFlow: HomeSetupFlow,
    viewModel: FragranceSetupMainWallViewModel,
    analyticsScreen: FragranceSetupScreenEvent,
    onIdontSeeMyFragrancesClicked: () -> Unit,
    uiState: State<FragranceSetupUiState>,
    firstBayVialUrl: State<String>,
    secondBayVialUrl: State<String>,
) {
    // Assigned on every composition so the owner of contentTracker can observe that this content
    // ran; the value carries no data.
    contentTracker.value = Unit
    // Only the Unknown to Content transition is made here; a source already set to anything else
    // is left untouched.
    with(compositionSource) {
        if (value == CompositionSource.Unknown) value = CompositionSource.Content
    }
    // Clears the references and helpers from the previous pass, so that the createRefs and
    // guideline calls below start from a clean scope instead of piling up across recompositions.
    scope.reset()
    with(scope) {
        // Seven references are destructured here; the vial and cap containers further down create
        // their own inside the same scope.
        val (topBar, diffuserCoverImage, diffuserFragranceBayImage, fragranceBayOverlayImage, fragranceBayShadeImage, textRef, syncableButton) = createRefs()
        val deviceType = DeviceType.PURA_PLUS
        // Every guideline percentage comes from the device type, so changing deviceType moves the
        // whole composition at once.
        val fragranceSetupGuidelinesDetails = getFragranceSetupGuidelinesDetails(deviceType)
        // Start and end bound the bay images horizontally. The top and bottom guidelines position
        // the heading, the shade image, the cover mask and the vertical frame shared by the bay
        // image and its overlay.
        val startGuideline = createGuidelineFromStart(fragranceSetupGuidelinesDetails.startGuideLinePercentage)
        val endGuideline = createGuidelineFromEnd(fragranceSetupGuidelinesDetails.endGuideLinePercentage)
        val firstGuideline = createGuidelineFromTop(fragranceSetupGuidelinesDetails.fragranceSetupHeadingTextTopGuideLinePercentage)
        val secondGuideline = createGuidelineFromTop(fragranceSetupGuidelinesDetails.fragranceBayShadeImageTopGuideLinePercentage)
        val maskGuideline = createGuidelineFromTop(fragranceSetupGuidelinesDetails.diffuserCoverBottomGuideLinePercentage)
        val firstGuideline2 = createGuidelineFromTop(fragranceSetupGuidelinesDetails.diffuserFragranceBayImageTopGuideLinePercentage)
        val secondGuideline2 = createGuidelineFromBottom(fragranceSetupGuidelinesDetails.diffuserFragranceBayImageBottomGuideLinePercentage)
        // Target scale is 1.2 while setup is not done and 0.7 once it is, animated over 700 ms.
        // The bay image and its overlay both pass this state through getImageScale, so they grow
        // and shrink together.
        val animateFloatAsState = animateFloatAsState(
            if (!fragranceSetupMainScreenUIData.isSetupDone()) 1.2f else 0.7f,
            tween(700),
            label = ""
        )
        // Placed first so that the shade, vials, overlay and caps composed later are laid over it.
        DiffuserFragranceBayImage(
            Modifier.constrainAs(
                diffuserFragranceBayImage,
                remember(firstGuideline2, secondGuideline2, startGuideline, endGuideline) {
                    SideAnchorsConstraint(
                        topGl = firstGuideline2,
                        bottomGl = secondGuideline2,
                        startGl = startGuideline,
                        endGl = endGuideline
                    )
                }
            ).scale(getImageScale(animateFloatAsState)),
            deviceType,
        )
        // Anchored to a single guideline, secondGuideline, unlike the bay image's four-sided
        // frame.
        DiffuserFragranceBayShadeImage(
            Modifier.constrainAs(
                fragranceBayShadeImage,
                remember(secondGuideline) {
                    StartAnchorConstraint(startGuideline = secondGuideline)
                }
            ),
            deviceType
        )
        // Shown only before setup is done. It enters by scaling up from 0.7 while sliding in from
        // the far offset. With ExitTransition.None it disappears at once when setup completes,
        // while the bay image is still animating toward 0.7.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isSetupDone(),
            modifier = Modifier.constrainAs(
                diffuserCoverImage,
                remember(maskGuideline) {
                    EndAnchorConstraint(endGuideline = maskGuideline)
                }
            ),
            enter = scaleIn(initialScale = 0.7f, animationSpec = tween(durationMillis = 500, easing = LinearOutSlowInEasing)) + slideIn(
                tween(durationMillis = 600, easing = LinearOutSlowInEasing),
                SlideOffsetFar
            ),
            exit = ExitTransition.None
        ) {
        }
        // The first callback is passed only in the Plus setup flow and is null otherwise. It is
        // remembered per screen data object, and the back action comes straight from the screen
        // data.
        TopNavigationBar(
            Modifier.constrainAs(
                topBar,
                FillParentConstraint
            ).padding(
                horizontal = PuraTheme.globalDimens.paddingXsmall,
                vertical = 0.dp
            ).padding(top = PuraTheme.globalDimens.paddingSmall),
            if (HomeSetupFlowHelper.isPlusSetupFlow(setupFlow = setupFlow)) remember(fragranceSetupMainScreenUIData) { InvokeSecondCallback(fragranceSetupMainScreenUIData) } else null,
            fragranceSetupMainScreenUIData.onBackClicked(),
        )
        // Hidden once setup is done, and it slides in over 1500 ms. Its vertical bounds run from
        // firstGuideline to the button row, so moving the buttons changes the space the title has
        // to scroll in.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isSetupDone(),
            modifier = Modifier.verticalScroll(rememberScrollState()).constrainAs(
                textRef,
                remember(firstGuideline, syncableButton) {
                    GuideStartConstraint(
                        firstGuideline = firstGuideline,
                        secondReference = syncableButton
                    )
                }
            ).padding(horizontal = dimensionResource(id = DimenRes.padding_normal_horizontal)),
            enter = slideIn(tween(durationMillis = 1500, easing = LinearOutSlowInEasing), SlideOffsetNear),
            content = AnimatedTitleContent(uiState)
        )

        // Receives the scope itself so it can create its own references in this layout. Each vial
        // gets its URL, vertical offset and visibility from the screen data and uiState.
        FragrancesContainer(
            scope = this@with,
            fragrancesContainerGuidelinesDetails = fragranceSetupGuidelinesDetails.fragrancesContainerGuidelinesDetailsPercentage,
            firstFragranceContainerDetails = FragranceContainerDetails(
                getFirstBayVialUrl(firstBayVialUrl),
                fragranceSetupMainScreenUIData.firstVialYOffset(),
                fragranceSetupMainScreenUIData.isFirstVialVisible()
            ),
            secondFragranceContainerDetails = FragranceContainerDetails(
                getSecondBayVialUrl(secondBayVialUrl),
                fragranceSetupMainScreenUIData.secondVialYOffset(),
                fragranceSetupMainScreenUIData.isSecondVialVisible()
            )
        )
        // Uses the same guideline frame and scale as the bay image. It comes after the vials, so
        // it is laid over them.
        DiffuserBayOverlayImage(
            Modifier.constrainAs(
                fragranceBayOverlayImage,
                remember(firstGuideline2, secondGuideline2, startGuideline, endGuideline) {
                    SideAnchorsConstraintSecond(
                        topGl = firstGuideline2,
                        bottomGl = secondGuideline2,
                        startGl = startGuideline,
                        endGl = endGuideline
                    )
                }
            ).scale(getImageScale(animateFloatAsState)),
            deviceType,
        )
        // Composed after the overlay so the caps sit above it, each with its own offset and
        // visibility.
        FragrancesCapContainer(
            scope = this@with,
            capsContainerGuidelinesDetails = fragranceSetupGuidelinesDetails.fragrancesCapContainerGuidelinesDetailsPercentage,
            firstFragranceContainerDetails = FragrancesCapContainerDetails(
                fragranceSetupMainScreenUIData.firstCapYOffset(),
                fragranceSetupMainScreenUIData.isFirstCapVisible()
            ),
            secondFragranceContainerDetails = FragrancesCapContainerDetails(
                fragranceSetupMainScreenUIData.secondCapYOffset(),
                fragranceSetupMainScreenUIData.isSecondCapVisible()
            )
        )
        // The button row is constrained to the title reference while the title is constrained to
        // this row, so the two depend on each other. Both timed callbacks are remembered per view
        // model, which keeps the same instances across recompositions.
        ScreensButtonsTemplate(
            modifier = Modifier.constrainAs(
                syncableButton,
                remember(textRef) {
                    GuideCenterConstraint(
                        guideLine = textRef
                    )
                }
            ),
            primaryButtonDetails = PrimaryButtonDetails(
                buttonDetails = FragranceSetupButtonDetailsFactory.FragranceSetupPrimaryButtonDetailsRefresh(
                    diffuserModel = DiffuserModel.PURA_PLUS,
                    fragranceSetupUiState = getUiState(uiState = uiState),
                    onPrimaryButtonClicked = fragranceSetupMainScreenUIData.onPrimaryClicked(),
                    onInvokeAfterTwoSeconds = remember(viewModel) { DispatchFirstUiEvent(viewModel) },
                    onInvokeAfterFourSeconds = remember(viewModel) { DispatchSecondUiEvent(viewModel) }
                )
            ),
            secondaryButtonDetails = if (getUiState(uiState = uiState).isFirstBaySetupComplete() && getUiState(uiState = uiState).isSecondBaySetupComplete()) {
                // Reached when both bays report setup complete. The replacement-education button
                // appears only if both fragrances are identified and the remote flag is on;
                // otherwise there is no secondary button.
                if (getUiState(uiState = uiState).isFirstFragranceIdentified() && getUiState(uiState = uiState).isSecondFragranceIdentified() && FeatureFlags.Remote.isFragranceReplacementEducationSheetOnboardingEnabled())
                    ButtonDetails(
                        buttonText = stringResource(id = StringIds.when_to_replace_fragrances),
                        onClick = remember(fragranceSetupMainScreenUIData) { InvokeFirstCallback(fragranceSetupMainScreenUIData) }
                    )
                else null
            } else if (getUiState(uiState = uiState).isFirstVialInserted() && getUiState(uiState = uiState).isSecondVialInserted()) {
                // Bays not both complete but both vials inserted gives a change-vial button, using
                // the singular plural form via count 1, with its click handler built from
                // viewModel and analyticsScreen. In every other state the button falls back to the
                // "don't see my fragrance" action.
                ButtonDetails(
                    buttonText = pluralStringResource(
                        id = ChangeFragrancePluralResIds.change_fragrance_vial,
                        count = 1
                    ),
                    onClick = remember(viewModel, analyticsScreen) { LogVialsTappedAndDismiss(viewModel, analyticsScreen) }
                )
            } else ButtonDetails(
                buttonText = stringResource(id = DeviceSetupStringIds.fragrance_setup_dont_see_fragrance_button),
                onClick = onIdontSeeMyFragrancesClicked
            )
        )
    }
    // Runs after every successful composition, once all constrainAs calls of this pass have filled
    // the scope. The effect object is keyed only on scope and channel, not on start or end.
    SideEffect(
        effect = remember(scope, channel) {
            FragranceSetupPlusScreenConstraintLayoutSideEffect(
                scope = scope,
                start = start,
                end = end,
                channel = channel
            )
        }
    )
}
