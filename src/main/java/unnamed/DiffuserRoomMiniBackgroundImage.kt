/*
 * Shows the mini diffuser drawable at 40% of the available width and moves and scales it as the
 * animation factor changes. The onPlaced step stores the image's vertical root position, but only
 * while the factor is exactly 1f, which is treated as idle. The graphicsLayer step combines that
 * stored position with the screen size in pixels and the layer's own size to set translationY and
 * a uniform scale. Until a positive position has been stored, no transform is applied.
 */
package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

@Composable
internal fun SetDiffuserRoomMiniBackgroundImage(diffuserAnimFactor: Flow2, modifier: Modifier) {

    // Screen height, converted from dp to pixels with the current density so it matches the
    // layer's pixel sizes.
    val diffuserHeight =  with(LocalDensity.current){
        LocalConfiguration.current.screenHeightDp.dp.toPx()
    }
    // Screen width in pixels, used as the starting scale input below.
    val diffuserBottomSpace = with(LocalDensity.current) {
        LocalConfiguration.current.screenWidthDp.dp.toPx()
    }

    // Vertical position of the image in the root, captured while the animation is idle.
    var animatable by remember {
        mutableFloatStateOf(0f)
    }

    // derivedStateOf makes readers react only when this flips: false at exactly 1f, true for any
    // other value such as 0.5f or 0f.
    val isAnimating by remember {
        derivedStateOf{
            diffuserAnimFactor.value != 1f
        }
    }

    val diffuserModifier = modifier
        .fillMaxWidth(0.4f)
        .onPlaced{ coordinates: LayoutCoordinates ->
        val updatedValue = coordinates.positionInRoot().y
        // Storing the position only while idle keeps it as a fixed reference; positions reported
        // mid-animation are ignored.
        if (!isAnimating && updatedValue != animatable) {
            animatable = updatedValue
        }
    }
    .graphicsLayer {
        // Zero means no idle position has been stored yet, so the image is drawn untransformed.
        if(animatable > 0 ){
            translationY = Interpolators.interpolate(
                diffuserHeight,
                this.size.width,
                animatable,
                diffuserAnimFactor.value,
            )

            scaleY = Interpolators.interpolateClamped(
                diffuserBottomSpace,
                this.size.height,
                0.7f,
                diffuserAnimFactor.value
            ).also {
                // Copies the vertical scale to the horizontal axis so the image keeps its aspect
                // ratio.
                scaleX = it
            }

        }
    }

    Image(
        painterResource(R.drawable.ic_diffuser_mini),
        "",
        modifier = diffuserModifier,
        contentScale = ContentScale.Fit,
    )
}
