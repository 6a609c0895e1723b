/*
 * Shows a diffuser's fragrance bays as a carousel of vials, with a row of page dots below it and a
 * second pager of fragrance names and brands under that. FragrancePager drives the vial pager with
 * the caller's PagerState and drives the text pager with a state from
 * rememberJointPagerState(pagerState, preselectedBayPageIndex). It jumps to the preselected page
 * whenever the page count changes, and it reports each current page through onPageChange. Until
 * every bay's data is loaded, vials and text slots use one shared shimmer brush.
 * FragranceVialPlaceholder draws a vial outline with that brush, and the name and brand become
 * shimmer bars.
 */
package com.daldevio.devicecontrol.diffusercontrol

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.designsystem.components.FragranceVial
import com.daldevio.designsystem.components.shimmer.createShimmerBrush
import com.daldevio.designsystem.components.shimmer.rememberShimmerAnimationState
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.nonScaledSp
import com.daldevio.designsystem.utility.rememberJointPagerState
import kotlin.math.absoluteValue
import com.daldevio.base.R
import unnamed.DiffuserBayFragrance

/**
 * The vial pager reads fragranceMapState.values by position, so pagerState's page count must not
 * exceed the map size. The text pager looks up bays with DiffuserBayType.fromBayIndex(page + 1).
 * The two pagers show the same bay only if the map iterates in bay order.
 */
@Composable
fun FragrancePager(
    pagerState: PagerState,
    fragranceMapState: Map<DiffuserBayType, DiffuserBayFragrance>,
    onPageChange: (currentPageIndex: Int) -> Unit,
    onAddFragrance: () -> Unit,
    onOpenScentNotes: () -> Unit,
    preselectedBayPageIndex: Int,
    modifier: Modifier = Modifier
) {
    val fragranceKeys = rememberJointPagerState(pagerState, preselectedBayPageIndex)

    // Keyed on pageCount, so this runs on first composition and again whenever the number of bays
    // changes, each time snapping back to the preselected page.
    LaunchedEffect(key1 = pagerState.pageCount) {
        pagerState.scrollToPage(preselectedBayPageIndex)
    }

    // Runs on first composition, which reports the starting page, and again whenever currentPage
    // changes.
    LaunchedEffect(key1 = pagerState.currentPage) {
        onPageChange(pagerState.currentPage)
    }

    // all() on an empty map returns true, so a map with no bays counts as loaded and no shimmer is
    // shown.
    val allLoaded = fragranceMapState.values.all { it.isDiffuserBayDataLoaded }

    // The shimmer animation is only enabled while some bay is still loading.
    val shimmerAnimationState = rememberShimmerAnimationState(500, !allLoaded)
    val shimmerBrush = createShimmerBrush(
        colorResource(R.color.vial_shimmer_background),
        colorResource(R.color.vial_shimmer_color),
        animationState = shimmerAnimationState
    )

    BoxWithConstraints(modifier.padding(bottom = PuraTheme.globalDimens.paddingNormal)) {
        val containerWidth = with(LocalDensity.current) { constraints.maxWidth.toDp() }
        // Example: a 360dp container gives pageWidth 180dp and startSpacing 90dp, so
        // sidePageOffset = 90 - 180 / 1.8 = -10dp.
        val pageWidth = containerWidth / 2f
        val startSpacing = (containerWidth - pageWidth) / 2f
        // Horizontal shift that pulls the neighbouring vials towards the centred one
        val sidePageOffset = startSpacing - pageWidth / 1.8f

        // Padding of startSpacing on each side centres the half-width page: 90 + 180 + 90 = 360dp.
        val contentPadding = PaddingValues(horizontal = startSpacing)

        Column(
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // beyondViewportPageCount = 2 keeps two extra pages composed on each side, so vials
            // scaled down or shifted in from off-screen are already laid out.
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(0.6f),
                contentPadding = contentPadding,
                pageSize = PageSize.Fixed(pageWidth),
                beyondViewportPageCount = 2
            ) { page ->

                val offset =
                    sidePageOffset * (page - pagerState.currentPage)

                // The values are copied to a list on every page composition, and the entry is
                // taken by position rather than by bay key.
                val vialUrl = fragranceMapState.values.toList()[page].fragrance?.vialUrl
                // A null fragrance, or one without an id, counts as not set.
                val fragranceSet =
                    fragranceMapState.values.toList()[page].fragrance?.hasId() == true

                // Only the centred vial responds to taps, and only once everything has loaded. A
                // set fragrance opens the scent notes, an unset one starts adding a fragrance.
                val vialClickModifier = if (page == pagerState.currentPage && allLoaded) {
                    Modifier.clickable {
                        if (fragranceSet) {
                            onOpenScentNotes()
                        } else {
                            onAddFragrance()
                        }
                    }
                } else {
                    Modifier
                }

                // EmptyVial and the shimmer placeholder are passed in as the disabled and fallback
                // content. allLoaded and fragranceSet are passed through as showImage and
                // showVial.
                FragranceVial(
                    imageUrl = vialUrl,
                    showImage = allLoaded,
                    showVial = fragranceSet,
                    disabledContent = { EmptyVial() },
                    fallbackContent = { FragranceVialPlaceholder(shimmerBrush = shimmerBrush) },
                    modifier = Modifier
                        .graphicsLayer {
                            // translationX is built from the integer currentPage, so it changes
                            // only when the current page changes. The scale below also uses
                            // currentPageOffsetFraction, so it changes smoothly while the user
                            // drags.
                            translationX =
                                offset.toPx()
                            val pageOffset =
                                pagerState.currentPage - page + pagerState.currentPageOffsetFraction
                            // Example: the centred page has scale 1 and a direct neighbour 0.75.
                            // With currentPage 0, page 1 and fraction 0.5, pageOffset is -0.5,
                            // giving scale 0.875.
                            val scale = 1 - 0.25f * pageOffset.absoluteValue
                            scaleX = scale
                            scaleY = scale
                        }
                        .then(vialClickModifier)
                )
            }

            // The weights add up to 0.67, so the vial pager gets about 0.6 / 0.67 ≈ 90% of the
            // height left over after the indicator and the text pager are measured.
            Spacer(modifier = Modifier.weight(0.005f))

            // With a single bay there is nothing to page through, so the dots are hidden.
            if (pagerState.pageCount > 1) {
                PagerIndicator(pagerState, Modifier.fillMaxWidth())
            }

            Spacer(modifier = Modifier.weight(0.03f))

            // Text page 0 maps to bay index 1, page 1 to bay index 2, and so on.
            HorizontalPager(state = fragranceKeys) { page ->
                var fragranceName: String
                var fragranceBrand: String

                // A page with no matching map entry shows empty text.
                if (fragranceMapState.isEmpty() || fragranceMapState.size <= page) {
                    fragranceName = ""
                    fragranceBrand = ""
                } else {
                    val entity = fragranceMapState[DiffuserBayType.fromBayIndex(page + 1)]?.fragrance

                    // The loading case is tested first, so placeholders blank the text no matter
                    // what the entity holds. A null entity and one without an id both show the
                    // no-fragrance message. Unknown fragrances get their own label, and a null
                    // brand becomes empty.
                    when {
                        !allLoaded -> {
                            fragranceName = ""
                            fragranceBrand = ""
                        }

                        entity == null -> {
                            fragranceName =
                                stringResource(id = R.string.fragrance_control_no_fragrance_info)
                            fragranceBrand = ""
                        }

                        !entity.hasId() -> {
                            fragranceName =
                                stringResource(id = R.string.fragrance_control_no_fragrance_info)
                            fragranceBrand = ""
                        }

                        entity.isUnknown() -> {
                            fragranceName = stringResource(id = R.string.unknown_fragrance)
                            fragranceBrand = ""
                        }

                        else -> {
                            fragranceName = entity.name
                            fragranceBrand = entity.brand ?: ""
                        }
                    }
                }

                // While loading, the empty texts get fixed shimmer widths. For the name, padding
                // comes before clip and background, so its shimmer bar sits inside the vertical
                // padding.
                val fragranceNameModifier = if (allLoaded) {
                    Modifier.padding(PuraTheme.globalDimens.defaultVerticalPaddingBody)
                } else {
                    Modifier
                        .width(dimensionResource(R.dimen.fragrance_pager_fragrance_name_shimmer_width))
                        .padding(
                            vertical = PuraTheme.globalDimens.defaultVerticalPaddingBody
                        )
                        .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge))
                        .background(shimmerBrush)
                }

                val fragranceBrandModifier = if (allLoaded) {
                    Modifier
                } else {
                    Modifier
                        .width(dimensionResource(R.dimen.fragrance_pager_brand_name_shimmer_width))
                        .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge))
                        .background(shimmerBrush)
                }

                val fragranceNameTextStyle = PuraTheme.typography.bodyLarge.copy(
                    color = PuraTheme.colors.onButton,
                    lineHeight = PuraTheme.globalDimens.lineHeightBody
                )

                val fragranceBrandTextStyle = PuraTheme.typography.bodySmall.copy(
                    color = Color.White,
                    fontSize = with(PuraTheme.globalDimens) { fontSizeBodySmall.nonScaledSp }
                )

                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = PuraTheme.globalDimens.paddingNormal),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = fragranceName,
                        modifier = fragranceNameModifier,
                        style = fragranceNameTextStyle,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                    Text(
                        text = fragranceBrand,
                        modifier = fragranceBrandModifier,
                        style = fragranceBrandTextStyle,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1
                    )
                }
            }

            Spacer(modifier = Modifier.weight(0.035f))
        }
    }
}

/**
 * Draws a vial outline from three stacked rounded rectangles scaled to the measured height. On
 * first composition the size is zero, so nothing is drawn until onSizeChanged stores the real size
 * and triggers a recomposition.
 */
@Composable
fun FragranceVialPlaceholder(
    shimmerBrush: Brush,
    modifier: Modifier = Modifier
) {
    val cornerRadiusLarge = PuraTheme.globalDimens.cornerRadiusLarge
    val cornerRadiusNone = PuraTheme.globalDimens.cornerRadiusNone
    val cornerRadiusNormal = PuraTheme.globalDimens.cornerRadiusNormal

    var size by remember {
        mutableStateOf(IntSize.Zero)
    }
    val height = with(LocalDensity.current) {
        size.height.toDp()
    }

    // Vial proportions relative to the available height
    val vialHeight = 0.81f * height
    val fragrancePagerVialWidth = vialHeight * 0.4f
    val topOffset = height * 0.141f
    val unNeckHeight = vialHeight * 0.18f
    val neckWidth = vialHeight * 0.11f
    val bodyWidth = vialHeight * 0.255f
    val bodyHeight = vialHeight * 0.565f
    val neckGap = vialHeight * 0.25f

    // Neck, shoulder and body of the vial, stacked from top to bottom
    fun DrawScope.drawShapes() {
        // The neck is drawn 2dp taller than neckGap and the shoulder 4dp taller than unNeckHeight,
        // so each shape overlaps the next one and no gap shows between them.
        drawRoundRect(
            brush = shimmerBrush,
            topLeft = Offset((fragrancePagerVialWidth.toPx() - neckWidth.toPx()) / 2, topOffset.toPx()),
            size = Size(neckWidth.toPx(), neckGap.toPx() + 2.dp.toPx()),
            cornerRadius = CornerRadius(cornerRadiusNone.toPx())
        )
        drawRoundRect(
            brush = shimmerBrush,
            topLeft = Offset((fragrancePagerVialWidth.toPx() - bodyWidth.toPx()) / 2, topOffset.toPx() + neckGap.toPx()),
            size = Size(bodyWidth.toPx(), unNeckHeight.toPx() + 4.dp.toPx()),
            cornerRadius = CornerRadius(cornerRadiusNormal.toPx())
        )
        // The body starts at x = 0 and spans the full vial width, below the neck and shoulder.
        drawRoundRect(
            brush = shimmerBrush,
            topLeft = Offset(0.dp.toPx(), topOffset.toPx() + (neckGap + unNeckHeight).toPx()),
            size = Size(fragrancePagerVialWidth.toPx(), bodyHeight.toPx()),
            cornerRadius = CornerRadius(cornerRadiusLarge.toPx())
        )
    }

    Box(
        modifier
            .fillMaxSize()
            .onSizeChanged {
                size = it
            },
        contentAlignment = Alignment.TopCenter,
    ) {
        // This box is only bodyHeight + neckGap tall, but the shapes reach topOffset + neckGap +
        // unNeckHeight + bodyHeight (378.78dp in the 400dp example). drawBehind does not clip, so
        // the drawing extends past the box into the outer container.
        Box(
            Modifier
                .size(
                    width = fragrancePagerVialWidth,
                    height = bodyHeight + neckGap
                )
                .drawBehind {
                    drawShapes()
                }
        )
    }
}

/**
 * A solid red brush makes the placeholder outline visible without the shimmer animation.
 */
@Preview(showBackground = true)
@Composable
private fun FragranceVialPlaceholderPreview() {
    PuraTheme {
        FragranceVialPlaceholder(shimmerBrush = SolidColor(Color.Red))
    }
}

/**
 * Draws one outlined circle per page and fills the circle of the current page. The stroke width is
 * converted to pixels once, outside the loop.
 */
@Composable
private fun PagerIndicator(pagerState: PagerState, modifier: Modifier = Modifier) {
    val stroke = with(LocalDensity.current) {
        dimensionResource(id = R.dimen.fragrance_pager_indicator_stroke_width)
            .toPx()
    }
    val indicatorSize = dimensionResource(id = R.dimen.fragrance_pager_indicator_size)
    val indicatorPadding =
        dimensionResource(id = R.dimen.fragrance_pager_indicator_horizontal_padding)

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(pagerState.pageCount) { iteration ->
            val fillColor = pagerState.currentPage == iteration
            Canvas(
                modifier = Modifier
                    .padding(horizontal = indicatorPadding)
                    .size(indicatorSize)
            ) {
                drawCircle(
                    color = Color.White,
                    style = Stroke(width = stroke)
                )
                // The filled circle is drawn on top of the outline, so the current page's dot
                // looks solid.
                if (fillColor) {
                    drawCircle(
                        color = Color.White,
                        style = Fill
                    )
                }
            }
        }
    }
}

/**
 * Fills the whole slot with the no-vial drawing, cropped to fit. FragrancePager uses it as the
 * vial's disabled content.
 */
@Composable
private fun EmptyVial() {
    Image(
        painterResource(id = R.drawable.ic_no_vial),
        contentDescription = "",
        Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
}

/**
 * One bay gives a page count of 1, so the preview starts on page 0 and shows no page dots.
 */
@Preview
@Composable
private fun FragrancePagerPreview() {
    val dataSource = mapOf(
        DiffuserBayType.FIRST_BAY
                to DiffuserBayFragrance(DataFragranceEntity.UNSET_FRAGRANCE)
    )
    val state = rememberPagerState { dataSource.values.size }

    PuraTheme {
        FragrancePager(state, dataSource, {}, {}, {}, 0)
    }
}
