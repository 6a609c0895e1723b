/*
 * Draws the loading screen shown while Alexa skill data is fetched, as content inside a
 * ConstraintLayout. The screen is a transparent top bar with a back action, a heading, a
 * subheading and a progress spinner, stacked vertically. Each call writes the shared tracker state
 * and reads the scope's helper hash. It then resets the scope, creates four references and chains
 * each element's constraints to its neighbours. Finally it compares the hash again and, if the
 * hash changed, schedules the helpers-changed callback for after composition.
 */
package com.daldevio.smarthome.alexa

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.base.R
import com.daldevio.designsystem.components.topbar.TopNavigationTransparentBar
import com.daldevio.designsystem.theme.PuraTheme

import unnamed.AlexaStringIds
import unnamed.GlobalStrings

/**
 * The scope and tracker come from the enclosing layout. paddingLarge is the horizontal inset
 * passed to every constraint builder except the top bar's.
 */
internal class InitialProgressConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val scope: ConstraintLayoutScope,
    private val onHelpersChanged: () -> Unit,
    private val onBackClick: () -> Unit,
    private val paddingLarge: Dp,
) {
    @Composable
    operator fun invoke() {
        contentTracker.value = Unit

        // The hash is captured before the reset so that a change made while building the
        // constraints can be detected at the end.
        val localHelperUpdater = scope.helpersHashCode
        // The reset comes before createRefs, so references and helpers from an earlier pass are
        // not reused.
        scope.reset()

        with(scope) {
            // The references are destructured in the order of the vertical chain: bar, heading,
            // subheading, spinner.
            val (topNavigationBarRef, headingTextRef, subHeadingTextRef, spinnerRef) = createRefs()


            // The bar anchors only to the heading below it and takes no horizontal padding.
            TopNavigationTransparentBar(
                modifier = Modifier
                    .constrainAs(
                        ref = topNavigationBarRef,
                        constrainBlock = topBarConstraints(theNextAnchor = headingTextRef),
                    ),
                onBackClick = onBackClick,
                showDivider = false,
            )


            // The constraint builder sets the horizontal inset, so the padding modifier adds only
            // vertical space.
            Text(
                text = stringResource(AlexaStringIds.alexa_skill_loading_data),
                modifier = Modifier
                    .constrainAs(
                        ref = headingTextRef,
                        constrainBlock = headerConstraints(
                            theEarlierAnchor = topNavigationBarRef,
                            horizontalPadding = paddingLarge,
                            theNextAnchor = subHeadingTextRef,
                        ),
                    )
                    .padding(
                        horizontal = 0.dp,
                        vertical = dimensionResource(R.dimen.default_vertical_padding_header_small),
                    ),
                style = PuraTheme.typography.headerSmall,
            )



            // The subheading anchors to the heading above it and names no next anchor; the spinner
            // positions itself against the subheading instead.
            Text(
                text = stringResource(GlobalStrings.global_this_may_take_moments),
                modifier = Modifier
                    .constrainAs(
                        ref = subHeadingTextRef,
                        constrainBlock = bodyConstraints(
                            theEarlierAnchor = headingTextRef,
                            horizontalPadding = paddingLarge,
                        ),
                    )
                    .padding(
                        horizontal = 0.dp,
                        vertical = dimensionResource(R.dimen.default_vertical_padding_body),
                    ),
                style = PuraTheme.typography.body,
            )



            // As the last element in the chain, the spinner anchors only to the subheading.
            ProgressSpinner(
                modifier = Modifier
                    .constrainAs(
                        ref = spinnerRef,
                        constrainBlock = spinnerConstraints(
                            theEarlierAnchor = subHeadingTextRef,
                            horizontalPadding = paddingLarge,
                        ),
                    ),
            )
        }


        // Notify after composition when the helpers of the layout changed
        if (localHelperUpdater != scope.helpersHashCode) {
            // SideEffect runs the callback only after this composition is applied, so the owner's
            // state is not changed mid-composition.
            SideEffect(onHelpersChanged)
        }
    }
}
