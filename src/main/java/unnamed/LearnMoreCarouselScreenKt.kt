/*
 * Renders a swipeable four-page introduction carousel beside the state of a diffuser update, and
 * reports page views and taps as analytics events. LearnMoreCarouselScreen collects OtaUpdateState
 * from the view model and wraps each callback so it logs before acting. LearnMoreCarouselContent
 * supplies the fixed page list to HorizontalPagerWithIndicators, which owns the pager state,
 * builds LearnMoreCarouselScreenEvent values from the current page, and picks which controls to
 * overlay. Each page is drawn by LearnMoreCarouselPage. State and page definitions flow down;
 * events flow back up through the callbacks.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.daldevio.base.analytics.DiffuserSetupVersion
import com.daldevio.base.analytics.LearnMoreCarouselContinueTapped
import com.daldevio.base.analytics.LearnMoreCarouselNextTapped
import com.daldevio.base.analytics.LearnMoreCarouselPageName
import com.daldevio.base.analytics.LearnMoreCarouselScreenEvent
import com.daldevio.base.analytics.LearnMoreCarouselSkipTapped
import com.daldevio.homeonboarding.homesetup.LocalSetupFlow
import com.daldevio.homeonboarding.homesetup.toAnalyticsFlow
import com.daldevio.homeonboarding.homesetup.toSetupVersion
import kotlinx.coroutines.launch

/**
 * Lays out one carousel page in a vertically scrollable ConstraintLayout: a main image above a
 * centred title and description, with an optional second image. A bottomImageResource of -1, the
 * default, means no second image is drawn.
 */
@Composable
fun LearnMoreCarouselPage(
    @DrawableRes imageResource: Int,
    title: String,
    description: String,
    backgroundColor: Color,
    @DrawableRes bottomImageResource: Int = -1,
) {
    val dimenPaddingLarge = dimensionResource(id = R.dimen.padding_large)

    ConstraintLayout(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .background(backgroundColor),
    ) {
        // Only the main image, the two texts and the spacer have composables; bottomImage sits
        // outside the chain and is placed by its own constraints.
        val (chainStart, diffuserImage, bottomImage, titleText, descriptionText, bottomBox) = createRefs()

        // A packed chain keeps the image, title, description and spacer stacked with no gaps
        // between them, so they move together as one group.
        val chain =
            createVerticalChain(
                chainStart,
                diffuserImage,
                titleText,
                descriptionText,
                bottomBox,
                chainStyle = ChainStyle.Packed,
            )
        // Tying the chain to both parent edges centres the packed group vertically, splitting any
        // spare height equally above and below it.
        constrain(chain) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }

        // The texts are bounded by these guidelines, inset padding_large from each side, while
        // both images span the full parent width.
        val startGuideline = createGuidelineFromStart(dimenPaddingLarge)
        val endGuideline = createGuidelineFromEnd(dimenPaddingLarge)

        Image(
            painter = painterResource(imageResource),
            contentDescription = stringResource(id = R.string.cd_device_setup_dialog_wall_diffuser_image),
            modifier =
                Modifier.constrainAs(diffuserImage) {
                    top.linkTo(parent.top)
                    bottom.linkTo(titleText.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // fillToConstraints on both axes sizes the image to the space between the
                    // parent top and the title top, and ContentScale.Fit scales the drawable into
                    // that box without cropping.
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                },
            contentScale = ContentScale.Fit,
        )

        // -1 is the sentinel from the parameter default; valid drawable ids never take that value,
        // so any real resource passes this check.
        if (bottomImageResource != -1) {
            Image(
                painter = painterResource(bottomImageResource),
                contentDescription = stringResource(id = R.string.cd_device_setup_dialog_wall_diffuser_image),
                modifier =
                    Modifier.constrainAs(bottomImage) {
                        // The second image fills from the main image's bottom down to the parent
                        // bottom. It is composed before the texts, so they are drawn over it where
                        // the two overlap.
                        top.linkTo(diffuserImage.bottom)
                        bottom.linkTo(parent.bottom)
                        start.linkTo(parent.start)
                        end.linkTo(parent.end)
                        width = Dimension.fillToConstraints
                        height = Dimension.fillToConstraints
                    },
                contentScale = ContentScale.Fit,
            )
        }

        Text(
            text = title,
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
            modifier =
                Modifier
                    .constrainAs(titleText) {
                        start.linkTo(startGuideline)
                        end.linkTo(endGuideline)
                        bottom.linkTo(descriptionText.top)
                        width = Dimension.fillToConstraints
                    }
                    .padding(vertical = dimensionResource(R.dimen.default_vertical_padding_header_small))
                    .padding(top = dimenPaddingLarge),
        )

        Text(
            text = description,
            style = MaterialTheme.typography.bodyLarge,
            textAlign = TextAlign.Center,
            modifier =
                Modifier
                    .constrainAs(descriptionText) {
                        start.linkTo(startGuideline)
                        end.linkTo(endGuideline)
                        bottom.linkTo(bottomBox.top)
                        width = Dimension.fillToConstraints
                    }
                    .padding(top = dimensionResource(R.dimen.default_vertical_padding_body)),
        )

        // The spacer ends the chain with a fixed height, which keeps the description at least that
        // distance above the bottom edge. HorizontalPagerWithIndicators overlays its dots and
        // buttons along that edge.
        Spacer(
            modifier =
                Modifier
                    .constrainAs(bottomBox) {
                        bottom.linkTo(parent.bottom)
                    }
                    .height(dimensionResource(R.dimen.description_text_space_from_bottom_screen)),
        )
    }
}

/**
 * Entry point that connects the carousel to DiffuserUpdateViewModel. Continue and Skip each log
 * their own event and then both call the same onContinueClick. Next only logs, and page views go
 * to logScreenEvent.
 */
@Composable
fun LearnMoreCarouselScreen(
    diffuserOtaUpdateViewModel: DiffuserUpdateViewModel,
    onContinueClick: () -> Unit,
) {
    // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, and each
    // new state recomposes the carousel with fresh controls.
    val uiState by diffuserOtaUpdateViewModel.stateFlow.collectAsStateWithLifecycle()

    // An empty handler consumes the system back press, so the only way off this screen is the
    // Continue or Skip button.
    BackHandler {}

    LearnMoreCarouselContent(
        uiState = uiState,
        onContinueClick = { learnMoreCarouselScreenEvent ->
            diffuserOtaUpdateViewModel.logAnalyticsEvent(
                LearnMoreCarouselContinueTapped(
                    learnMoreCarouselScreenEvent,
                    learnMoreCarouselScreenEvent.page,
                ),
            )
            onContinueClick()
        },
        onSkipClick = { learnMoreCarouselScreenEvent ->
            diffuserOtaUpdateViewModel.logAnalyticsEvent(
                LearnMoreCarouselSkipTapped(
                    learnMoreCarouselScreenEvent,
                    learnMoreCarouselScreenEvent.page,
                ),
            )
            onContinueClick()
        },
        logOnNextClick = { learnMoreCarouselScreenEvent ->
            diffuserOtaUpdateViewModel.logAnalyticsEvent(
                LearnMoreCarouselNextTapped(
                    learnMoreCarouselScreenEvent,
                    learnMoreCarouselScreenEvent.page,
                ),
            )
        },
        logScreen = { learnMoreCarouselScreenEvent ->
            diffuserOtaUpdateViewModel.logScreenEvent(
                learnMoreCarouselScreenEvent,
            )
        },
    )
}

/**
 * Started, InProgress and Waiting hide the Skip, Next and Continue buttons and show a progress bar
 * instead. Every other OtaUpdateState shows the buttons.
 */
private val OtaUpdateState.shouldHideControls: Boolean
    get() =
        this is OtaUpdateState.Started || this is OtaUpdateState.InProgress || this is OtaUpdateState.Waiting

/**
 * Hosts the pager, the page indicator and the overlaid buttons or progress bar. carouselPages must
 * not be empty: the current page (0 at start) indexes the list at 226 and 243, and that would
 * throw on an empty list.
 */
@Composable
fun HorizontalPagerWithIndicators(
    carouselPages: List<CarouselPage>,
    onContinueClick: (LearnMoreCarouselScreenEvent) -> Unit,
    onSkipClick: (LearnMoreCarouselScreenEvent) -> Unit,
    logOnNextClick: (LearnMoreCarouselScreenEvent) -> Unit,
    uiState: OtaUpdateState,
    logScreen: (LearnMoreCarouselScreenEvent) -> Unit,
) {
    val pagerState = rememberPagerState(pageCount = { carouselPages.size })
    val analyticsFlow = LocalSetupFlow.current.toAnalyticsFlow()
    // Recomputes only when currentPage changes, so click handlers always read an event naming the
    // page on screen. This event carries the fixed V4_ONBOARDING_V1 version, whereas the screen
    // event at 238 takes its version from toSetupVersion().
    val currentEvent by remember {
        derivedStateOf {
            LearnMoreCarouselScreenEvent(
                setupFlow = analyticsFlow,
                setupVersion = DiffuserSetupVersion.V4_ONBOARDING_V1,
                page = carouselPages[pagerState.currentPage].pageName,
            )
        }
    }
    // With four pages, currentPage 3 gives 3 + 1 == 4, so only the final page shows Continue and
    // hides Skip.
    val isLastPage =
        remember(carouselPages, pagerState.currentPage) {
            derivedStateOf {
                pagerState.currentPage + 1 == carouselPages.size
            }
        }
    val setupFlow = LocalSetupFlow.current

    // Keyed on currentPage, this runs on first composition for page 0 and again each time the
    // current page changes, whether through a swipe or through Next.
    LaunchedEffect(pagerState.currentPage) {
        logScreen(
            LearnMoreCarouselScreenEvent(
                setupFlow = setupFlow.toAnalyticsFlow(),
                setupVersion = setupFlow.toSetupVersion(),
                page = carouselPages[pagerState.currentPage].pageName,
            ),
        )
    }

    // onClick is not a suspend function, so animateScrollToPage needs this composition-scoped
    // scope. Any animation still running is cancelled when the composable leaves.
    val coroutineScope = rememberCoroutineScope()

    Box(
        modifier = Modifier.fillMaxSize(),
    ) {
        // The pager passes each page index as it, which selects that page's resources and colour.
        HorizontalPager(
            state = pagerState,
        ) {
            LearnMoreCarouselPage(
                imageResource = carouselPages[it].imageResource,
                title = stringResource(carouselPages[it].title),
                description = stringResource(carouselPages[it].description),
                backgroundColor = carouselPages[it].backgroundColor,
                bottomImageResource = carouselPages[it].bottomImageResource,
            )
        }

        // Skip shows only while the buttons are visible and the user is not on the last page,
        // where Continue already leads on.
        if (!uiState.shouldHideControls && !isLastPage.value) {
            TertiaryButton(
                onClick = { onSkipClick(currentEvent) },
                modifier =
                    Modifier
                        .wrapContentSize(Alignment.TopEnd)
                        .align(Alignment.TopEnd)
                        .padding(top = dimensionResource(R.dimen.padding_large)),
                buttonSize = ButtonSize.CUSTOM,
                contentPadding =
                    PaddingValues(
                        horizontal = dimensionResource(R.dimen.padding_none),
                        vertical = dimensionResource(R.dimen.padding_normal),
                    ),
            ) {
                Text(stringResource(R.string.skip))
            }
        }

        // The dot indicator is drawn in every update state, so page position stays visible even
        // while the buttons are replaced by the progress bar.
        HorizontalPagerIndicator(
            pagerState,
            carouselPages.size,
            modifier =
                Modifier
                    .align(Alignment.BottomCenter)
                    .padding(bottom = dimensionResource(R.dimen.carousel_dots_indicator_space_from_bottom_screen)),
        )

        // Hiding the buttons here also blocks Continue, so the user stays on the carousel until
        // the update leaves the Started, InProgress and Waiting states.
        if (uiState.shouldHideControls) {
            Column(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = dimensionResource(R.dimen.padding_xlarge)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The division by 100f treats progress as a percentage, so progress 45 gives
                // 0.45f. Started and Waiting have no progress value and show an empty bar.
                if (uiState is OtaUpdateState.InProgress) {
                    ProgressBar(uiState.progress / 100f)
                } else {
                    ProgressBar(0f)
                }
            }
        } else {
            Column(
                modifier =
                    Modifier
                        .align(Alignment.BottomCenter)
                        .padding(bottom = dimensionResource(R.dimen.carousel_button_space_from_bottom_screen)),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The last page offers Continue, which leaves through onContinueClick. Every
                // earlier page offers Next, which stays inside the carousel.
                if (isLastPage.value) {
                    PrimaryButton(
                        onClick = { onContinueClick(currentEvent) },
                    ) {
                        Text(stringResource(R.string.continue_label))
                    }
                } else {
                    // currentEvent is read when the tap happens and the animation only changes
                    // currentPage on later frames, so the Next event names the page the tap was
                    // made on.
                    PrimaryButton(
                        onClick = {
                            coroutineScope.launch {
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            }
                            logOnNextClick(currentEvent)
                        },
                    ) {
                        Text(stringResource(R.string.next))
                    }
                }
            }
        }
    }
}

/**
 * Supplies the fixed pages in order: SCHEDULES, FRAGRANCE_TIMER, AWAY_MODE and SMART_ASSISTANT.
 * Colours and dimensions are resolved from resources during composition. Only the last page sets
 * bottomImageResource; the other three keep the -1 default and draw a single image.
 */
@Composable
fun LearnMoreCarouselContent(
    uiState: OtaUpdateState,
    onContinueClick: (LearnMoreCarouselScreenEvent) -> Unit,
    onSkipClick: (LearnMoreCarouselScreenEvent) -> Unit,
    logOnNextClick: (LearnMoreCarouselScreenEvent) -> Unit,
    logScreen: (LearnMoreCarouselScreenEvent) -> Unit,
) {
    // The page list is rebuilt on every recomposition of this function, and each rebuild passes a
    // new list instance to the pager.
    HorizontalPagerWithIndicators(
        carouselPages =
            listOf(
                CarouselPage(
                    title = R.string.learn_more_carousel_page_one_title,
                    description = R.string.learn_more_carousel_page_one_description,
                    imageResource = R.drawable.ic_schedules,
                    backgroundColor = colorResource(R.color.citrus_carousel),
                    imagePaddingValues =
                        PaddingValues(
                            horizontal = dimensionResource(id = R.dimen.padding_large),
                        ),
                    pageName = LearnMoreCarouselPageName.SCHEDULES,
                ),
                CarouselPage(
                    title = R.string.learn_more_carousel_page_two_title,
                    description = R.string.learn_more_carousel_page_two_description,
                    imageResource = R.drawable.ic_fragance_timer,
                    backgroundColor = colorResource(R.color.fresh_carousel),
                    imagePaddingValues =
                        PaddingValues(
                            start = dimensionResource(id = R.dimen.padding_none),
                            end = dimensionResource(id = R.dimen.padding_large),
                        ),
                    pageName = LearnMoreCarouselPageName.FRAGRANCE_TIMER,
                ),
                CarouselPage(
                    title = R.string.learn_more_carousel_page_three_title,
                    description = R.string.learn_more_carousel_page_three_description,
                    imageResource = R.drawable.ic_away_mode,
                    backgroundColor = colorResource(R.color.fresh_carousel),
                    imagePaddingValues =
                        PaddingValues(
                            horizontal = dimensionResource(id = R.dimen.padding_large),
                        ),
                    pageName = LearnMoreCarouselPageName.AWAY_MODE,
                ),
                CarouselPage(
                    title = R.string.learn_more_carousel_page_four_title,
                    description = R.string.learn_more_carousel_page_four_description,
                    imageResource = R.drawable.ic_alexa_integration,
                    backgroundColor = colorResource(R.color.grey),
                    imagePaddingValues =
                        PaddingValues(
                            horizontal = dimensionResource(id = R.dimen.padding_large),
                        ),
                    pageName = LearnMoreCarouselPageName.SMART_ASSISTANT,
                    bottomImageResource = R.drawable.alexa_bottom,
                ),
            ),
        onContinueClick = onContinueClick,
        onSkipClick = onSkipClick,
        logOnNextClick = logOnNextClick,
        uiState = uiState,
        logScreen = logScreen,
    )
}
