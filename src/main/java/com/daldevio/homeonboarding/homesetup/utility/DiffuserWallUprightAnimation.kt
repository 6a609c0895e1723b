/*
 * Loops an illustration of a wall diffuser next to an outlet. The outlet image rotates between 0
 * and -90 degrees while the diffuser image slides between a rest offset and a moved offset. A
 * LaunchedEffect keyed on outletRotation drives the loop: each run waits four seconds, then flips
 * both states. That flip changes the key, so the effect restarts and the cycle never stops while
 * the composable is shown. Both animations use the same 1000 ms tween, so movement and rotation
 * stay in step.
 */
package com.daldevio.homeonboarding.homesetup.utility

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntOffsetAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.delay
import com.daldevio.homeonboarding.R
import unnamed.drawDefaultColoredNightlightCircle
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds

/**
 * Renders the animation inside the theme with the v3 wall installation drawable.
 */
@Preview(showBackground = true)
@Composable
private fun DiffuserV3UprightAnimationPreview(){
    PuraTheme {
        DiffuserWallUprightAnimation(wallImageRes = R.drawable.ic_diffuser_v3_wall_installation)
    }
}

/**
 * topPadding both pads the Box and shifts the diffuser's rest position up by the same amount.
 */
@Composable
fun DiffuserWallUprightAnimation(@DrawableRes wallImageRes: Int, topPadding: Dp = PuraTheme.globalDimens.paddingNone){
    var isPositionMoved by remember { mutableStateOf(false)}
    var outletRotation by remember { mutableFloatStateOf(0f) }

    val pixelSizeCalculator = LocalDensity.current
    // At density 2.0, 60dp becomes 120 px, so the moved offset is (-120, 120): left and down.
    val pixelValue = with(pixelSizeCalculator) { 60.dp.toPx() }.roundToInt()
    val pixelPaddingValue = with(pixelSizeCalculator) { topPadding.toPx() }.roundToInt()


    val easingFunction = LinearOutSlowInEasing
    val diffuserPositionOffset by animateIntOffsetAsState(
        targetValue = if(isPositionMoved) {
            IntOffset(-pixelValue, pixelValue)
        } else {
            // The rest offset cancels the Box's top padding. With 16dp padding at density 2.0, y
            // is -32, which lifts the diffuser back to the Box's outer top edge.
            IntOffset(0,-pixelPaddingValue)
        },
        animationSpec = tween(durationMillis = 1000, easing = easingFunction),
        label = "Diffuser position animation"
    )

    // Trails outletRotation over the same 1000 ms tween, so the outlet turns while the diffuser
    // moves.
    val animatedOutletRotation by animateFloatAsState(
        targetValue = outletRotation,
        animationSpec = tween(durationMillis = 1000, easing = easingFunction),
        label = "Outlet animation"
    )

    // Animate the movement
    LaunchedEffect(outletRotation) {
        // Only these two values continue the loop. Starting at 0: after 4 s the position flips to
        // moved and the rotation becomes -90. The key change restarts the effect, and 4 s later
        // both flip back. Each 4 s wait overlaps the 1 s animation, leaving about 3 s at rest.
        if (outletRotation == 0f || outletRotation == -90f) {
            delay(4.seconds)
            isPositionMoved = !isPositionMoved
            outletRotation = if (outletRotation != 0f) 0f else -90f
        }
    }

    Box(
        modifier = Modifier
            .padding(top = topPadding),
        contentAlignment = Alignment.TopStart
    ){

        // Drawn first, so the diffuser image paints over it; the rotation turns the outlet about
        // its own center.
        Image(
            painter = painterResource(id = R.drawable.ic_outlet),
            contentDescription = stringResource(id = R.string.cd_electrical_outlet),
            alignment = Alignment.Center,
            modifier = Modifier
                .rotate(animatedOutletRotation)
                .align(Alignment.Center)
                .padding(
                    horizontal = PuraTheme.globalDimens.paddingLarge,
                    vertical = PuraTheme.globalDimens.paddingXxlarge
                )
        )

        // Reading the animated offset inside the offset lambda defers the read to placement, so
        // each animation frame moves the image without recomposing it.
        Image(
            painter = painterResource(id = wallImageRes),
            contentDescription = stringResource(id = R.string.cd_device_setup_dialog_wall_diffuser_image),
            modifier = Modifier
                .align(Alignment.TopCenter)
                .size(180.dp)
                .offset {
                    diffuserPositionOffset
                }
                .drawDefaultColoredNightlightCircle(),
            alignment = Alignment.TopCenter
        )
    }
}
