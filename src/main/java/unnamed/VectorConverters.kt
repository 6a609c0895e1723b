/*
 * Defines two-way converters between value types and animation vectors, using one float slot per
 * scalar component, so these types can be animated as plain floats. Each converter comes from
 * createConverter with a pair of lambdas. Each type's companion gets a VectorConverter property
 * that returns the shared converter. lerp gives linear interpolation between two floats.
 */
package unnamed

val FloatVectorConverter: TwoWayConverter<Float, AnimationVector1D> = createConverter(
    convertToVector = { AnimationVector1D(it) },
    convertFromVector = { it.value }
)

/**
 * Converting back truncates toward zero, so 2.9 becomes 2. The IntSize and IntOffset converters
 * round instead.
 */
val IntVectorConverter: TwoWayConverter<Int, AnimationVector1D> = createConverter(
    convertToVector = { AnimationVector1D(it.toFloat()) },
    convertFromVector = { it.value.toInt() }
)

/**
 * Wraps the two lambdas in a TwoWayConverterImpl; nothing here checks that they undo each other.
 */
fun <T, V : AnimationVector> createConverter(
    convertToVector: (T) -> V,
    convertFromVector: (V) -> T
): TwoWayConverter<T, V> {
    return TwoWayConverterImpl(convertToVector, convertFromVector)
}

val DpVectorConverter: TwoWayConverter<Dp, AnimationVector1D> = createConverter(
    convertToVector = { AnimationVector1D(it.value) },
    convertFromVector = { Dp(it.value) }
)

// Rounded sizes are clamped so they never become negative
val IntSizeVectorConverter: TwoWayConverter<IntSize, AnimationVector2D> = createConverter(
    convertToVector = { AnimationVector2D(it.width.toFloat(), it.height.toFloat()) },
    convertFromVector = {
        IntSize(
            Math.round(it.v1).coerceAtLeast(0),
            Math.round(it.v2).coerceAtLeast(0)
        )
    }
)

val DpOffsetVectorConverter: TwoWayConverter<DpOffset, AnimationVector2D> = createConverter(
    convertToVector = { AnimationVector2D(it.x.value, it.y.value) },
    convertFromVector = {
        DpOffset(
            Dp(it.v1),
            Dp(it.v2)
        )
    }
)

/**
 * Components are rounded but not clamped, so negative offsets stay negative; Math.round rounds
 * halves up, so -1.5 gives -1.
 */
val IntOffsetVectorConverter: TwoWayConverter<IntOffset, AnimationVector2D> = createConverter(
    convertToVector = { AnimationVector2D(it.x.toFloat(), it.y.toFloat()) },
    convertFromVector = {
        IntOffset(
            Math.round(it.v1),
            Math.round(it.v2)
        )
    }
)

val SizeVectorConverter: TwoWayConverter<Size, AnimationVector2D> = createConverter(
    convertToVector = { AnimationVector2D(it.width, it.height) },
    convertFromVector = { Size(it.v1, it.v2) }
)

val OffsetVectorConverter: TwoWayConverter<Offset, AnimationVector2D> = createConverter(
    convertToVector = { AnimationVector2D(it.x, it.y) },
    convertFromVector = { Offset(it.v1, it.v2) }
)

/**
 * Left, top, right and bottom go into v1 to v4 and are read back in the same order.
 */
val RectVectorConverter: TwoWayConverter<Rect, AnimationVector4D> = createConverter(
    convertToVector = { AnimationVector4D(it.left, it.top, it.right, it.bottom) },
    convertFromVector = { Rect(it.v1, it.v2, it.v3, it.v4) }
)

/**
 * These companion extensions return the shared top-level converters, so Float.VectorConverter is
 * the same object as FloatVectorConverter.
 */
val Float.Companion.VectorConverter: TwoWayConverter<Float, AnimationVector1D>
    get() = FloatVectorConverter

val Int.Companion.VectorConverter: TwoWayConverter<Int, AnimationVector1D>
    get() = IntVectorConverter

val Dp.Companion.VectorConverter: TwoWayConverter<Dp, AnimationVector1D>
    get() = DpVectorConverter

val DpOffset.Companion.VectorConverter: TwoWayConverter<DpOffset, AnimationVector2D>
    get() = DpOffsetVectorConverter

val IntOffset.Companion.VectorConverter: TwoWayConverter<IntOffset, AnimationVector2D>
    get() = IntOffsetVectorConverter

val IntSize.Companion.VectorConverter: TwoWayConverter<IntSize, AnimationVector2D>
    get() = IntSizeVectorConverter

val Offset.Companion.VectorConverter: TwoWayConverter<Offset, AnimationVector2D>
    get() = OffsetVectorConverter

val Rect.Companion.VectorConverter: TwoWayConverter<Rect, AnimationVector4D>
    get() = RectVectorConverter

val Size.Companion.VectorConverter: TwoWayConverter<Size, AnimationVector2D>
    get() = SizeVectorConverter

fun lerp(start: Float, stop: Float, fraction: Float): Float {
    // Start 10, stop 20 and fraction 0.25 give 7.5 + 5 = 12.5; fractions outside 0 to 1
    // extrapolate.
    return start * (1 - fraction) + (stop * fraction)
}
