/*
 * Holds shared vectors of one to four dimensions whose components are all positive or all negative
 * infinity, together with a factory for a single float animatable value. Each vector is created
 * once at top level and reused, so callers can compare against these instances instead of
 * allocating new ones.
 */
package unnamed

val positiveInfinity1D = AnimationVector(Float.POSITIVE_INFINITY)
val positiveInfinity2D = AnimationVector2D(
    Float.POSITIVE_INFINITY,
    Float.POSITIVE_INFINITY
)
val positiveInfinity3D = AnimationVector3D(
    Float.POSITIVE_INFINITY,
    Float.POSITIVE_INFINITY,
    Float.POSITIVE_INFINITY
)
val positiveInfinity4D = AnimationVector4D(
    Float.POSITIVE_INFINITY,
    Float.POSITIVE_INFINITY,
    Float.POSITIVE_INFINITY,
    Float.POSITIVE_INFINITY
)

val negativeInfinity1D = AnimationVector(Float.NEGATIVE_INFINITY)
val negativeInfinity2D = AnimationVector2D(
    Float.NEGATIVE_INFINITY,
    Float.NEGATIVE_INFINITY
)
val negativeInfinity3D = AnimationVector3D(
    Float.NEGATIVE_INFINITY,
    Float.NEGATIVE_INFINITY,
    Float.NEGATIVE_INFINITY
)
val negativeInfinity4D = AnimationVector4D(
    Float.NEGATIVE_INFINITY,
    Float.NEGATIVE_INFINITY,
    Float.NEGATIVE_INFINITY,
    Float.NEGATIVE_INFINITY
)

/**
 * Passes the given infinity, the Float vector converter and the threshold (0.01 by default)
 * straight to AnimatableValue.
 */
fun createSpec(
    infinity: Float,
    threshold: Float = 0.01f,
) =
    AnimatableValue(infinity, Float.vectorConverter, threshold)
