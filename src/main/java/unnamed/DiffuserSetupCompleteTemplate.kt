/*
 * Shows a full-screen completion screen: a cropped background, a success image that shrinks from
 * an enlarged scale into place (and can also slide up), and a header, description and button that
 * fade in. A single transition, moved from false to true on first composition, drives three
 * animated values that the layout reads. ConstraintLayout puts the image between the screen top
 * and a packed chain of text and button, and that chain sits between the image's bottom and the
 * screen bottom. The only exit is onDoneClick.
 */
package unnamed

import androidx.activity.compose.BackHandler
import androidx.annotation.DrawableRes
import androidx.compose.animation.core.EaseInOut
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension

@Composable
fun DiffuserSetupCompleteTemplate(
    @DrawableRes imageResId: Int,
    initialScale: Float = 1.5f,
    fraction: Float = 0.8f,
    initialOffset: Boolean = false,
    onDoneClick: () -> Unit,
) {
    // Starts hidden and immediately targets the shown state so the opening animations run on entry.
    val currentState = remember { MutableTransitionState(false) }
    // Assigning true again on later recompositions leaves the target unchanged, so the transition
    // runs from false to true once, started by the first composition.
    currentState.targetState = true
    val transition = updateTransition(transitionState = currentState, label = "opening transition")
    // Scale goes from initialScale to 1 over 800 ms. With the default of 1.5 the image starts at
    // 150% and settles at its laid-out size. Scale is applied at draw time, so neighbours do not
    // move while it shrinks.
    val imageScale by transition.animateFloat(
        transitionSpec = {
            tween(durationMillis = 800, easing = EaseInOut)
        },
        label = "image anim"
    ) {
        if (it) 1f else initialScale
    }

    val imageTopPadding by transition.animateDp(
        transitionSpec = {
            tween(durationMillis = 800, easing = EaseInOut)
        },
        label = "image top padding anim"
    ) {
        // When initialOffset is false, both states give padding_none and the padding never
        // animates. When it is true, the image starts pushed down by
        // setup_complete_diffuser_initial_top_padding and slides up to zero in step with the
        // scale.
        if (initialOffset) {
            if (it) {
                dimensionResource(R.dimen.padding_none)
            } else {
                dimensionResource(R.dimen.setup_complete_diffuser_initial_top_padding)
            }
        } else {
            dimensionResource(R.dimen.padding_none)
        }
    }

    // The fade waits 150 ms and then runs for 750 ms, so it ends at 900 ms, which is 100 ms after
    // the image animations finish.
    val contentAlpha by transition.animateFloat(
        transitionSpec = {
            tween(durationMillis = 750, delayMillis = 150)
        },
        label = "content anim"
    ) {
        if (it) 1f else 0f
    }
    // Back presses are swallowed on this screen.
    BackHandler {}

    ConstraintLayout(modifier = Modifier.fillMaxSize()) {
        // One reference per element, used below to link the elements to each other and to the
        // parent.
        val (backgroundImage, image, header, description, button) = createRefs()

        // background image
        Box(
            modifier = Modifier
                .paint(
                    painter = painterResource(id = R.drawable.onboarding_done_background),
                    contentScale = ContentScale.Crop
                )
                .constrainAs(backgroundImage) {
                    // All four edges are tied to the parent with fillToConstraints, so the cropped
                    // background covers the whole screen behind everything else.
                    top.linkTo(parent.top)
                    bottom.linkTo(parent.bottom)
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                    height = Dimension.fillToConstraints
                }
        )

        // success image
        Column(
            modifier = Modifier
                .constrainAs(image) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    // The image area runs from the screen top down to the header. Its height fills
                    // that gap, so the column's centered arrangement puts the image midway in
                    // whatever space the text chain leaves.
                    linkTo(top = parent.top, bottom = header.top, bias = 0.5f)
                    height = Dimension.fillToConstraints
                    width = Dimension.fillToConstraints
                }
                .padding(vertical = dimensionResource(R.dimen.padding_large)),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The width is fraction of the column width, so the default 0.8 gives 80%.
            // aspectRatio(1f) then makes the image square, with the animated top padding placed
            // above it.
            Image(
                painter = painterResource(id = imageResId),
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .padding(top = imageTopPadding)
                    .aspectRatio(1f)
                    .scale(imageScale),
                alignment = Alignment.Center,
                contentScale = ContentScale.Fit
            )
        }

        // A packed chain keeps the header, description and button stacked together with no gaps
        // between them.
        val contentChain = createVerticalChain(
            header, description, button, chainStyle = ChainStyle.Packed
        )
        // The chain is centered in the space between the image's bottom and the screen bottom.
        // This also fixes where the image area ends.
        constrain(contentChain) {
            top.linkTo(image.bottom)
            bottom.linkTo(parent.bottom)
        }

        // Header
        Text(
            text = stringResource(R.string.device_setup_success_header),
            modifier = Modifier
                .graphicsLayer { alpha = contentAlpha }
                .constrainAs(header) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                }
                .padding(horizontal = dimensionResource(R.dimen.padding_normal_horizontal))
                .padding(vertical = dimensionResource(R.dimen.padding_small)),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.titleLarge
        )

        // Description
        Text(
            text = stringResource(R.string.device_setup_success_description_v4),
            modifier = Modifier
                .graphicsLayer { alpha = contentAlpha }
                .constrainAs(description) {
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                }
                .padding(horizontal = dimensionResource(R.dimen.padding_normal_horizontal))
                .padding(bottom = dimensionResource(R.dimen.padding_xlarge)),
            textAlign = TextAlign.Center,
            style = AppTheme.typography.bodyLarge
        )

        // Done button
        FilledRoundedButton(
            onClick = onDoneClick,
            modifier = Modifier
                .graphicsLayer { alpha = contentAlpha }
                .constrainAs(button) {
                    // Like the texts, the button stretches edge to edge. Its large bottom padding
                    // holds the whole chain above the screen bottom.
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                    width = Dimension.fillToConstraints
                }
                .padding(bottom = dimensionResource(R.dimen.padding_82))
        ) {
            Text("Add Your First Fragrance")
        }
    }
}
