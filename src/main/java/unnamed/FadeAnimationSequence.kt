/*
 * Starts two sibling coroutines, an immediate fade-out and a fade-in delayed 200 ms, and when the
 * fade-in ends sets inProgress to true and calls onCompletion.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal fun CoroutineScope.FadeAnimationSequence(
    fadeOutAnimation: Animatable<Float, *>,
    fadeInAnimation: Animatable<Float, *>,
    onCompletion: () -> Unit,
    inProgress: MutableState<Boolean>
) {
    launch { ImmediateFadeOutAnimation(fadeOutAnimation) }
    // invokeOnCompletion also fires if this job is cancelled or fails, so the flag and callback
    // run in those cases too.
    launch { ShortDelayFadeInAnimation(fadeInAnimation) }.invokeOnCompletion {
        inProgress.value = true
        onCompletion()
    }
}
