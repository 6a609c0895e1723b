/*
 * Compose helpers that gate or shape animations. accessibleGraphicsLayer and
 * AccessibleAnimatedVisibility ask animationsEnabled() on the current Context and fall back to
 * static rendering when it returns false. delayedAnimateContentSize turns on size animation only
 * after a delay. AnimatedControlLabel picks one of two prebuilt ContentTransform pairs by
 * DiffuserType and hands it to AnimatedContent. Each helper keeps its own remembered or
 * context-derived values, with no state shared between them.
 */
package com.daldevio.designsystem.utility

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset

import com.daldevio.base.utility.animationsEnabled
import com.daldevio.designsystem.components.DiffuserType

import kotlinx.coroutines.delay

/**
 * composed lets LocalContext be read at each call site; when animations are off the block is never
 * applied, so any alpha, scale or translation it sets is skipped entirely, not merely left
 * unanimated.
 */
fun Modifier.accessibleGraphicsLayer(
    block: GraphicsLayerScope.() -> Unit
) = composed(
    factory = {
        val context = LocalContext.current

        if(context.animationsEnabled()) {
            then(graphicsLayer { block() })
        }
        else {
            this
        }
    }
)

@Composable
fun Modifier.delayedAnimateContentSize(delayMillis: Long = BOTTOM_SHEET_DEFAULT_ANIMATION_TIME): Modifier {
    // Remembered and starting false, so early compositions return the receiver unchanged and size
    // changes snap instantly.
    var animationEnabled by remember { mutableStateOf(false) }

    // Keyed on Unit, so it runs once per entry into composition; with the default 350 ms, size
    // changes in the first 350 ms jump and later ones animate.
    LaunchedEffect(Unit) {
        delay(delayMillis)
        animationEnabled = true
    }

    return if (animationEnabled) {
        animateContentSize()
    } else {
        this
    }
}

@Composable
fun AccessibleAnimatedVisibility(
    modifier: Modifier = Modifier,
    visible: Boolean,
    hideWhenAnimationsDisabled: Boolean = false,
    enter: EnterTransition = fadeIn() + expandIn(),
    exit: ExitTransition = shrinkOut() + fadeOut(),
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    // Read on each recomposition, so a change in the setting takes effect on the next one.
    val animationsEnabled = context.animationsEnabled()

    if(animationsEnabled) {
        AnimatedVisibility(
            visible = visible,
            modifier = modifier,
            enter = enter,
            exit = exit,
            content = {
                content()
            }
        )
    }
    else {
        // Content is drawn only when visible and hideWhenAnimationsDisabled is not set.
        if(visible && !hideWhenAnimationsDisabled) {
            // Showing or hiding here has no transition, so content appears or disappears in a
            // single frame.
            Box(modifier, contentAlignment = Alignment.TopStart) {
                content()
            }
        }
    }
}

@Composable
fun FadeAnimatedVisibility(
    modifier: Modifier = Modifier,
    visible: Boolean,
    content: @Composable () -> Unit
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
        content = {
            content()
        }
    )
}

/**
 * Incoming content starts one full height below and waits 125 ms, finishing at 325 ms; outgoing
 * content moves up one height from 0 to 250 ms, so the two overlap between 125 and 250 ms.
 */
fun slideTogetherTransition() =
    slideIn(
        animationSpec = tween(durationMillis = 200, delayMillis = 125),
        initialOffset = { size ->
            IntOffset(0, size.height) // slide in from bottom
        }
    ) togetherWith
            slideOut(
                animationSpec = tween(durationMillis = 250, delayMillis = 0),
                targetOffset = { size ->
                    IntOffset(0, -size.height) // slide out to top
                }
            )

/**
 * Both halves run 470 ms with no delay, so old and new content crossfade over the same interval.
 */
fun fadeTogetherTransition() =
    fadeIn(
        animationSpec = tween(
            durationMillis = 470,
            delayMillis = 0,
            easing = EaseIn
        )
    ) togetherWith
            fadeOut(
                animationSpec = tween(
                    durationMillis = 470,
                    delayMillis = 0,
                    easing = EaseOut
                )
            )

@Composable
fun <S> AnimatedControlLabel(
    targetState: S,
    type: DiffuserType? = DiffuserType.HOME,
    modifier: Modifier = Modifier,
    content: @Composable() (AnimatedContentScope.(targetState: S) -> Unit)
) {

    // Only CAR gets the fade; HOME, null and any other type slide. The transform is built on each
    // recomposition and the transitionSpec lambda returns it for every state change.
    val transitionAnim: ContentTransform =
        if (type == DiffuserType.CAR) {
            fadeTogetherTransition()
        } else {
            slideTogetherTransition()
        }

    AnimatedContent(
        targetState = targetState,
        label = "textAnim",
        modifier = modifier,
        transitionSpec = { transitionAnim },
        content = content
    )
}

/**
 * Also the default delay used by delayedAnimateContentSize.
 */
const val BOTTOM_SHEET_DEFAULT_ANIMATION_TIME = 350L
