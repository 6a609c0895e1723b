/*
 * Starts the reverse fade inside scope. One child coroutine fades outerAlpha to 0, and a second
 * waits 200 ms and brings textAlpha back to 1. When that second job completes, whether it finished
 * or was cancelled, the given state is set to true and then the callback runs.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun continueAnimationJob(
    scope: CoroutineScope,
    outerAlpha: Animatable<Float, *>,
    textAlpha: Animatable<Float, *>,
    onContinueWithOtaInProgress: () -> Unit,
    otaFinalAnimation: MutableState<Boolean>
) {
    scope.launch {
        launch {
            initialAlphaReset(outerAlpha)
        }
        launch {
            delayedAlphaRestore(textAlpha)
        }.invokeOnCompletion {
            onLaunchError(
                onContinueWithOtaInProgress,
                otaFinalAnimation, it
            )
        }
    }
}

private fun onLaunchError(
    onContinueWithOtaInProgress: () -> Unit,
    otaInProgress: MutableState<Boolean>,
    cause: Throwable?
) {
    otaInProgress.value = true
    onContinueWithOtaInProgress()
}
