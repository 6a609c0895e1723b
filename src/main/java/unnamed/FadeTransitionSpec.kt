/*
 * Content transform for AnimatedContent that cross-fades: new content fades in from fully
 * transparent over 1500 ms with ease-in, while old content fades out to transparent over 500 ms
 * with ease-out.
 */
package unnamed

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.EaseIn
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

object FadeTransitionSpec : (AnimatedContentTransitionScope<*>) -> ContentTransform {
    override fun invoke(
        scope: AnimatedContentTransitionScope<*>
    ): ContentTransform {
        // The fade-out ends at 500 ms, so from 500 ms to 1500 ms only the new content shows, still
        // partly transparent.
        return fadeIn(
            animationSpec = tween(
                durationMillis = 1500,
                easing = EaseIn
            ),
            initialAlpha = 0f
        ) togetherWith fadeOut(
            animationSpec = tween(
                durationMillis = 500,
                easing = EaseOut
            ),
            targetAlpha = 0f
        )
    }
}
