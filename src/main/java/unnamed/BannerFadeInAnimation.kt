package unnamed

import androidx.compose.runtime.Composable

/**
 * 300ms の tween。targetState が true なら遅延なし、false なら 200ms 遅れて始まる。
 */
internal object BannerFadeInAnimation {

    @Composable
    operator fun invoke(animateFloat: Transition.Segment<Boolean>): AnimationSpec<Float> {
        // Hiding waits 200ms, so that fade ends at 500ms instead of 300ms.
        return tween(
            durationMillis = 300,
            delayMillis = if (animateFloat.targetState) 0 else 200
        )
    }
}
