/*
 * Draws a diffuser image centred over a green disc whose radius is half the box's shorter side
 * times a scale, with a check mark in the top-end corner once connected. The mini and wall
 * variants pass the caller's scale through; the mini uses a fixed image and the wall uses the
 * caller's. The plus variant fixes the scale at 1. All three share the private composable, so the
 * look and the alpha rules stay the same.
 */
package unnamed

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import com.daldevio.base.R

/**
 * The diffuser of the "connecting to Wi-Fi" screen in front of its green light: the light's size follows [glowScale]
 * (breathing while connecting); once connected the check mark shows.
 */
@Composable
private fun ConnectToWifiDiffuser(drawable: Int, revealCheckMarkWithGlow: Boolean, glowScale: Float, modifier: Modifier) {
    val glowColor = colorResource(R.color.onboarding_green)
    Box(modifier = modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
        Canvas(Modifier.matchParentSize()) {
            // Example: a 200 by 120 box at scale 1.5 gives radius 120 / 2 * 1.5 = 90. The alpha
            // doubles from 0.3 to 0.6 once the check mark shows.
            drawCircle(glowColor, radius = size.minDimension / 2 * glowScale, alpha = if (revealCheckMarkWithGlow) 0.6f else 0.3f)
        }
        Image(painterResource(drawable), contentDescription = null, contentScale = ContentScale.Fit, modifier = Modifier.fillMaxHeight(0.8f))
        if (revealCheckMarkWithGlow) {
            Image(painterResource(R.drawable.ic_check_mark_filled), contentDescription = null, modifier = Modifier.align(Alignment.TopEnd))
        }
    }
}

@Composable
fun ConnectToWifiMiniContent(revealCheckMarkWithGlow: Boolean, circleScale: Float, modifier: Modifier = Modifier) =
    ConnectToWifiDiffuser(R.drawable.ic_diffuser_front_mini, revealCheckMarkWithGlow, circleScale, modifier)

@Composable
fun ConnectToWifiWallContent(revealCheckMarkWithGlow: Boolean, glowRadiusScale: Float, modifier: Modifier = Modifier, drawable: Int) =
    ConnectToWifiDiffuser(drawable, revealCheckMarkWithGlow, glowRadiusScale, modifier)

/** The Plus shows its light without the breathing scale. */
@Composable
fun ConnectToWifiPlusContent(revealCheckMarkWithGlow: Boolean, modifier: Modifier = Modifier) =
    ConnectToWifiDiffuser(R.drawable.ic_diffuser_front_plus, revealCheckMarkWithGlow, 1f, modifier)
