/*
 * Builds enter and exit animations and window-dependent modifiers for content placed by an
 * Alignment. alignedSlideOffset turns an alignment and the content size into a start or end
 * offset. slideIn and slideOut wrap that offset in a 1000 ms or 300 ms tween and add a fade only
 * for CENTER. The Modifier helpers apply styleSize and then styleBounds on tablets, or portrait
 * padding on phones. The fade helpers give short fixed-length transitions.
 */
package unnamed

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideIn
import androidx.compose.animation.slideOut
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

// Offset outside the content's own size from which it slides in, or to which it slides out
fun alignedSlideOffset(
    alignment: Alignment,
    fullSize: IntSize,
    slideDistance: Int,
    maxYOffset: Int,
): IntOffset {
    // Vertical cases move by the full height plus maxYOffset, and horizontal cases by the full
    // width plus slideDistance. For example, a height of 400 with maxYOffset 50 gives (0, -450)
    // for TOP.
    return when (alignment) {
        Alignment.TOP -> {
            IntOffset(0, -fullSize.height - maxYOffset)
        }

        Alignment.BOTTOM -> {
            IntOffset(0, fullSize.height + maxYOffset)
        }

        Alignment.LEADING -> {
            IntOffset(-fullSize.width - slideDistance, 0)
        }

        Alignment.TRAILING -> {
            IntOffset(fullSize.width + slideDistance, 0)
        }

        Alignment.CENTER -> {
            // A height of 400 gives (0, 200), which moves the content by only half its height.
            // That is why both transitions add a fade for CENTER.
            IntOffset(0, fullSize.height / 2)
        }
    }

}

internal fun slideIn(
    initial: Alignment,
    slideDistance: Int,
    maxYOffset: Int,
): EnterTransition {
    // The offset lambda receives the content's full size when the animation runs.
    val transition = slideIn(
        animationSpec = tween(1000),
        initialOffset = { alignedSlideOffset(initial, it, slideDistance, maxYOffset) })

    // A fade is added only for CENTER, because its offset alone does not move the content out of
    // its bounds.
    return if (initial == Alignment.CENTER) {
        transition + fadeIn(animationSpec = tween(1000))
    } else {
        transition
    }
}

internal fun slideOut(
    target: Alignment,
    slideDistance: Int,
    maxYOffset: Int,
): ExitTransition {
    // The exit tween is 300 ms, shorter than the 1000 ms entry.
    val transition = slideOut(
        animationSpec = tween(300),
        targetOffset = { alignedSlideOffset(target, it, slideDistance, maxYOffset) })

    return if (target == Alignment.CENTER) {
        transition + fadeOut(animationSpec = tween(300))
    } else {
        transition
    }
}

internal fun Modifier.styleModifier(
    style: Style,
    isTwoPane: Boolean,
) = then(
    Modifier.styleSize(style, isTwoPane)
        .styleBounds(style)
)

internal fun Modifier.windowStyleModifier(
    windowInfo: WindowInfo,
    isTwoPane: Boolean,
    style: Style,
) = then(
    when (windowInfo.sizeClass) {
        WindowInfo.WindowSizeClass.MOBILE -> {
            Modifier
        }

        WindowInfo.WindowSizeClass.TABLET -> {
            Modifier.styleSize(style, isTwoPane)
                .styleBounds(style)
        }
    }
)

internal fun Modifier.windowPaddedModifier(
    windowInfo: WindowInfo,
    isTwoPane: Boolean,
    style: Style,
) = then(
    when (windowInfo.sizeClass) {
        WindowInfo.WindowSizeClass.MOBILE -> {
            val gap = style.paddingOf()

            // Padding is added only in portrait and only when the gap is non-zero. The same gap is
            // passed for both arguments.
            if (windowInfo.orientation == WindowInfo.Orientation.PORTRAIT && gap != 0.dp) {
                Modifier.padding(convertTwoPadding(gap, gap))
            } else {
                Modifier
            }
        }

        // Tablets get the same sizing as windowStyleModifier and no padding.
        WindowInfo.WindowSizeClass.TABLET -> {
            Modifier.styleSize(style, isTwoPane)
                .styleBounds(style)
        }

    }
)

internal fun fadeScaleEnter(): EnterTransition {
    // One 250 ms spec is shared, so the fade and the scale up from 0.8 run in step.
    val tween = tween<Float>(250)

    return (fadeIn(animationSpec = tween)
            + scaleIn(initialScale = 0.8f, animationSpec = tween))
}

internal fun fadeExit(): ExitTransition {
    // The exit is a 100 ms fade with no scaling.
    val animationSpec = tween<Float>(100)

    return fadeOut(animationSpec = animationSpec)
}
