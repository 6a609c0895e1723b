/*
 * Builds the design system's toolbars: a collapsing scaffold whose title animates as the body
 * scrolls, a fixed top bar with an optional navigation icon, and the one-line title that bar
 * shows. In the collapsing version, one progress value from the scaffold state drives the title's
 * font size, box height and font weight, so all three change together. Sizes come from
 * PuraToolbarDefaults and dimension resources, and colors and type styles come from PuraTheme.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.daldevio.designsystem.components.IndicatorType
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fontDimenResource

import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes
import unnamed.roundWeight

import me.onebone.toolbar.CollapsingToolbarScaffold
import me.onebone.toolbar.CollapsingToolbarScaffoldScope
import me.onebone.toolbar.ScrollStrategy
import me.onebone.toolbar.rememberCollapsingToolbarScaffoldState

@Composable
fun CollapsingToolbarScaffold(
    title: String,
    content: @Composable CollapsingToolbarScaffoldScope.() -> Unit
) {
    // The state is remembered across recompositions, and progress is read during composition, so
    // every value below is recomputed from it.
    val state = rememberCollapsingToolbarScaffoldState()
    val progress = state.toolbarState.progress

    val toolbarFontSize = fontDimenResource(DimenRes.font_size_toolbar).value
    val headerFontSize = fontDimenResource(DimenRes.font_size_header_small).value

    // Linear interpolation between the two font sizes; with sizes 16 and 24, progress 0 gives
    // 16sp, 0.5 gives 20sp and 1 gives 24sp.
    val fontSize = (
        toolbarFontSize +
            (headerFontSize - toolbarFontSize) *
            progress
        ).sp

    // The raw header font number is reused as a dp amount, so with a header size of 24, progress 1
    // takes 24.dp off the default height and progress 0 takes nothing.
    val height = PuraToolbarDefaults.toolbarDefaultHeight -
        (headerFontSize * progress).dp

    // Compose defines Normal as 400 and SemiBold as 600, so progress 0.5 yields 500 before
    // roundWeight.
    val fontWeight =
        (FontWeight.Normal.weight + (FontWeight.SemiBold.weight - FontWeight.Normal.weight) * progress).roundWeight() // interpolate the weight between normal and semi-bold

    // With ExitUntilCollapsed, scrolling first collapses the toolbar down to its smallest height
    // before the body scrolls. The first box is pinned at full max height to paint the background
    // behind the moving title and the pinned back image.
    CollapsingToolbarScaffold(
        modifier = Modifier.fillMaxSize(),
        state = state,
        scrollStrategy = ScrollStrategy.ExitUntilCollapsed,
        toolbar = {
            Box(
                modifier = Modifier
                    .background(PuraTheme.colors.background)
                    .fillMaxWidth()
                    .height(PuraToolbarDefaults.toolbarMaxHeight)
                    .pin()
            )
            Box(
                modifier = Modifier
                    .height(height)
                    .road(
                        whenCollapsed = Alignment.Center,
                        whenExpanded = Alignment.BottomStart
                    )
                    .padding(horizontal = dimensionResource(DimenRes.padding_normal_horizontal)),
                contentAlignment = Alignment.Center
            ) {
                // The enclosing box moves from bottom-start when expanded to center when
                // collapsed, and this text uses the interpolated size and weight.
                Text(
                    text = title,
                    fontWeight = FontWeight(fontWeight),
                    textAlign = TextAlign.Center,
                    style = PuraTheme.typography.headerSmall.copy(fontSize = fontSize)
                )
            }
            Image(
                painter = painterResource(DrawableRes.ic_back),
                contentDescription = null,
                modifier = Modifier
                    .pin()
                    .padding(dimensionResource(DimenRes.padding_normal))
            )
        },
        body = content
    )
}

/**
 * The navigation icon slot gets a lambda only when type is non-null, so with no type the bar has
 * no icon at all.
 */
@Composable
fun Toolbar(
    title: String,
    type: IndicatorType? = null,
    onBackClick: (() -> Unit)? = null
) {
    TopAppBar(
        title = { ToolbarTitle(title) },
        navigationIcon = type?.let { indicatorType ->
            {
                // A tap does nothing when onBackClick is null, but the button is still shown.
                IconButton(onClick = { onBackClick?.invoke() }) {
                    Icon(
                        imageVector = ImageVector.vectorResource(indicatorType.indicatorRes),
                        contentDescription = ""
                    )
                }
            }
        },
        backgroundColor = PuraTheme.colors.surface,
        contentColor = PuraTheme.colors.onSurface,
        elevation = 0.dp
    )
}

/**
 * Centered single-line title that fills the width and ellipsizes overflow, with end padding set to
 * PuraToolbarDefaults.toolbarIconPadding.
 */
@Composable
fun ToolbarTitle(
    title: String
) {
    Text(
        text = title,
        modifier = Modifier
            .padding(end = PuraToolbarDefaults.toolbarIconPadding)
            .fillMaxWidth(),
        style = PuraTheme.typography.toolbar,
        textAlign = TextAlign.Center,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1
    )
}
