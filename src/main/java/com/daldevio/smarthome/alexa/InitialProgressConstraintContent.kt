/*
 * Builds the loading screen's content inside an inline ConstraintLayout: a transparent top bar, a
 * header, a body line and a progress spinner placed top to bottom. Each composition touches the
 * content tracker state and, on first use, marks the composition source as content. It then
 * declares the references and their constraints through the scope. After composition succeeds, it
 * passes a snapshot of the resulting constraints either to the start and end states or to the
 * channel.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.base.R
import com.daldevio.designsystem.components.topbar.TopNavigationTransparentBar
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import unnamed.AlexaStringIds
import unnamed.ConstraintSetSnapshot
import unnamed.GlobalStrings

// Content of the inline ConstraintLayout shown while the Alexa skill data is loading.
class InitialProgressConstraintContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val onBackClick: () -> Unit,
    private val paddingLarge: Dp
) {
    @Composable
    operator fun invoke() {
        // Written on every composition so that a reader of the same state, such as a measure
        // policy that reads a tracker during measurement, can be tied to recompositions of this
        // content.
        contentTracker.value = Unit
        // Only an Unknown source is switched to Content, so a source that is already set stays
        // unchanged on later compositions.
        if (compositionSource.value == CompositionSource.Unknown)
            compositionSource.value = CompositionSource.Content

        with(scope) {
            q()
            val __ref = u()
            val topNavigationTransparentBar = __ref.a()
            val header = __ref.i()
            val body = __ref.j()
            val progressSpinnerProgressIndicator = __ref.k()

            // The bar's start and end are both linked to the parent, which centers it
            // horizontally. Its top is linked to the parent and its bottom to the header.
            TopNavigationTransparentBar(
                Modifier.constrainAs(topNavigationTransparentBar) {
                    top.linkTo(parent.top)
                    bottom.linkTo(header.top)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                },
                onClick = onBackClick,
                useHomeNavigationMenuIcon = false
            )

            val headerText = stringResource(AlexaStringIds.alexa_skill_loading_data)
            val headerStyle = PuraTheme.typography.headerSmall
            Text(
                headerText,
                Modifier
                    .constrainAs(header) {
                        // Header and body keep paddingLarge from both parent edges. The header
                        // also keeps paddingLarge below the top bar.
                        top.linkTo(topNavigationTransparentBar.bottom, paddingLarge)
                        bottom.linkTo(body.top)
                        start.linkTo(parent.start, paddingLarge)
                        end.linkTo(parent.end, paddingLarge)
                    }
                    .padding(vertical = dimensionResource(R.dimen.default_vertical_padding_header_small)),
                style = headerStyle
            )

            val bodyText = stringResource(GlobalStrings.global_this_may_take_moments)
            val bodyStyle = PuraTheme.typography.body
            Text(
                bodyText,
                Modifier
                    .constrainAs(body) {
                        top.linkTo(header.bottom)
                        start.linkTo(parent.start, paddingLarge)
                        end.linkTo(parent.end, paddingLarge)
                    }
                    .padding(vertical = dimensionResource(R.dimen.default_vertical_padding_body)),
                style = bodyStyle
            )

            ProgressSpinner(
                Modifier.constrainAs(progressSpinnerProgressIndicator) {
                    // Bias 0.2 places the spinner a fifth of the way into the free space between
                    // the body's bottom and the parent's bottom. For example, 500 dp of free space
                    // leaves 100 dp above the spinner and 400 dp below it.
                    linkTo(top = body.bottom, bottom = parent.bottom, bias = 0.2f)
                    start.linkTo(parent.start, paddingLarge)
                    end.linkTo(parent.end, paddingLarge)
                }
            )
        }
        // Records the first constraint set, later ones are sent through the channel
        SideEffect {
            // SideEffect runs only after a composition has been applied, so constraints from a
            // discarded composition are never recorded.
            val snapshot = ConstraintSetSnapshot(scope.o().clone())
            // Once both states hold a snapshot, every later one goes to the channel. trySend does
            // not suspend; if the channel cannot accept the element, the send fails and the
            // snapshot is dropped.
            if (start.value != null && end.value != null) {
                channel.trySend(snapshot)
                return@SideEffect
            }
            // On the first run, start and end hold the same snapshot, so both ends begin from
            // identical constraints.
            start.value = snapshot
            end.value = start.value
        }
    }
}
