/*
 * Draws a car diffuser in which a fragrance cartridge image loops through an insert or remove
 * motion behind a top image. Each public composable measures its Box's height once laid out. It
 * derives a vertical travel (height / 6) and a bottom padding (height / 2.5) from that height, and
 * drives the offset and alpha from one infinite transition. The private composable then stacks the
 * cartridge, the top image and, for CAR_PRO only, the fragrance image. The top image reports its
 * own size and the cartridge is sized to match it, so the cartridge has zero size until the top
 * image has been measured.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.keyframes
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.daldevio.base.entities.DiffuserType
import kotlin.math.max
import com.daldevio.base.R

/**
 * Loops the cartridge sliding up into place while fading in. Both animations repeat every 2000 ms
 * (offset: 200 ms delay plus 1800 ms; alpha: 2000 ms), so they stay in step.
 */
@Composable
fun DiffuserInsertFragranceImageComponentCar(
    diffuserType: DiffuserType,
    fragranceRes: Int
) {
    // Holds the Box's measured height in pixels, set in onGloballyPositioned, despite the name; it
    // is 0 until the first layout.
    val cartridgeWidth = remember { mutableIntStateOf(0) }
    // derivedStateOf only notifies readers when the > 0 test flips, not on every height change.
    val isCartridgeWidthAvailable = remember {
        derivedStateOf { cartridgeWidth.intValue > 0 }
    }

    // Travel distance of the cartridge, recomputed whenever the height changes; e.g. a height of
    // 300 px gives 50, which is later applied as 50.dp.
    val cartridgeTime = remember(cartridgeWidth.intValue) {
        cartridgeWidth.intValue / 6f
    }

    val cartridgeTransition = rememberInfiniteTransition(
        label = "InsertFragranceCartridgeTransition"
    )

    // Before the first measurement the offset stays 0 and no offset animation is added to the
    // transition, so nothing animates over a zero distance.
    val createCartridgeOffsetY = if (!isCartridgeWidthAvailable.value) {
        0f
    } else {
        val createCartridge by cartridgeTransition.animateFloat(
            initialValue = cartridgeTime,
            targetValue = 0f,
            animationSpec = infiniteRepeatable(
                animation = keyframes {
                    // Within the 1800 ms window the offset moves from the full travel to 0 by 1300
                    // ms, then holds at 0 for the last 500 ms.
                    durationMillis = 1800
                    // The 200 ms delay matches the alpha fade-in below, so the cartridge appears
                    // in place before it starts moving.
                    delayMillis = 200
                    0f at 1300 using FastOutLinearInEasing
                },
                repeatMode = RepeatMode.Restart,
            ),
            label = "fragranceCartridgeImageOffset"
        )
        createCartridge
    }

    val createCartridgeAlpha by cartridgeTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = keyframes {
                // Alpha reaches 1 at 200 ms and stays opaque for the rest of the 2000 ms cycle,
                // then restarts from 0.
                durationMillis = 2000
                1f at 200 using LinearEasing
            },
            repeatMode = RepeatMode.Restart
        ),
        label = "fragranceCartridgeImageAlpha"
    )

    // Each layout writes the height back into cartridgeWidth, which recomputes the travel and the
    // bottom padding.
    Box(
        modifier = Modifier
            .onGloballyPositioned { coordinates ->
                cartridgeWidth.intValue = coordinates.size.height
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Bottom padding is the height divided by 2.5, converted to dp; e.g. 300 px at a density
        // of 2 gives 120 px, i.e. 60.dp.
        DiffuserFragranceImageComponentCar(
            diffuserType,
            fragranceRes,
            createCartridgeOffsetY,
            createCartridgeAlpha,
            with(LocalDensity.current) { (cartridgeWidth.intValue / 2.5f).toDp() }
        )
    }
}

/**
 * Mirrors the insert animation: the cartridge drops from 0 to the full travel and fades out at the
 * end of each 2000 ms cycle.
 */
@Composable
fun DiffuserRemoveFragranceImageComponentCar(
    diffuserType: DiffuserType,
    fragranceRes: Int
) {
    val cartridgeWidth = remember { mutableIntStateOf(0) }
    val isCartridgeWidthAvailable = remember {
        derivedStateOf { cartridgeWidth.intValue > 0 }
    }

    val cartridgeTime = remember(cartridgeWidth.intValue) {
        cartridgeWidth.intValue / 6f
    }

    val cartridgeTransition = rememberInfiniteTransition(
        label = "InsertFragranceCartridgeTransition"
    )

    val createCartridgeOffsetY = if (!isCartridgeWidthAvailable.value) {
        0f
    } else {
        val createCartridge by cartridgeTransition.animateFloat(
            initialValue = 0f,
            targetValue = cartridgeTime,
            animationSpec = infiniteRepeatable(
                animation = keyframes {
                    delayMillis = 0
                    durationMillis = 2000
                    // The offset reaches the full travel at 1300 ms and rests there until the
                    // cycle restarts at 2000 ms, snapping back to 0.
                    cartridgeTime at 1300 using FastOutLinearInEasing
                },
                repeatMode = RepeatMode.Restart,
            ),
            label = "fragranceCartridgeImageOffset"
        )
        createCartridge
    }

    // Stays opaque for 1600 ms, then fades to 0 over 400 ms, ending exactly at 2000 ms, so the
    // fade happens while the offset is at rest.
    val createCartridgeAlpha by cartridgeTransition.animateFloat(
        initialValue = 1f,
        targetValue = 0f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = 400,
                delayMillis = 1600,
                easing = LinearEasing
            ),
            repeatMode = RepeatMode.Restart
        ),
        label = "fragranceCartridgeImageAlpha"
    )

    Box(
        modifier = Modifier
            .onGloballyPositioned { coordinates ->
                cartridgeWidth.intValue = coordinates.size.height
            },
        contentAlignment = Alignment.TopStart,
    ) {
        DiffuserFragranceImageComponentCar(
            diffuserType,
            fragranceRes,
            createCartridgeOffsetY,
            createCartridgeAlpha,
            with(LocalDensity.current) { (cartridgeWidth.intValue / 2.5f).toDp() }
        )
    }
}

/**
 * Stacks the images in draw order: the cartridge behind, the top image over it, and for CAR_PRO
 * the fragrance image on top. The offset, alpha and padding come from the callers above.
 */
@Composable
private fun DiffuserFragranceImageComponentCar(
    diffuserType: DiffuserType,
    fragranceRes: Int,
    fragranceOffsetY: Float,
    fragranceAlpha: Float,
    bottomPadding: Dp
) {
    val modifier = Modifier.fillMaxSize()

    // CAR_PRO gets the pro top drawable; any other type, including CAR, gets the other one.
    val topImageRes = if (diffuserType == DiffuserType.CAR_PRO) {
        R.drawable.ic_diffuser_top_pura_car_pro
    } else {
        R.drawable.ic_diffuser_top_strong_intensity_light_pura_car_v1
    }

    // Pixel size of the top image, filled in by its onSizeChanged; while it is IntSize.Zero, the
    // cartridge image is laid out at 0 × 0.
    val diffuserImageDp = remember { mutableStateOf(IntSize.Zero) }
    val diffuserImageHeightDp = with(LocalDensity.current){
        diffuserImageDp.value.height.toDp()
    }
    val diffuserImageWidthDp = with(LocalDensity.current){
        diffuserImageDp.value.width.toDp()
    }

    // This test is on CAR, unlike the top image's test, so any type other than CAR falls to the
    // second drawable.
    val fragranceImageRes = if (diffuserType == DiffuserType.CAR) {
        R.drawable.ic_diffuser_fragrance_cartridge_car_scale_v1
    } else { // for pro size
        R.drawable.ic_diffuser_fragrance_cartridge_car
    }

    // Shrinks the cartridge to the top image's aspect ratio, but no further than the per-type minimum
    val diffuserImageScaleSize = if (diffuserImageWidthDp > diffuserImageHeightDp) {
        val size = if (diffuserType == DiffuserType.CAR_PRO) 0.96f else 0.985f

        // E.g. a top image of 200 × 180 dp gives a ratio of 0.9, so CAR uses 0.985 and CAR_PRO
        // uses 0.96. A ratio above the per-type minimum is used as is.
        max(size, diffuserImageHeightDp / diffuserImageWidthDp)
    } else {
        1f
    }

    Box(
        modifier = Modifier.fillMaxWidth().fillMaxHeight(),
        contentAlignment = Alignment.TopCenter
    ) {
        // The bottom padding computed by the caller is reserved below the stacked images inside
        // this centred Box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .align(Alignment.Center)
                .padding(bottom = bottomPadding),
            contentAlignment = Alignment.TopCenter,
        ) {
            // For cartridge image
            Image(
                painter = painterResource(fragranceImageRes),
                contentDescription = stringResource(R.string.cd_global_car_diffuser_image),
                modifier = modifier
                    .offset(y = fragranceOffsetY.dp)
                    .width(diffuserImageWidthDp)
                    .height(diffuserImageHeightDp)
                    .scale(diffuserImageScaleSize)
                    .alpha(fragranceAlpha),
                contentScale = ContentScale.Fit
            )

            // For top image
            Image(
                painter = painterResource(topImageRes),
                contentDescription = stringResource(R.string.cd_global_car_diffuser_image),
                modifier = modifier.onSizeChanged { size ->
                    diffuserImageDp.value = size
                },
                contentScale = ContentScale.Fit
            )

            // Drawn last, so the fragrance image sits above both the cartridge and the top image;
            // other types show no fragrance image.
            if (diffuserType == DiffuserType.CAR_PRO) {
                // For fragrance image
                Image(
                    painter = painterResource(fragranceRes),
                    contentDescription = stringResource(R.string.cd_global_car_diffuser_image),
                    modifier = modifier,
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}
