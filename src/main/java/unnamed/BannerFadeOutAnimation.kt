package unnamed

import androidx.compose.runtime.Composable

/**
 * 300ms の tween。targetState が true なら 200ms 遅れて始まり、false なら遅延なし。
 */
internal object BannerFadeOutAnimation {

    @Composable
    operator fun invoke(animateFloat: Transition.Segment<Boolean>): AnimationSpec<Float> {
        // Mirrors BannerFadeInAnimation: showing waits 200ms and ends at 500ms, while hiding
        // starts at once.
        return tween(
            durationMillis = 300,
            delayMillis = if (animateFloat.targetState) 200 else 0
        )
    }
}
