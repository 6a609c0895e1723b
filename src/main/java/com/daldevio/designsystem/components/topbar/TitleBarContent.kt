/*
 * Lays out a title top bar inside a ConstraintLayout: an optional back button, an optional
 * centered title row filled by caller content, and an optional icon action button, each positioned
 * through constrainAs with constraint objects built from three guideline values and a padding
 * dimension. Each composition writes the tracker state, settles compositionSource, creates the
 * references and emits the children. A SideEffect then snapshots the constraint set after every
 * successful composition, seeding the start and end states once and sending later snapshots to the
 * channel. Click callbacks are passed straight through without debouncing.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import com.daldevio.base.R.dimen as DimenRes

@Composable
private fun ConstraintLayoutScope.TitleBarContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    channel: Channel<ConstraintSetSnapshot>,
    start: MutableState<ConstraintSetSnapshot?>,
    end: MutableState<ConstraintSetSnapshot?>,
    onBackButtonClicked: (() -> Unit)?,
    titlePart: (@Composable RowScope.() -> Unit)?,
    rightActionButtonIcon: Int?,
    onRightActionButtonClicked: (() -> Unit)?,
    onSurfaceColor: Color
) {
    contentTracker.value = Unit
    // Only an Unknown source becomes Content, so a value already set elsewhere is kept on
    // recomposition.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }
    q()

    val (backButton, titleText, rightActionButton) = createRefs()

    val endGuideline = f(0.02f)

    val startGuideline = h(0.02f)

    val topGuideline = i(0.03f)

    val edgePadding = dimensionResource(DimenRes.padding_xlarge)

    // A null callback leaves the back button out, and its reference then constrains nothing.
    onBackButtonClicked?.let {
        BackButton(
            onClick = it,
            modifier = Modifier.constrainAs(
                backButton,
                BarTopBottomConstraint(startGuideline, topGuideline)
            ),
            invertColor = onSurfaceColor
        )
    }

    // The title row exists only when caller content is supplied; that content runs in the
    // RowScope, centered on both axes.
    titlePart?.let {
        Row(
            modifier = Modifier
                .constrainAs(
                    titleText,
                    BarCenteredConstraint(edgePadding, topGuideline)
                )
                .padding(vertical = PuraTheme.globalDimens.paddingXsmall)
                .padding(horizontal = PuraTheme.globalDimens.paddingXxlarge)
                .height(PuraTheme.globalDimens.paddingXxlarge),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            content = it
        )
    }

    // The action button needs both an icon and a handler; supplying only one of them hides it.
    if (rightActionButtonIcon != null && onRightActionButtonClicked != null) {
        IconButton(
            onClick = onRightActionButtonClicked,
            modifier = Modifier.constrainAs(
                rightActionButton,
                BarBelowAnchorConstraint(endGuideline, topGuideline)
            ),
            content = { ComposableIconComposable(rightActionButtonIcon, onSurfaceColor) }
        )
    }

    // Seeds both states on first composition, afterwards hands each new snapshot to the channel
    SideEffect {
        val snapShot = ConstraintSetSnapshot(o().clone())
        if (start.value != null && end.value != null) {
            // trySend never suspends, as a SideEffect body requires, so a snapshot the channel
            // cannot take is dropped instead of blocking composition.
            channel.trySend(snapShot)
        } else {
            start.value = snapShot
            // Both states share one snapshot instance, so later passes always take the channel
            // branch.
            end.value = start.value
        }
    }
}
