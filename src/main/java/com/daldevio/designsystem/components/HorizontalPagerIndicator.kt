/*
 * Renders a page indicator for a Compose pager as a horizontal row of fixed-size circular dots
 * separated by spacing. It recomposes as the pager's current page changes.
 */
package com.daldevio.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.Dp
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R

/**
 * One dot per page; the dot of pagerState.currentPage is drawn in activeColor, the others in inactiveColor.
 */
@Composable
fun HorizontalPagerIndicator(
    pagerState: PagerState,
    pageCount: Int,
    modifier: Modifier = Modifier,
    activeColor: Color = PuraTheme.colors.onBackground,
    inactiveColor: Color = PuraTheme.colors.divider,
    spacing: Dp = PuraTheme.globalDimens.paddingSmall,
) {
    // modifier goes on the row only; each dot builds its own Modifier.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(spacing),
    ) {
        // The dot count follows pageCount, not the pager. With 0 no dots are drawn, and a
        // currentPage outside 0 until pageCount lights no dot.
        repeat(pageCount) { page ->
            Box(
                modifier = Modifier
                    .size(dimensionResource(id = R.dimen.size_8))
                    .clip(CircleShape)
                    .background(if (pagerState.currentPage == page) activeColor else inactiveColor)
            )
        }
    }
}
