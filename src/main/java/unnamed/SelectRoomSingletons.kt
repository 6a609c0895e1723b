package unnamed

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.runtime.Composable

/**
 * Holds the composable lambdas used by the room selection screen.
 */
object SelectRoomSingletons {
    /**
     * This is mutable and exposed as a plain field, so getLambda1 returns whichever lambda was
     * assigned last.
     */
    @JvmField
    var lambda1: @Composable AnimatedVisibilityScope.() -> Unit = { ProgressBarLambda.invoke(this) }

    /**
     * Getter of the static field `lambda1`
     */
    fun getLambda1(): @Composable AnimatedVisibilityScope.() -> Unit {
        return lambda1
    }
}
