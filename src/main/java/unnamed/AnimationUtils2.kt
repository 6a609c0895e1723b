/*
 * Compose helpers that gate or choose animations. accessibleGraphicsLayer and
 * AccessibleAnimatedVisibility read the Android Context from LocalContext and call
 * animationsEnabled() to decide whether to animate. When animations are off, they fall back to no
 * graphics layer or to a plain Box. AnimatedControlLabel picks fadeTransition or slideTransition
 * by diffuser type, and slideTransition takes its offsets from slideInOffset and slideOutOffset.
 * FadeAnimatedVisibility animates without checking the system setting.
 */
package unnamed

import android.content.Context
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.expandIn
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkOut
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Box
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.daldevio.base.utility.animationsEnabled

public fun Modifier.accessibleGraphicsLayer(block: (GraphicsLayerScope.() -> Unit)): Modifier {
    // composed is required because the factory reads LocalContext, which only exists inside
    // composition; with animations off, the incoming modifier comes back unchanged and block never
    // runs.
    return composed(
        factory = {
            var result: Modifier = this
            val context: Context = LocalContext.current
            // The graphics layer is only applied when system animations are enabled
            if (context.animationsEnabled()) {
                result = result.then(result.graphicsLayer { block() })
            }
            result
        },
    )
}

/**
 * The default enter fades and expands in, and the default exit shrinks and fades out. reduceMotion
 * only matters when animations are disabled; when they are on, the given transitions always run.
 */
@androidx.compose.runtime.Composable()
public fun AccessibleAnimatedVisibility(
    modifier: Modifier = Modifier,
    visible: Boolean,
    reduceMotion: Boolean = false,
    enter: EnterTransition = fadeIn()
        .plus(expandIn()),
    exit: ExitTransition = shrinkOut()
        .plus(fadeOut()),
    content: @androidx.compose.runtime.Composable (() -> Unit),
) {
    val context: Context = (androidx.compose.ui.platform.LocalContext.current)
    // With animations disabled, reduceMotion true composes nothing; false shows content, while
    // visible, in a centered Box with no transition.
    if (context.animationsEnabled()) {
        AnimatedVisibility(
            visible = visible,
            modifier = modifier,
            enter = enter,
            exit = exit,
        ) {
            content.invoke()
        }
    } else if (visible && !reduceMotion) {
        Box(
            modifier = modifier,
            contentAlignment = Alignment.Center,
            content = {
                content.invoke()
            },
        )
    }
}

/**
 * This always animates with a plain fade in and out, whatever the system animation setting.
 */
@androidx.compose.runtime.Composable()
public fun FadeAnimatedVisibility(
    modifier: Modifier = Modifier,
    visible: Boolean,
    content: @androidx.compose.runtime.Composable (() -> Unit),
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = fadeIn(),
        exit = fadeOut(),
    ) {
        content.invoke()
    }
}

@androidx.compose.runtime.Composable()
public fun <T> AnimatedControlLabel(
    targetState: T,
    type: DiffuserType2 = DiffuserType2.HOME,
    modifier: Modifier = Modifier,
    content: @androidx.compose.runtime.Composable (AnimatedContentScope.(targetState: T) -> Unit),
) {
    // CAR gets the cross-fade, and every other type, HOME by default, gets the vertical slide. The
    // same ContentTransform is used for each targetState change.
    val transitionAnimation: ContentTransform =
        if (type == DiffuserType2.CAR) fadeTransition() else slideTransition()
    AnimatedContent(
        targetState = targetState,
        modifier = modifier,
        transitionSpec = { transitionAnimation },
        label = "textAnim",
        content = content,
    )
}

public fun fadeTransition(): ContentTransform {
    // Both halves last 470 ms and run together, differing only in their easing curve.
    return fadeIn(animationSpec = TweenFactory.tween(durationMillis = 470, easing = EasingCurves.enterEasing()))
        .togetherWith(fadeOut(animationSpec = TweenFactory.tween(durationMillis = 470, easing = EasingCurves.exitEasing())))
}

public fun slideTransition(): ContentTransform {
    // Old content leaves over 250 ms, while new content waits 125 ms and then moves for 200 ms,
    // ending at 325 ms.
    return slideIn(animationSpec = TweenFactory.tween(durationMillis = 200, delayMillis = 125), initialOffset = ::slideInOffset)
        .togetherWith(slideOut(animationSpec = TweenFactory.tween(durationMillis = 250), targetOffset = ::slideOutOffset))
}

/**
 * Incoming content starts one full height below: a 40 px tall label begins at IntOffset(0, 40) and
 * slides up into place.
 */
public fun slideInOffset(it: IntSize): IntOffset {
    return IntOffset(0, it.height)
}

/**
 * A 40 px label exits to IntOffset(0, -40), continuing the upward motion off the top.
 */
public fun slideOutOffset(it: IntSize): IntOffset {
    return IntOffset(0, -it.height)
}
