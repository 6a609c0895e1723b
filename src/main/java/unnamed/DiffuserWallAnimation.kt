/*
 * Runs an endless demo loop in which a wall image slides between a raised position and a
 * lower-left position while an outlet icon behind it turns between 0 and -90 degrees. A
 * LaunchedEffect keyed on the outlet's target angle waits four seconds, then flips both targets.
 * That change of key restarts the effect, so the cycle repeats. Both animated values use the same
 * one-second tween with the same easing, so they move in step.
 */
package unnamed

import androidx.annotation.DrawableRes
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
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import kotlin.math.roundToInt
import kotlin.time.Duration.Companion.seconds

@Composable
fun DiffuserWallUprightAnimation(
    @DrawableRes imageRes: Int,
    topPadding: Dp = AppTheme.spacings.animationTopPadding,
) {
    // Target angle for the outlet and the key of the LaunchedEffect below; only 0 and -90 keep the
    // loop running.
    val outletAnim = remember { mutableFloatStateOf(0.0f) }
    val isExpanded = remember { mutableStateOf(false) }
    val density = LocalDensity.current
    val translateOffsetPx = with(density) { 60.dp.toPx().roundToInt() }
    // Negated top padding, so in its resting state the image is shifted up by the same amount the
    // Box is padded down.
    val startTopOffset = with(density) { -topPadding.toPx().roundToInt() }
    val easing = bf6.f()
    // Expanded moves the image 60dp left and 60dp down; collapsed keeps x at 0 and cancels the top
    // padding vertically.
    val start = if (isExpanded.value) IntOffset(
        x = -translateOffsetPx,
        y = translateOffsetPx
    ) else IntOffset(
        x = 0,
        y = startTopOffset
    )
    val wallAnim = animateIntOffsetAsState(
        targetValue = start,
        animationSpec = tween(durationMillis = 1000, easing = easing),
        label = "Diffuser position animation"
    )
    val outletRotation = animateFloatAsState(
        targetValue = outletAnim.value,
        animationSpec = tween(durationMillis = 1000, easing = easing),
        label = "Outlet animation"
    )

    // Every 4 seconds, swap the diffuser position and the outlet rotation
    LaunchedEffect(outletAnim.value) {
        // Any other angle stops the loop, since the effect then ends without changing its key.
        if (outletAnim.value == 0f || outletAnim.value == -90f) {
            delay(4.seconds)
            isExpanded.value = !isExpanded.value
            // Writing a new key cancels and relaunches this effect, so each state is held four
            // seconds, one of which is spent animating.
            outletAnim.value = if (outletAnim.value == 0f) -90f else 0f

        }
    }
    Box(
        modifier = Modifier
            .padding(top = topPadding)
    ) {
        // Declared first so the wall image drawn after it paints over the outlet.
        Image(
            painter = painterResource(R.drawable.ic_outlet),
            contentDescription = stringResource(R.string.cd_electrical_outlet),
            modifier = Modifier
                .rotate(outletRotation.value)
                .align(Alignment.Center)
                .padding(
                    horizontal = AppTheme.spacings.outletHorizontalPadding,
                    vertical = AppTheme.spacings.outletVerticalPadding,
                ),
            alignment = Alignment.Center
        )

        Image(
            painter = painterResource(imageRes),
            contentDescription = stringResource(R.string.cd_device_setup_dialog_wall_diffuser_image),
            modifier = Modifier
                .align(Alignment.Center)
                .size(180.dp)
                .offset { wallAnim.value }
                .drawDefaultColoredNightlightCircle(),
            alignment = Alignment.Center
        )
    }
}
