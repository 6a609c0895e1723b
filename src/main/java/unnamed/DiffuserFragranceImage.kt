/*
 * Draws an animated car diffuser cartridge that slides into or out of the diffuser's top. The
 * insert and remove composables each run one infinite transition. On every frame they pass its
 * offset and alpha values to the shared private drawing composable. That composable stacks a
 * cartridge image behind a top image and sizes the cartridge from the top image's measured size.
 * For CAR_PRO it also draws the fragrance image. Both transitions use a 2000ms cycle, so offset
 * and alpha restart together.
 */
package unnamed

import androidx.annotation.DrawableRes
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.daldevio.base.entities.DiffuserType
import kotlin.math.max

/**
 * The inner Box draws its children in declaration order. The cartridge sits behind the top image,
 * and the optional fragrance overlay is drawn last. offset is read as dp and moves the cartridge
 * downward. alpha fades only the cartridge.
 */
@Composable
private fun DiffuserFragranceImageComponentCar(
    diffuserType: DiffuserType,
    @DrawableRes fragrance: Int,
    offset: Float,
    alpha: Float,
) {

    val cartridgeModifier: Modifier
    val fragranceImage: Int

    // Only CAR_PRO gets the pro top image. Every other type, not just CAR, gets the v1 top image.
    if (diffuserType == DiffuserType.CAR_PRO) {
        cartridgeModifier = Modifier.fillMaxSize()
        fragranceImage = R.drawable.ic_diffuser_top_pura_car_pro
    } else {
        cartridgeModifier = Modifier.fillMaxSize()
        fragranceImage = R.drawable.ic_diffuser_top_strong_intensity_light_pura_car_v1
    }

    // Measured size of the top image; the cartridge image is sized to match it
    var size by remember { mutableStateOf(IntSize.Zero) }

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopCenter
    ) {
        // Until onSizeChanged reports, size is zero, so both values are 0dp and the cartridge
        // draws at zero size on the first pass. The state write then causes a recomposition with
        // the measured values.
        val heightDp = with(LocalDensity.current) { size.height.toDp() }
        val widthDp = with(LocalDensity.current) { size.width.toDp() }

        // Only CAR uses the scale_v1 cartridge. CAR_PRO and any other type use the plain car
        // cartridge.
        val inhalerImage = if (diffuserType == DiffuserType.CAR)
            R.drawable.ic_diffuser_fragrance_cartridge_car_scale_v1 else
            R.drawable.ic_diffuser_fragrance_cartridge_car
        // The base scale applies only when the top image is wider than it is tall, and it never
        // drops below height/width. Example: 300dp wide by 200dp high gives max(0.96, 0.667) =
        // 0.96 for CAR_PRO. A square or zero size gives 1f.
        val aspectRatio = (if (diffuserType == DiffuserType.CAR_PRO) 0.96f else 0.985f).let { aspectRatio ->
            if (widthDp > heightDp) max(aspectRatio, heightDp / widthDp) else 1f
        }

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(bottom = AppTheme.dimens.bottomPadding),
            contentAlignment = Alignment.TopCenter
        ) {
            // This image takes the top image's measured width and height. It is then scaled by
            // aspectRatio around its center and shifted down by offset dp.
            Image(
                painter = painterResource(inhalerImage),
                contentDescription = stringResource(R.string.cd_global_car_diffuser_image),
                modifier = cartridgeModifier
                    .offset(y = offset.dp)
                    .width(widthDp)
                    .height(heightDp)
                    .scale(aspectRatio)
                    .alpha(alpha),
                contentScale = ContentScale.Fit
            )

            Image(
                painter = painterResource(fragranceImage),
                contentDescription = stringResource(R.string.cd_global_car_diffuser_image),
                modifier = cartridgeModifier
                    .onSizeChanged {
                        // This state write is the only source of widthDp and heightDp above.
                        size = it
                    },
                contentScale = ContentScale.Fit
            )

            // The fragrance drawable is drawn only here, so for any type other than CAR_PRO the
            // parameter has no visible effect.
            if (diffuserType == DiffuserType.CAR_PRO) {
                Image(
                    painter = painterResource(fragrance),
                    contentDescription = stringResource(R.string.cd_global_car_diffuser_image),
                    modifier = cartridgeModifier,
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}

/**
 * Insert loop. The cartridge fades in while held 160dp down, slides up to rest, then stays visible
 * until the cycle restarts.
 */
@Composable
internal fun DiffuserInsertFragranceImageComponentCar(
    diffuserType: DiffuserType,
    @DrawableRes image: Int,
) {
    val transition1 = rememberInfiniteTransition(label = "InsertFragranceCartridgeTransition")
    val offsetAnimPercentage by transition1.animateFloat(
        initialValue = 160f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // The 200ms delay is part of each repetition, which makes the cycle 2000ms. Trace:
                // offset stays 160 until 200ms, reaches 0 at 1500ms (1300ms after the delay) and
                // holds 0 until 2000ms.
                durationMillis = 1800
                delayMillis = 200
                0f at 1300 using LinearEasing
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "fragranceCartridgeImageOffset"
    )

    val alphaAnimPercentage by transition1.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                durationMillis = 2000
                // Alpha reaches 1 at 200ms, just as the offset delay ends, and holds 1 for the
                // remaining 1800ms.
                1f at 200 using FastOutSlowInEasing
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "fragranceCartridgeImageAlpha"
    )

    DiffuserFragranceImageComponentCar(
        diffuserType = diffuserType,
        fragrance = image,
        offset = offsetAnimPercentage,
        alpha = alphaAnimPercentage
    )
}

/**
 * Remove loop, the reverse of insert. The cartridge slides from 0 to 160dp by 1300ms and rests
 * fully visible. It then fades out in the last 400ms. On restart it snaps back to offset 0 and
 * alpha 1.
 */
@Composable
internal fun DiffuserRemoveFragranceImageComponentCar(
    diffuserType: DiffuserType,
    @DrawableRes image: Int,
) {
    val transition1 = rememberInfiniteTransition(label = "InsertFragranceCartridgeTransition")
    val offsetAnimPercentage by transition1.animateFloat(
        initialValue = 0f,
        targetValue = 160f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                delayMillis = 0
                durationMillis = 2000
                160f at 1300 using LinearEasing
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "fragranceCartridgeImageOffset"
    )

    // Delay plus duration is 1600 + 400 = 2000ms, which matches the offset cycle. The fade
    // therefore starts 300ms after the slide ends.
    val alphaAnimPercentage by transition1.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 400, delayMillis = 1600, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "fragranceCartridgeImageAlpha"
    )

    DiffuserFragranceImageComponentCar(
        diffuserType = diffuserType,
        fragrance = image,
        offset = offsetAnimPercentage,
        alpha = alphaAnimPercentage
    )
}
