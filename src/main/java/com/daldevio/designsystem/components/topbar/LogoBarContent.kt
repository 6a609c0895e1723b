/*
 * Lays out a logo top bar inside a ConstraintLayout: an optional back button, a tinted logo image
 * and an optional close button, each positioned through constrainAs with constraint objects built
 * from three guideline values and a padding dimension. Each composition first writes the tracker
 * state and settles compositionSource, then creates references and emits the children. After every
 * successful composition a SideEffect builds a ConstraintSetSnapshot, which either seeds the empty
 * start and end states or goes to the channel. Both button callbacks are routed through the
 * ClickDebouncer.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.dimensionResource
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.utility.ClickDebouncer
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.drawable as DrawableRes

@Composable
private fun ConstraintLayoutScope.LogoBarContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    channel: Channel<ConstraintSetSnapshot>,
    start: MutableState<ConstraintSetSnapshot?>,
    end: MutableState<ConstraintSetSnapshot?>,
    onBackButtonClicked: (() -> Unit)?,
    onSurfaceColor: Color,
    onCloseButtonClicked: (() -> Unit)?,
    clickDebouncer: ClickDebouncer
) {
    contentTracker.value = Unit
    // Only an Unknown source is switched to Content, so a value already set elsewhere survives
    // recomposition unchanged.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }
    q()

    val (backButton, logo, closeButtonRef) = createRefs()

    val endGuideline = f(0.02f)

    val startGuideline = h(0.02f)

    val topGuideline = i(0.03f)

    val edgePadding = dimensionResource(DimenRes.padding_xlarge)

    // A null callback leaves the back button out of the layout entirely, and its reference then
    // constrains nothing.
    onBackButtonClicked?.let {
        BackButton(
            onClick = remember(clickDebouncer, it) {
                DebouncedActionCallback(clickDebouncer, it)
            },
            modifier = Modifier.constrainAs(
                backButton,
                BarTrailingAnchorConstraint(startGuideline, topGuideline)
            ),
            invertColor = onSurfaceColor
        )
    }

    // lp and the first argument read the same dimension, so PaddingValues(horizontal, vertical)
    // gives the logo padding_normal on all four sides.
    val lp = dimensionResource(DimenRes.padding_normal)
    Image(
        painter = painterResource(id = DrawableRes.ic_pura_logo),
        contentDescription = "",
        modifier = Modifier
            .constrainAs(
                logo,
                CenterAnchorConstraints(edgePadding, topGuideline)
            )
            .padding(
                PaddingValues(
                    dimensionResource(DimenRes.padding_normal),
                    lp
                )
            ),
        contentScale = ContentScale.Fit,
        colorFilter = ColorFilter.tint(onSurfaceColor)
    )

    // As with the back button, a null callback omits the close button and its reference goes
    // unused.
    onCloseButtonClicked?.let {
        CloseButton(
            onClick = remember(clickDebouncer, it) {
                DebouncedActionCallback(clickDebouncer, it)
            },
            modifier = Modifier.constrainAs(
                closeButtonRef,
                StartAnchorConstraints(endGuideline, topGuideline)
            ),
            invertColor = onSurfaceColor
        )
    }

    // Seeds both states on first composition, afterwards hands each new snapshot to the channel
    SideEffect {
        val snapShot = ConstraintSetSnapshot(o().clone())
        if (start.value != null && end.value != null) {
            // trySend never suspends, which a SideEffect body requires; if the channel cannot
            // accept the value, the snapshot is dropped rather than blocking composition.
            channel.trySend(snapShot)
        } else {
            start.value = snapShot
            // End receives the very same instance as start, so after the first pass both are
            // non-null and every later pass takes the channel branch.
            end.value = start.value
        }
    }
}
