/*
 * Renders the Plus diffuser's fragrance vial setup screen as one ConstraintLayout holding diffuser
 * images, a vial illustration, title text, per-bay names and statuses, and action buttons, all
 * placed against guidelines from rememberFragranceSetupDimensions. Static labels, bay statuses and
 * the loading flag come from the FragranceSetupMainUiData argument. Vial scan and insert flags and
 * bay names come from the view model's uiState flow. The isLoading flag drives the diffuser scale
 * and whether the illustration and title show. Button taps log analytics events built from the
 * current home setup flow, then send FragranceSetupAction values to the view model.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideIn
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ChangeFragranceVialsTapped
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.FragranceSetupScreenEvent
import com.daldevio.base.analytics.ScanFragranceVialsTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.homeonboarding.homesetup.LocalHomeSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import kotlinx.coroutines.delay
import org.koin.androidx.compose.koinViewModel

/**
 * When no view model is passed, Koin supplies one. isEntryAnimated gates the entry timer below, so
 * onAnimationComplete is only called from that timer when it is true.
 */
@Composable
internal fun FragranceSetupMainPlusScreen(
    fragranceSetupMainScreenUIData: FragranceSetupMainUiData,
    isEntryAnimated: Boolean,
    viewModel: FragranceSetupViewModel = koinViewModel()
) {
    // The event is rebuilt on every recomposition from the ambient home setup flow. The same
    // instance is passed to the screen-log effect and wrapped by both secondary-button tap events.
    val analyticsEvent = FragranceSetupScreenEvent(
        LocalHomeSetupFlow.current.toAnalyticsFlow(),
        DiffuserSetupVersion.PLUS_ONBOARDING_V1
    )
    AnalyticsScreenLogDisposibleEffect(analyticsEvent, LocalLifecycleOwner.current)
    // Collection is tied to the composition's lifecycle, so uiState holds the view model's latest
    // value while the screen is visible.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // derivedStateOf reads uiState through its State delegate, so these names track changes
    // without remember keys. They only trigger recomposition when the looked-up bay's name
    // actually changes, and they are null when that bay has no entry in bayData.
    val firstBayName by remember { derivedStateOf { uiState.bayData[DiffuserBayType.FIRST_BAY]?.name } }
    val secondBayName by remember { derivedStateOf { uiState.bayData[DiffuserBayType.SECOND_BAY]?.name } }
    var visibilityFlag by remember { mutableStateOf(false) }
    // Keyed on isEntryAnimated, so a change restarts the block. If the screen leaves composition
    // within the 600 ms delay, the coroutine is cancelled and onAnimationComplete is not called.
    LaunchedEffect(isEntryAnimated) {
        if (isEntryAnimated) {
            visibilityFlag = true
            delay(600)
            fragranceSetupMainScreenUIData.onAnimationComplete()
        }
    }

    val modifier = Modifier.fillMaxSize()
    ConstraintLayout(modifier = modifier) {
        val (toolbarRef, illustrationRef, diffuserBackRef, diffuserFrontRef, diffuserBaseRef, titleRef, buttonsRef) =
            createRefs()
        // The layout is fixed to the Plus model. This type picks both the images and the guideline
        // offsets below.
        val diffuserType = DiffuserType.PURA_PLUS
        val dimensions = rememberFragranceSetupDimensions(diffuserType)
        val diffuserStartGuideline = createGuidelineFromStart(dimensions.diffuserStart)
        val diffuserEndGuideline = createGuidelineFromEnd(dimensions.diffuserEnd)
        val titleTopGuideline = createGuidelineFromTop(dimensions.titleTop)
        val baseTopGuideline = createGuidelineFromTop(dimensions.baseTop)
        val illustrationBottomGuideline = createGuidelineFromTop(dimensions.illustrationBottom)
        val diffuserTopGuideline = createGuidelineFromTop(dimensions.diffuserTop)
        val diffuserBottomGuideline = createGuidelineFromBottom(dimensions.diffuserBottom)
        // Runs from 0.7 while loading to 1.2 once loaded over 700 ms. The same value scales the
        // back and front images so they stay in step.
        val diffuserScale by animateFloatAsState(
            targetValue = if (!fragranceSetupMainScreenUIData.isLoading) 1.2f else 0.7f,
            animationSpec = tween(700),
            label = ""
        )

        // Children draw in declaration order. The back image is painted first and the front image
        // near the end, so the bay names composed between them sit visually inside the diffuser.
        DiffuserBackImage(
            Modifier
                .constrainAs(diffuserBackRef) {
                    top.linkTo(diffuserTopGuideline)
                    bottom.linkTo(diffuserBottomGuideline)
                    start.linkTo(diffuserStartGuideline)
                    end.linkTo(diffuserEndGuideline)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .scale(diffuserScale),
            diffuserType
        )
        // The base spans from baseTopGuideline to the parent's bottom edge and fills the full
        // width.
        DiffuserBaseImage(
            Modifier.constrainAs(diffuserBaseRef) {
                top.linkTo(baseTopGuideline)
                bottom.linkTo(parent.bottom)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.fillToConstraints
            },
            diffuserType
        )
        // Enters by scaling up from 70% over 500 ms while sliding up from 1200 px below over 600
        // ms. With ExitTransition.None it vanishes at once if isLoading turns true again.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isLoading,
            modifier = Modifier.constrainAs(illustrationRef) {
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                bottom.linkTo(illustrationBottomGuideline)
                width = Dimension.fillToConstraints
                height = Dimension.wrapContent
            },
            enter = scaleIn(tween(500, easing = FastOutSlowInEasing), initialScale = 0.7f) +
                slideIn(tween(600, easing = FastOutSlowInEasing)) { IntOffset(0, 1200) },
            exit = ExitTransition.None
        ) {
            DiffuserVialsIllustration()
        }
        FragranceSetupToolbar(
            modifier = Modifier.constrainAs(toolbarRef) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            title = fragranceSetupMainScreenUIData.toolbarTitle
        )
        // The text area fills the gap between titleTopGuideline and the top of the buttons and
        // scrolls vertically when its content is taller. It slides up from 350 px below over 1500
        // ms.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isLoading,
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .constrainAs(titleRef) {
                    top.linkTo(titleTopGuideline)
                    bottom.linkTo(buttonsRef.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .padding(horizontal = dimensionResource(R.dimen.padding_normal_horizontal)),
            enter = slideIn(tween(1500, easing = FastOutSlowInEasing)) { IntOffset(0, 350) }
        ) {
            // && binds tighter than ||, so the alternate texts appear only when at least one vial
            // is scanned and both are inserted. Example: first scanned, second not, both inserted
            // gives false || false || false, which selects the "both inserted" strings.
            ScreensInformationTemplate(
                title = if (!uiState.isFirstVialScanned && !uiState.isSecondVialScanned || !uiState.isFirstVialInserted || !uiState.isSecondVialInserted) stringResource(R.string.diffuser_fragrance_setup_title) else stringResource(R.string.diffuser_fragrance_setup_title_if_both_vial_inserted),
                subtitle = if (!uiState.isFirstVialScanned && !uiState.isSecondVialScanned || !uiState.isFirstVialInserted || !uiState.isSecondVialInserted) stringResource(R.string.diffuser_fragrance_setup_description) else stringResource(R.string.diffuser_fragrance_setup_description_if_both_vial_inserted)
            )
        }
        FragranceBayNames(
            dimensions.bayNamesLayout,
            BayFragranceNameData(firstBayName, fragranceSetupMainScreenUIData.firstBayTitle, fragranceSetupMainScreenUIData.firstBaySubtitle),
            BayFragranceNameData(secondBayName, fragranceSetupMainScreenUIData.secondBayTitle, fragranceSetupMainScreenUIData.secondBaySubtitle)
        )
        // Uses the same four guidelines and scale as the back image, so the two overlay exactly.
        DiffuserFrontImage(
            Modifier
                .constrainAs(diffuserFrontRef) {
                    top.linkTo(diffuserTopGuideline)
                    bottom.linkTo(diffuserBottomGuideline)
                    start.linkTo(diffuserStartGuideline)
                    end.linkTo(diffuserEndGuideline)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .scale(diffuserScale),
            diffuserType
        )
        // Composed after the front image, so the statuses draw on top of the diffuser.
        FragranceBayStatuses(
            dimensions.bayStatusLayout,
            BayStatusData(fragranceSetupMainScreenUIData.firstBayStatus, fragranceSetupMainScreenUIData.firstBayStatusText),
            BayStatusData(fragranceSetupMainScreenUIData.secondBayStatus, fragranceSetupMainScreenUIData.secondBayStatusText)
        )

        val buttonsModifier = Modifier.constrainAs(buttonsRef) {
            // Bias 1 pushes the buttons to the bottom of the space between the title's bottom and
            // the parent's bottom. The title in turn ends at the buttons' top.
            linkTo(top = titleRef.bottom, bottom = parent.bottom, bias = 1f)
            linkTo(start = parent.start, end = parent.end)
            width = Dimension.fillToConstraints
        }
        val diffuserModel = DiffuserModel.PURA_PLUS
        // Receives the continue action, the animation-complete callback and the scan action. Which
        // one a tap triggers is decided inside primaryButtonModel from uiState.
        val primaryButton = primaryButtonModel(
            diffuserModel,
            uiState,
            { viewModel.onAction(FragranceSetupAction.Continue) },
            fragranceSetupMainScreenUIData.onAnimationComplete,
            { viewModel.onAction(FragranceSetupAction.ScanFragranceVials) }
        )
        // No secondary button once both vials have been scanned
        val secondaryButton = if (uiState.isFirstVialScanned && uiState.isSecondVialScanned) {
            null
        } else {
            secondaryButtonModel(
                diffuserModel,
                uiState,
                {
                    // Analytics is logged before the action is dispatched, using the same screen
                    // event as the screen log.
                    viewModel.logEvent(ScanFragranceVialsTapped(analyticsEvent))
                    viewModel.onAction(FragranceSetupAction.ScanFragranceVials)
                },
                {
                    viewModel.logEvent(ChangeFragranceVialsTapped(analyticsEvent))
                    viewModel.onAction(FragranceSetupAction.ChangeFragranceVials)
                },
                { viewModel.onAction(FragranceSetupAction.Continue) }
            )
        }
        // A null secondaryButton is passed straight through whenever both vials are scanned.
        FragranceSetupButtons(
            buttonsModifier,
            ButtonsConfig(button = primaryButton),
            secondaryButton
        )
    }
}
