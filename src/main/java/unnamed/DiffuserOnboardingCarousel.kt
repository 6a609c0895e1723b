/*
 * Renders a swipeable onboarding carousel in which each pager page shows one image from
 * carouselInformation as its background, with a top bar and a block of text laid over it. The page
 * index from HorizontalPager picks the image, title and description out of three parallel lists,
 * so all three need an entry for every page the pagerState can show. Inside each page a
 * ConstraintLayout puts the bar at the top. It keeps the pill, title and description in the lower
 * half, between two side guidelines and a bottom spacer.
 */
package unnamed

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.paint
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

/**
 * The caller owns pagerState, so it sets the page count and the current page; onBackClick is
 * passed to the top bar unchanged, including when it is null.
 */
@Composable
fun DiffuserOnboardingCarousel(
    pagerState: PagerState,
    carouselInformation: CarouselInformation,
    onBackClick: (() -> Unit)? = null,
) {
    // The content lambda runs for each page with its index; an index past the end of any of the
    // three lists throws IndexOutOfBoundsException at the lookup.
    HorizontalPager(
        state = pagerState,
        modifier = Modifier.fillMaxSize()
    ) { index ->
        // Adding the background image for the swipe.
        ConstraintLayout(
            modifier =
                Modifier
                    .fillMaxSize()
                    .paint(
                        painter = painterResource(id = carouselInformation.carouselImages[index]),
                        contentScale = ContentScale.Fit,
                    )
                    .verticalScroll(rememberScrollState()),
        ) {
            val (topNavigationBar, titleAndDescriptionColumn, spacerE) = createRefs()

            // Guidelines are fractions of the layout size: 0.06 leaves a 6% margin on each side,
            // so on a 400dp-wide page the text column runs from 24dp to 376dp.
            val startGuideline = createGuidelineFromStart(0.06f)
            val endGuideline = createGuidelineFromEnd(0.06f)
            // The column's top links to this guideline, so the text never starts above the
            // vertical midpoint and the upper half stays free for the image.
            val topGuideline = createGuidelineFromTop(0.5f)

            // Top navigation bar
            TopNavigationTransparentBar(
                modifier =
                    Modifier
                        .constrainAs(topNavigationBar) {
                            // Linking both start and end to the parent centres the bar
                            // horizontally; the padding added after constrainAs moves it down from
                            // the top edge.
                            top.linkTo(parent.top)
                            end.linkTo(parent.end)
                            start.linkTo(parent.start)
                        }
                        .padding(top = AppTheme.spacing.xs),
                onBackClick = onBackClick,
                textColor =
                    colorResource(ColorTokens.white),
            )
            // Carousel info column.
            Column(
                modifier =
                    Modifier
                        .constrainAs(titleAndDescriptionColumn) {
                            end.linkTo(endGuideline)
                            start.linkTo(startGuideline)
                            top.linkTo(topGuideline)
                            bottom.linkTo(spacerE.top)
                            // fillToConstraints sizes the column to exactly the span between the
                            // guidelines and from the midpoint down to the spacer; the column's
                            // own verticalScroll lets text longer than that box scroll inside it.
                            width = Dimension.fillToConstraints
                            height = Dimension.fillToConstraints
                        }
                        .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // Good to Know pill
                Box(
                    modifier =
                        Modifier
                            .padding(bottom = AppTheme.spacing.carousel_title_padding)
                            .clip(
                                RoundedCornerShape(
                                    dimensionResource(DimenResIds.corner_radius_extra_small),
                                ),
                            )
                            .background(
                                color = colorResource(CarColorResIds.car_carousel_tip_bg_color),
                            ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The Box applies its padding before clip and background, so that padding
                    // spaces the pill from the title without being tinted; the Text's own padding
                    // forms the coloured inset around the label.
                    Text(
                        text = stringResource(StringResIds.good_to_know),
                        modifier =
                            Modifier
                                .padding(
                                    horizontal = AppTheme.spacing.xs,
                                    vertical = AppTheme.spacing.xxs,
                                )
                                .wrapContentWidth(),
                        style =
                            AppTheme.typography.labelMedium.copy(
                                color =
                                    colorResource(ColorTokens.diffuser_status_banner_default_text_color),
                            ),
                        textAlign = TextAlign.Center,
                    )
                }

                // Title
                Text(
                    text = carouselInformation.carouselTitles[index],
                    modifier = Modifier.fillMaxWidth(),
                    style =
                        AppTheme.typography.titleLarge.copy(
                            color = colorResource(ColorTokens.white),
                        ),
                    textAlign = TextAlign.Center,
                )

                // Description
                Text(
                    text = carouselInformation.carouselDescriptions[index],
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .padding(
                                top = dimensionResource(DimenResIds.default_vertical_padding_body),
                            ),
                    style =
                        AppTheme.typography.bodyMedium.copy(
                            color = colorResource(ColorTokens.white),
                        ),
                    textAlign = TextAlign.Center,
                )
            }
            // The spacer is anchored only by its bottom to the parent; its height sets the gap
            // kept below the text column, whose bottom links to the spacer's top.
            Spacer(
                Modifier.constrainAs(spacerE) {
                    bottom.linkTo(parent.bottom)
                }.height(AppTheme.spacing.toast_top_padding),
            )
        }
    }
}
