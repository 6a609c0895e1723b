/*
 * Holds an animation's current value and velocity, with the value kept in Compose mutable state so
 * that reads through value are observed and writes through setValue trigger recomposition. The
 * velocity is stored as a vector and converted back to T through typeConverter on each read of
 * velocity.
 */
package unnamed

import androidx.compose.runtime.mutableStateOf

class AnimationState<T, V : AnimationVector>(val typeConverter: TwoWayConverter<T, V>, initialValue: T, initialVelocityVector: V? = null, var lastFrameTimeNanos: Long = Long.MIN_VALUE, var finishedTimeNanos: Long = Long.MIN_VALUE, var isRunning: Boolean = false) : State<T> {
    private val state = mutableStateOf(initialValue)
    /**
     * Without an initial velocity, the vector is built from initialValue through the converter, so
     * velocity always has the vector shape of T.
     */
    var velocityVector: V = if (initialVelocityVector == null) {
        AnimationStates.convertToVector(typeConverter, initialValue)
    } else {
        AnimationSpecs.copyOf(initialVelocityVector)
    }

    override val value: T
        get() = state.value

    /**
     * This is recomputed from velocityVector on every read, so it reflects any later assignment to
     * velocityVector.
     */
    val velocity: T
        get() = typeConverter.convertFromVector(velocityVector)

    fun setValue(value: T) {
        this.state.value = value
    }

    override fun toString(): String {
        return "AnimationState(value=${this.value}, velocity=${this.velocity}, isRunning=${this.isRunning}, lastFrameTimeNanos=$lastFrameTimeNanos, finishedTimeNanos=$finishedTimeNanos)"
    }
}
