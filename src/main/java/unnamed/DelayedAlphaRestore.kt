/*
 * Waits 200 ms, animates the given alpha up to 1, then snaps it exactly to 1.
 */
package unnamed

import androidx.compose.animation.core.Animatable
import kotlinx.coroutines.delay

suspend fun delayedAlphaRestore(stateLabel: Animatable<Float, *>) {
    delay(200L)
    stateLabel.animateTo(1f, animationSpec = AnimationSpecs.defaultSpec())
    stateLabel.snapTo(1f)
}
