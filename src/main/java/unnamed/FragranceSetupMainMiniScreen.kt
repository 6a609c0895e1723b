/*
 * Renders the fragrance setup step for the mini diffuser variant as a single ConstraintLayout,
 * where guideline fractions from PurarFragranceSetupGuidelines place the diffuser image, its
 * overlay, the cover, heading text, vial container, bays and bottom buttons. Two inputs drive it:
 * the passed FragranceSetupMainScreenUiData decides cover state, vial offset, vial URL and bay
 * state, while the view model's uiState picks the texts, the buttons and the first bay's vial
 * text. Button taps go to the view model as FragranceSetupAction values, except continue, which
 * first flips the local isContentVisible flag to animate the cover away and then calls
 * onContinueClick after a delay.
 */
package unnamed

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.ChangeFragranceVialsTapped
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.FragranceSetupScreenEvent
import com.daldevio.base.analytics.ScanFragranceVialsTapped
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.compose.koinViewModel

@Composable
fun fragranceSetupMainMiniScreen(
    fragranceSetupMainScreenUIData: FragranceSetupMainScreenUiData,
    viewModel: FragranceSetupViewModel = koinViewModel(),
) {
    // The same event object is reused by the tap events below, so screen and tap analytics carry
    // the same setup flow and the mini onboarding version.
    val analyticsScreenEvent = FragranceSetupScreenEvent(
        LocalSetupFlow.current.toAnalyticsFlow(),
        DiffuserSetupVersion.MINI_ONBOARDING_V1
    )
    AnalyticsScreenLog(
        analyticsScreenEvent,
        LocalLifecycleOwner.current
    )
    // Collected only while the lifecycle is at least STARTED, and each new state recomposes
    // everything below that reads it.
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // derivedStateOf looks up the map again only when uiState changes. It yields null when
    // FIRST_BAY has no entry, and that null is passed to the vial container as vialUrl.
    val firstBayName by remember {
        derivedStateOf { uiState.bayData[DiffuserBayType.FIRST_BAY]?.text }
    }

    // Set to true when continue is tapped. It hides the cover, tilts it 10 degrees during its exit
    // and removes the bottom buttons. Nothing shown here sets it back to false.
    var isContentVisible by remember { mutableStateOf(false) }
    ConstraintLayout(modifier = Modifier.fillMaxWidth()) {
        val (
            topNavigationBar,
            diffuserCover,
            fragranceSetup,
            fragranceSetupForeground,
            fragranceBayShadeImage,
            fragranceSetupHeadingText,
            primaryActionButton,
        ) = createRefs()

        // Each guideline below is a fraction of the parent's width or height taken from the mini
        // variant's guideline set, so the layout scales with screen size instead of using fixed
        // offsets.
        val guidelines = PurarFragranceSetupGuidelines(brand = FragranceBrand.PURA_MINI)

        val endGuidePercentage = createGuidelineFromEnd(guidelines.endGuideLinePercentage)
        val startGuidePercentage = createGuidelineFromStart(guidelines.startGuideLinePercentage)

        val topTitleGuidePercentage =
            createGuidelineFromTop(guidelines.fragranceSetupHeadingTextTopGuideLinePercentage)

        val fragranceBayShadeImageGuideTopPercentage =
            createGuidelineFromTop(guidelines.fragranceBayShadeImageTopGuideLinePercentage)

        val diffuserCoverBottomGuidePercentage =
            createGuidelineFromTop(guidelines.diffuserCoverBottomGuideLinePercentage)

        val diffuserFragranceBayImageTopGuidePercentage =
            createGuidelineFromTop(guidelines.diffuserFragranceBayImageTopGuideLinePercentage)

        val diffuserFragranceBayImageBottomGuidePercentage =
            createGuidelineFromTop(guidelines.diffuserFragranceBayImageBottomGuideLinePercentage)

        // Shrinks the diffuser to 55% when the cover is open and returns it to full size when
        // closed, over 700 ms. The same value scales both the image and its overlay, so they stay
        // aligned.
        val diffuserScale by animateFloatAsState(
            targetValue = if (!fragranceSetupMainScreenUIData.isCoverOpen()) 1f else .55f,
            animationSpec = tween(durationMillis = 700),
            label = ""
        )
        // Declared first, so it draws beneath later children. The overlay further down uses the
        // same four guidelines and fill constraints, so both occupy the same box.
        DiffuserImage(
            Modifier
                .constrainAs(fragranceSetup) {
                    top.linkTo(diffuserFragranceBayImageTopGuidePercentage)
                    bottom.linkTo(diffuserFragranceBayImageBottomGuidePercentage)
                    start.linkTo(startGuidePercentage)
                    end.linkTo(endGuidePercentage)
                    height = Dimension.fillToConstraints
                    width = Dimension.fillToConstraints
                }
                .scale(diffuserScale),
            FragranceBrand.PURA_MINI
        )
        // Spans the full parent width, not the start and end guidelines, and takes its height from
        // its content.
        FragranceBayShadeImage(
            Modifier.constrainAs(fragranceBayShadeImage) {
                top.linkTo(fragranceBayShadeImageGuideTopPercentage)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
                width = Dimension.fillToConstraints
                height = Dimension.wrapContent
            }
        )
        // Read here in composable scope because LocalDensity cannot be read inside the
        // non-composable targetOffset lambda. Example: an 800 dp screen at density 2 gives 1600 px
        // * 0.525 = 840 px.
        val coverExitOffset = getDiffuserCoverExitAnimationOffset()
        // The cover shows only while the cover is closed and continue has not been tapped. It
        // enters by scaling up from 45% over 500 ms while sliding 1200 px upward over 600 ms. It
        // exits by sliding down by coverExitOffset over 700 ms, with a shrink to 96% that starts
        // only after a 750 ms delay.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isCoverOpen() && !isContentVisible,
            modifier = Modifier
                .constrainAs(diffuserCover) {
                    start.linkTo(startGuidePercentage)
                    end.linkTo(endGuidePercentage)
                    bottom.linkTo(diffuserCoverBottomGuidePercentage)
                    width = Dimension.fillToConstraints
                    height = Dimension.wrapContent
                }
                .rotate(if (isContentVisible) 10f else 0f)
                .scale(1.12f)
                .padding(bottom = dimensionResource(R.dimen.padding_small_plus)),
            enter = scaleIn(
                animationSpec = tween(durationMillis = 500, easing = FastOutSlowInEasing),
                initialScale = 0.45f
            ) + slideIn(
                animationSpec = tween(durationMillis = 600, easing = FastOutSlowInEasing),
                initialOffset = { IntOffset(0, 1200) }
            ),
            exit = slideOut(
                animationSpec = tween(durationMillis = 700, easing = FastOutSlowInEasing),
                targetOffset = { IntOffset(0, coverExitOffset) }
            ) + scaleOut(
                animationSpec = tween(durationMillis = 700, delayMillis = 750, easing = LinearOutSlowInEasing),
                targetScale = 0.96f
            )
        ) {
            DiffuserCoverImage()
        }
        // Declared after the cover, so it draws above it.
        TopNavigationBar(
            modifier = Modifier.constrainAs(topNavigationBar) {
                top.linkTo(parent.top)
                start.linkTo(parent.start)
                end.linkTo(parent.end)
            },
            title = fragranceSetupMainScreenUIData.title
        )
        // The heading scrolls on its own when its text is taller than the space between its top
        // guideline and the buttons. It slides up 350 px over 1500 ms when the cover closes. No
        // exit is given, so the library's default exit runs when the cover opens.
        AnimatedVisibility(
            visible = !fragranceSetupMainScreenUIData.isCoverOpen(),
            modifier = Modifier
                .verticalScroll(rememberScrollState())
                .constrainAs(fragranceSetupHeadingText) {
                    top.linkTo(topTitleGuidePercentage)
                    bottom.linkTo(primaryActionButton.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .padding(horizontal = dimensionResource(R.dimen.padding_normal_horizontal)),
            enter = slideIn(
                animationSpec = tween(durationMillis = 1500, easing = FastOutSlowInEasing),
                initialOffset = { IntOffset(0, 350) }
            )
        ) {
            // Since && binds tighter than ||, the generic title is shown unless vials were scanned
            // or changed and both vials are inserted. Example: scanned, first inserted and second
            // missing gives false || false || true, so the generic title is shown.
            val title = if (!uiState.isVialsScanned && !uiState.isVialsChanged ||
                !uiState.isFirstVialInserted || !uiState.isSecondVialInserted
            ) {
                stringResource(R.string.diffuser_fragrance_setup_title)
            } else {
                stringResource(R.string.diffuser_fragrance_setup_title_if_both_vial_inserted)
            }
            // The condition matches the title's, so title and description always switch together.
            val description = if (!uiState.isVialsScanned && !uiState.isVialsChanged ||
                !uiState.isFirstVialInserted || !uiState.isSecondVialInserted
            ) {
                stringResource(R.string.diffuser_fragrance_setup_description)
            } else {
                stringResource(R.string.diffuser_fragrance_setup_description_if_both_vial_inserted)
            }
            ScreensInformationTemplate(title = title, description = description)
        }
        // The vial container has its own guideline fractions. It is declared before the overlay,
        // so the overlay draws over the vial.
        renderFragrancesContainer(
            guidelines.fragrancesContainerGuidelinesDetailsPercentage,
            FragranceContainerDetails(
                vialUrl = firstBayName,
                yValue = fragranceSetupMainScreenUIData.getVialYOffset(),
                isF1Visible = fragranceSetupMainScreenUIData.isVialVisible()
            )
        )
        // The foreground layer of the diffuser, drawn over the vial container and scaled by
        // diffuserScale like the base image.
        DiffuserOverlayImage(
            Modifier
                .constrainAs(fragranceSetupForeground) {
                    top.linkTo(diffuserFragranceBayImageTopGuidePercentage)
                    bottom.linkTo(diffuserFragranceBayImageBottomGuidePercentage)
                    start.linkTo(startGuidePercentage)
                    end.linkTo(endGuidePercentage)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
                .scale(diffuserScale),
            FragranceBrand.PURA_MINI
        )
        // The bays are declared after the overlay and take vial URL and bay state from the screen
        // data rather than from uiState.
        renderFragranceBays(
            guidelines.fragranceBaysGuidelinesDetailsPercentage,
            FragranceBayDetails(
                fragranceSetupMainScreenUIData.getVialUrl(),
                fragranceSetupMainScreenUIData.getBayState()
            )
        )
        // The scope is tied to this composition, so the delayed continue call is cancelled if the
        // screen leaves composition first.
        val coroutineScope = rememberCoroutineScope()
        // The buttons are removed as soon as continue is tapped, so they cannot be tapped again
        // during the cover exit.
        if (!isContentVisible) {
            val buttonsModifier = Modifier.constrainAs(primaryActionButton) {
                // A bias of 1 pins the buttons to the parent's bottom within the space below the
                // heading, while the heading's own bottom is linked to the buttons' top.
                linkTo(top = fragranceSetupHeadingText.bottom, bottom = parent.bottom, bias = 1f)
                linkTo(start = parent.start, end = parent.end)
                width = Dimension.fillToConstraints
            }
            // The lambdas are positional: skip, the continue handler, and a scan that, unlike the
            // secondary one, logs no tap event.
            val primaryButton = primaryFragranceSetupButton(
                DiffuserVariant.PURA_MINI,
                uiState,
                { viewModel.onAction(FragranceSetupAction.Skip) },
                {
                    isContentVisible = true
                    // Let the cover exit animation run before continuing
                    coroutineScope.launch {
                        // onContinueClick runs 600 ms after the tap, before the cover's 700 ms
                        // slide has finished.
                        delay(600)
                        fragranceSetupMainScreenUIData.onContinueClick()
                    }
                },
                { viewModel.onAction(FragranceSetupAction.ScanVials) }
            )
            // The secondary actions (scan, change, skip) are offered only until vials are scanned.
            // After that, null is passed in place of the secondary button.
            val secondaryButton = if (!uiState.isVialsScanned) {
                secondaryFragranceSetupButton(
                    DiffuserVariant.PURA_MINI,
                    uiState,
                    {
                        // The tap is logged with the shared screen event before the action is
                        // dispatched.
                        viewModel.logEvent(ScanFragranceVialsTapped(analyticsScreenEvent))
                        viewModel.onAction(FragranceSetupAction.ScanVials)
                    },
                    {
                        viewModel.logEvent(ChangeFragranceVialsTapped(analyticsScreenEvent))
                        viewModel.onAction(FragranceSetupAction.ChangeVials)
                    },
                    { viewModel.onAction(FragranceSetupAction.Skip) }
                )
            } else {
                null
            }
            PrimaryButton(
                buttonsModifier,
                BottomButtonsConfig(primaryButton = primaryButton),
                secondaryButton
            )
        }
    }
}

// Vertical distance in pixels the diffuser cover slides out by.
@Composable
private fun getDiffuserCoverExitAnimationOffset(): Int =
    (with(LocalDensity.current) { getScreenHeightDp().dp.toPx() } * 0.525f).toInt()
