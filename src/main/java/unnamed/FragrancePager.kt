/*
 * Lays out the fragrance carousel: a horizontal pager of vial images, a row of page dots when
 * there is more than one page, and a second pager of names that the user cannot swipe. The name
 * pager's state comes from rememberLinkedPagerState, which is given the vial pager's state. One
 * hasFragrance flag and one shimmer brush are computed here and handed to every vial and name
 * page, so all placeholders animate together. pageScaleOf shrinks each vial by its distance from
 * the current page.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.daldevio.base.entities.DiffuserBayType
import com.skydoves.landscapist.ImageOptions
import com.skydoves.landscapist.glide.GlideImage
import jp.wasabeef.glide.transformations.MaskTransformation
import kotlin.math.abs

/**
 * Takes the vial pager state from the caller and reports page changes through onPageChange.
 * diffuserPageForShimmer is both passed to rememberLinkedPagerState and used as the page the vial
 * pager jumps to.
 */
@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun FragrancePager(
    pagerState: PagerState,
    fragranceMapState: Map<DiffuserBayType, BayFragranceInfo>,
    onPageChange: (Int) -> Unit,
    onAddFragrance: () -> Unit,
    onOpenScentNotes: () -> Unit,
    diffuserPageForShimmer: Int,
    modifier: Modifier = Modifier,
) {
    // The name pager below the vials is driven by the vial pager.
    val namePagerState = rememberLinkedPagerState(pagerState, diffuserPageForShimmer)
    // Reading currentPage here makes the effect below restart whenever it changes.
    val currentPage = pagerState.currentPage
    // Runs on first composition and again whenever the page count changes, jumping without
    // animation to diffuserPageForShimmer.
    LaunchedEffect(pagerState.pageCount) {
        pagerState.scrollToPage(diffuserPageForShimmer)
    }

    // Reports the new current page to the caller once per change.
    LaunchedEffect(currentPage) { onPageChange(pagerState.currentPage) }
    // True when every bay reports isEmptyBay(), and also for an empty map, because all() over no
    // values returns true. Further down, true selects real content and false selects the shimmer
    // placeholders.
    val hasFragrance = fragranceMapState.values.all { it.isEmptyBay() }
    // The shimmer progress is told to run only while hasFragrance is false.
    val shimmerProgress = rememberShimmerProgress(500, !hasFragrance)
    // A single brush serves the whole pager, so vial placeholders and name bars shimmer in step.
    val shimmerBrush =
        rememberShimmerBrush(
            colorResource(R.color.vial_shimmer_background),
            colorResource(R.color.vial_shimmer_color),
            progress = shimmerProgress,
        )
    BoxWithConstraints(modifier = modifier.padding(bottom = AppTheme.spacing.xl)) {
        // Constraints are in pixels; converting to dp lets the page sizes below be given as Dp.
        val pagerWidth = with(LocalDensity.current) { constraints.maxWidth.toDp() }

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The current vial takes half the width, its neighbours peek in from the sides.
            val pageWidth = pagerWidth / 2
            // Example: a 360dp wide pager gives 180dp pages, 90dp padding on each side and a
            // maxPageOffset of 90 - 180 / 1.8 = -10dp.
            val horizontalPadding = (pagerWidth - pageWidth) / 2
            val maxPageOffset = horizontalPadding - pageWidth / 1.8f
            // Keeps two pages beyond the visible ones composed on each side. Each page builds a
            // fresh FragrancePagerItem and receives maxPageOffset as a plain float in dp units.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier.fillMaxWidth().weight(0.6f),
                contentPadding = PaddingValues(horizontal = horizontalPadding),
                pageSize = PageSize.Fixed(pageWidth),
                beyondViewportPageCount = 2,
            ) { page -> FragrancePagerItem(maxPageOffset.value, pagerState, fragranceMapState, hasFragrance, onAddFragrance, onOpenScentNotes, shimmerBrush).renderPage(page) }
            // The vial pager takes weight 0.6 and the spacers small weights, so these heights
            // share the space left over by the indicator and the name pager.
            Spacer(modifier = Modifier.weight(0.005f))
            // A single page gets no dots.
            if (pagerState.pageCount > 1) {
                PagerIndicator(
                    pagerState = pagerState,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(modifier = Modifier.weight(0.03f))
            // Swiping is disabled, so this pager moves only through namePagerState.
            HorizontalPager(
                state = namePagerState,
                userScrollEnabled = false,
            ) { page -> FragranceNameText(fragranceMapState, hasFragrance, shimmerBrush).renderFragranceName(page) }
            Spacer(modifier = Modifier.weight(0.035f))
        }
    }
}

/**
 * Computes scale = 1 - |currentPage - page + currentPageOffsetFraction| * 0.25. With page 1
 * current and no drag, page 1 is at 1.0 and page 2 at 0.75. Halfway through a drag (fraction 0.5),
 * page 2 is at 1 - |1 - 2 + 0.5| * 0.25 = 0.875. At a distance of four pages the scale reaches
 * zero.
 */
internal fun pageScaleOf(
    page: Int,
    pagerState: PagerState,
): Float = 1f - abs(pagerState.currentPage - page + pagerState.currentPageOffsetFraction) * 0.25f

/**
 * Shows a shimmer outline while hasFragrance is false, the empty-vial image when there is no url
 * or the id is not set, and otherwise the layered vial with the fragrance picture.
 */
@Composable
internal fun FragranceVial(
    fragranceUrl: String?,
    isIdSet: Boolean,
    hasFragrance: Boolean,
    shimmerBrush: Brush,
    modifier: Modifier,
) {
    val context = LocalContext.current
    Box(modifier = modifier) {
        when {
            !hasFragrance -> FragranceVialPlaceholder(shimmerBrush)
            fragranceUrl == null || !isIdSet -> EmptyVial()
            else ->
                Box(contentAlignment = Alignment.Center) {
                    val vialMask =
                        remember {
                            // Remembered so the mask transformation is built once while this
                            // branch stays composed, not on every recomposition.
                            RequestOptions.bitmapTransform(MultiTransformation(MaskTransformation(R.drawable.ic_vial_mask)))
                        }
                    // Images in the Box draw back to front: vial body first, then the masked
                    // fragrance picture, then the wick on top.
                    Image(
                        painter = painterResource(R.drawable.ic_vial_placeholder_v4_body),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                    // Loads the url as a bitmap with the vial mask applied, so only the
                    // vial-shaped part of the picture shows.
                    GlideImage(
                        imageModel = { fragranceUrl },
                        modifier = Modifier.fillMaxSize(),
                        requestBuilder = { Glide.with(context).asBitmap() },
                        requestOptions = { vialMask },
                        imageOptions = ImageOptions(contentScale = ContentScale.Crop),
                        previewPlaceholder = painterResource(R.drawable.ic_vial_placeholder_v4),
                    )
                    Image(
                        painter = painterResource(R.drawable.ic_vial_wick),
                        contentDescription = "",
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.Crop,
                    )
                }
        }
    }
}

@Composable
private fun EmptyVial() {
    Image(
        painter = painterResource(R.drawable.ic_no_vial),
        contentDescription = "",
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun FragranceVialPlaceholder(
    shimmerBrush: Brush,
    modifier: Modifier = Modifier,
) {
    val cornerRadius = AppTheme.spacing.cornerRadius
    val capCornerRadius = AppTheme.spacing.capCornerRadius
    val neckCornerRadius = AppTheme.spacing.neckCornerRadius
    // Starts at zero, so the first pass draws a zero-sized vial; onSizeChanged then stores the
    // real size, and the vial recomposes with it.
    var containerSize by remember { mutableStateOf(IntSize.Zero) }
    Box(
        modifier = modifier.fillMaxSize().onSizeChanged { containerSize = it },
        contentAlignment = Alignment.TopCenter,
    ) {
        // All parts of the vial are scaled from the height of the container.
        val containerHeight = with(LocalDensity.current) { containerSize.height.toDp() }
        // Example: a 200dp high container gives a 162dp vial starting 28.2dp down, with a 64.8 by
        // 91.53dp body, a 41.31 by 29.16dp neck and a 17.82 by 40.5dp cap.
        val vialHeight = 0.81f * containerHeight
        val topOffset = containerHeight * 0.141f
        val bodyHeight = 0.565f * vialHeight
        val bodyWidth = 0.4f * vialHeight
        val neckHeight = 0.18f * vialHeight
        val neckWidth = 0.255f * vialHeight
        val capHeight = 0.25f * vialHeight
        val capWidth = vialHeight * 0.11f
        // The box is only body plus cap high; the neck and the top offset carry the drawing past
        // that height, and nothing in this chain clips it.
        Box(
            modifier =
                Modifier
                    .size(width = bodyWidth, height = bodyHeight + capHeight)
                    .drawBehind {
                        val bodyWidthPx = bodyWidth.toPx()
                        val neckWidthPx = neckWidth.toPx()
                        val capWidthPx = capWidth.toPx()
                        // Shapes are drawn top to bottom, each centred on the body width: the cap
                        // at topOffset, the neck below the cap and the body below the neck. The
                        // cap is 2dp taller and the neck 4dp taller than their share, so each
                        // overlaps the shape below it.
                        val topOffsetPx = topOffset.toPx()
                        // cap
                        drawRoundRect(
                            brush = shimmerBrush,
                            topLeft = Offset((bodyWidthPx - capWidthPx) / 2, topOffsetPx),
                            size = Size(capWidthPx, capHeight.toPx() + 2.dp.toPx()),
                            cornerRadius = CornerRadius(capCornerRadius.toPx()),
                        )
                        // neck
                        drawRoundRect(
                            brush = shimmerBrush,
                            topLeft = Offset((bodyWidthPx - neckWidthPx) / 2, topOffsetPx + capHeight.toPx()),
                            size = Size(neckWidthPx, neckHeight.toPx() + 4.dp.toPx()),
                            cornerRadius = CornerRadius(neckCornerRadius.toPx()),
                        )
                        // body
                        drawRoundRect(
                            brush = shimmerBrush,
                            topLeft = Offset(0.dp.toPx(), topOffsetPx + (capHeight + neckHeight).toPx()),
                            size = Size(bodyWidthPx, bodyHeight.toPx()),
                            cornerRadius = CornerRadius(cornerRadius.toPx()),
                        )
                    },
        )
    }
}

/**
 * Draws one dot per page: every dot is a white outline, and the current page's dot is also filled.
 */
@Composable
private fun PagerIndicator(
    pagerState: PagerState,
    modifier: Modifier = Modifier,
) {
    // Stroke takes pixels, so the dimension is converted with the current density.
    val strokeWidth = with(LocalDensity.current) { dimensionResource(R.dimen.fragrance_pager_indicator_stroke_width).toPx() }
    val indicatorSize = dimensionResource(R.dimen.fragrance_pager_indicator_size)
    val indicatorPadding = dimensionResource(R.dimen.fragrance_pager_indicator_horizontal_padding)
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        for (page in 0 until pagerState.pageCount) {
            val isSelected = pagerState.currentPage == page
            Canvas(modifier = Modifier.padding(horizontal = indicatorPadding).size(indicatorSize)) {
                drawCircle(color = Color.White, style = Stroke(width = strokeWidth))
                if (isSelected) {
                    drawCircle(color = Color.White, style = Fill)
                }
            }
        }
    }
}
