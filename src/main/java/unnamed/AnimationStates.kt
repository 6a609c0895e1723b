package unnamed

/**
 * The copy functions take every field as a parameter that defaults to the input state's field, so
 * callers pass only what changes.
 */
object AnimationStates {

    /**
     * Creates an [AnimationState] object for a [Float] typed value. It initializes the value to
     * [initialValue], and the velocity vector to a one-dimensional vector holding
     * [initialVelocity]. Also initializes [lastFrameTimeNanos] and [finishedTimeNanos], as
     * well as [isRunning] based on the input.
     *
     * @param initialValue initial value for [AnimationState.value]
     * @param initialVelocity initial velocity value, defaulting to 0
     * @param lastFrameTimeNanos frame time in Nano seconds for the last frame
     * @param finishedTimeNanos used internally by animation
     * @param isRunning whether or not the animation is currently running
     * @return an [AnimationState] object for a [Float] type value
     */
    fun createFloatState(
        initialValue: Float,
        initialVelocity: Float = 0f,
        lastFrameTimeNanos: Long = Long.MIN_VALUE,
        finishedTimeNanos: Long = Long.MIN_VALUE,
        isRunning: Boolean = false
    ): AnimationState<Float, FloatStore> =
        AnimationState(
            typeConverter = Float.VectorConverter,
            initialValue = initialValue,
            initialVelocityVector = floatVectorOf(initialVelocity),
            lastFrameTimeNanos = lastFrameTimeNanos,
            finishedTimeNanos = finishedTimeNanos,
            isRunning = isRunning
        )

    /**
     * Creates an [AnimationState] object for [T] typed value with [initialVelocity] and the
     * corresponding vector [V].
     *
     * @param T type of value that can be interpolated
     * @param V the vector type to represent the type [T]
     * @param converter the [TwoWayConverter] that can convert type [T] to and from [V] vector type.
     * @param initialValue initial value for [AnimationState.value]
     * @param initialVelocity initial velocity value
     * @param lastFrameTimeNanos frame time in nano seconds for the last frame
     * @param finishedTimeNanos time in nano seconds when the animation is finished
     * @param isRunning whether or not the animation is currently running
     * @return an [AnimationState] object for type [T]
     */
    fun <T, V : AnimationVector> createState(
        converter: TwoWayConverter<T, V>,
        initialValue: T,
        initialVelocity: T,
        lastFrameTimeNanos: Long = Long.MIN_VALUE,
        finishedTimeNanos: Long = Long.MIN_VALUE,
        isRunning: Boolean = false
    ): AnimationState<T, V> =
        AnimationState(
            typeConverter = converter,
            initialValue = initialValue,
            initialVelocityVector = converter.convertToVector(initialVelocity),
            lastFrameTimeNanos = lastFrameTimeNanos,
            finishedTimeNanos = finishedTimeNanos,
            isRunning = isRunning
        )

    /**
     * Returns an [AnimationState] object from the given [AnimationState] object. Fields of the
     * returned [AnimationState] can be copied, or default to the fields of the input [state].
     */
    fun copyWithFloat(
        state: AnimationState<Float, FloatStore>,
        value: Float = state.value,
        velocity: Float = state.velocityVector.value,
        lastFrameTimeNanos: Long = state.lastFrameTimeNanos,
        finishedTimeNanos: Long = state.finishedTimeNanos,
        isRunning: Boolean = state.isRunning
    ): AnimationState<Float, FloatStore> {
        // The Float velocity is wrapped with floatVectorOf, the same way createFloatState builds
        // its vector.
        return AnimationState(
            state.typeConverter,
            value,
            floatVectorOf(velocity),
            lastFrameTimeNanos,
            finishedTimeNanos,
            isRunning
        )
    }

    /**
     * Returns an [AnimationState] object from the given [AnimationState] object. Fields of the
     * returned [AnimationState] can be copied, or default to the fields of the input [state].
     */
    fun <T, V : AnimationVector> copyWithValue(
        state: AnimationState<T, V>,
        value: T = state.value,
        velocity: V = state.velocityVector.copy(),
        lastFrameTimeNanos: Long = state.lastFrameTimeNanos,
        finishedTimeNanos: Long = state.finishedTimeNanos,
        isRunning: Boolean = state.isRunning
    ): AnimationState<T, V> {
        // A velocity passed in is stored as the same object, so later changes to it show in the
        // returned state.
        return AnimationState(
            state.typeConverter,
            value,
            velocity,
            lastFrameTimeNanos,
            finishedTimeNanos,
            isRunning
        )
    }

    /**
     * Converts [value] to a vector with [converter], resets that vector and returns it.
     */
    fun <T, V : AnimationVector> convertToVector(
        converter: TwoWayConverter<T, V>,
        value: T
    ): V {
        // The value only goes through converter to produce the vector. That vector is reset before
        // it is returned.
        return converter.convertToVector(value).apply { reset() }
    }
}
