/*
 * Animates three dots from one infinite transition, each with its own alpha animation whose start
 * is delayed by its index so the fade travels along the row.
 */
package com.daldevio.designsystem.components.diffusername

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.StartOffset
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.daldevio.designsystem.theme.PuraTheme

/**
 * Three dots that fade in and out one after another, like a "typing" indicator, shown while the
 * room image loads.
 */
@Composable
fun ProgressDotsTypingAnimation(modifier: Modifier = Modifier) {
    // All three alpha animations share this one transition.
    val transition = rememberInfiniteTransition(label = "Typing dots")
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(PuraTheme.globalDimens.paddingXsmall),
    ) {
        // Dot 0 starts at 0 ms, dot 1 at 200 ms and dot 2 at 400 ms. Each fades from 0.2 to 1 over
        // 600 ms and then back, so one full pulse takes 1200 ms, and the dots never become fully
        // invisible.
        repeat(3) { index ->
            val alpha = transition.animateFloat(
                initialValue = 0.2f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 600),
                    repeatMode = RepeatMode.Reverse,
                    initialStartOffset = StartOffset(index * 200),
                ),
                label = "Typing dot $index",
            )
            // Alpha comes before background in the chain, so the filled circle is drawn faded;
            // each dot's size is the paddingSmall dimension.
            Box(
                modifier = Modifier
                    .size(PuraTheme.globalDimens.paddingSmall)
                    .alpha(alpha.value)
                    .background(PuraTheme.colors.textPrimary, CircleShape),
            )
        }
    }
}
