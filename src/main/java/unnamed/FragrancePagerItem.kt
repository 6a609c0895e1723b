/*
 * Builds one vial page of the pager. It picks the page's fragrance by position in the map and
 * decides whether a tap does anything and what. It then moves and scales the vial in a graphics
 * layer by its distance from the current page, and hands everything to FragranceVial.
 */
package unnamed

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.pager.PagerState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.daldevio.base.entities.DiffuserBayType

@OptIn(ExperimentalFoundationApi::class)
internal class FragrancePagerItem(
    private val maxPageOffset: Float,
    private val pagerState: PagerState,
    private val fragranceMapState: Map<DiffuserBayType, BayFragranceInfo>,
    private val hasFragrance: Boolean,
    private val onAddFragrance: () -> Unit,
    private val onOpenScentNotes: () -> Unit,
    private val shimmerBrush: Brush,
) {
    @Composable
    fun renderPage(page: Int) {
        // The offset is maxPageOffset times the value pageOffsetDirection gives for the signed
        // distance from the current page.
        val pageOffset = (maxPageOffset * pageOffsetFactor(page)).dp
        // Indexes the map values by iteration order rather than by bay key, so page must be below
        // the map size.
        val fragranceItem = fragranceMapState.values.toList()[page].fragrance
        val fragranceUrl = fragranceItem?.vialUrl
        val isIdSet = fragranceItem?.isIdSet ?: false
        // Only the centred page takes taps, and only when hasFragrance is true.
        val isClickable = page == pagerState.currentPage && hasFragrance
        val clickAction = onClickAction(isIdSet, onAddFragrance, onOpenScentNotes)
        val pageModifier = getGraphicsModifier(pageOffset, pagerState, page)
        val clickableModifier =
            if (isClickable) {
                Modifier.clickable(onClick = clickAction)
            } else {
                Modifier
            }

        FragranceVial(
            fragranceUrl = fragranceUrl,
            isIdSet = isIdSet,
            hasFragrance = hasFragrance,
            shimmerBrush = shimmerBrush,
            modifier = pageModifier.then(clickableModifier),
        )
    }

    private companion object {
        fun onClickAction(
            isIdSet: Boolean,
            onAddFragrance: () -> Unit,
            onOpenScentNotes: () -> Unit,
        ): () -> Unit {
            // A set id opens the scent notes; otherwise the tap adds a fragrance.
            val clickAction = if (isIdSet) onOpenScentNotes else onAddFragrance
            return clickAction
        }

        private fun getGraphicsModifier(
            pageOffset: Dp,
            pagerState: PagerState,
            page: Int,
        ): Modifier =
            Modifier.graphicsLayer {
                // Translation and scale are set inside the graphics layer block, so they change
                // how the vial is drawn, not its layout size.
                applyPageGraphicsLayer(pagerState, pageOffset, page, this)
            }

        fun applyPageGraphicsLayer(
            pagerState: PagerState,
            pageOffset: Dp,
            page: Int,
            layer: GraphicsLayerScope,
        ) {
            layer.apply {
                // Every page gets its own offset, whichever page is current.
                translationX = pageOffset.toPx()
                val scale = pageScaleOf(page, pagerState)
                scaleX = scale
                scaleY = scale
            }
        }
    }

    private fun pageOffsetFactor(page: Int) = pageOffsetDirection(page - pagerState.currentPage)
}
