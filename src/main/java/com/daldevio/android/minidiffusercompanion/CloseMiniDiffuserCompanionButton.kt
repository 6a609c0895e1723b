/*
 * Draws a circular black icon button holding a tinted close icon and calls the given callback when
 * it is tapped. A remembered Animatable holds a 0-to-1 opacity factor that a one-time effect
 * animates after a pause. Each frame's value scales the alpha of the directional shadow, so the
 * shadow fades in after the button first appears.
 */
package com.daldevio.android.minidiffusercompanion

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource

import com.daldevio.base.utility.componentDirectionalShadow

import kotlinx.coroutines.delay

/**
 * The close button component used to hide Mini Diffuser Companion.
 *
 * @param onCloseMiniDiffuserCompanionClick The state logic to call when the close button is
 * pressed.
 * @param modifier The modifier to apply to the container.
 */
@Composable
fun CloseMiniDiffuserCompanionButton(
    onCloseMiniDiffuserCompanionClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    val iconColor = colorResource(id = R.color.global_primary)
    // Remembered so that recompositions keep the animation's progress; starting at 0 keeps the
    // shadow hidden until the effect runs.
    val shadowOpacity = remember { Animatable(0f) }

    // Keyed on Unit, so it runs once when the button enters composition, is not restarted by
    // recomposition, and is cancelled if the button leaves.
    LaunchedEffect(Unit) {
        // The fade starts 0.6 s after the button appears and, with the 600 ms tween, reaches full
        // opacity at about 1.2 s.
        delay(600)
        shadowOpacity.animateTo(
            targetValue = 1f,
            animationSpec = tween(
                durationMillis = 600,
                easing = LinearOutSlowInEasing
            )
        )
    }

    // Reading shadowOpacity.value here recomposes the button on each animation frame; the alpha
    // scales linearly, so a factor of 0.5 gives 0.14 and the final 1 gives 0.28.
    IconButton(
        onClick = onCloseMiniDiffuserCompanionClick,
        modifier = modifier
            .background(
                colorResource(id = R.color.primary_black),
                CircleShape
            )
            .size(dimensionResource(id = R.dimen.mini_diffuser_companion_close_fab_size))
            .componentDirectionalShadow(
                shadowColor = colorResource(id = R.color.primary_black),
                shadowAlpha = 0.28f * shadowOpacity.value,
                lengthShadow = dimensionResource(id = R.dimen.mini_diffuser_companion_close_fab_shadow_tail_length),
                hideHorizontalShadow = dimensionResource(id = R.dimen.mini_diffuser_companion_close_fab_shadow_tail_width),
                shadowAngle = 180f,
                radius = dimensionResource(id = R.dimen.mini_diffuser_companion_close_fab_shadow_blur),
                heightOfEffect = 1.25f,
                shadowEffect = 0.35f,
                dimModifier = 0.9f)
    ) {
        Icon(
            imageVector = Icons.Outlined.Close,
            contentDescription = stringResource(id = R.string.cd_close_mini_diffuser_companion_button),
            modifier = Modifier.size(dimensionResource(id = R.dimen.mini_diffuser_companion_close_fab_icon_size)),
            tint = iconColor
        )
    }
}
