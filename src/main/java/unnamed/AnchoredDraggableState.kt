/*
 * Tracks a drag position between anchor points and decides which anchor value the state rests on.
 * The offset starts as NaN and changes only through setOffset: by a clamped delta in
 * dispatchRawDelta, or to an absolute position in the private dragScope, whose settle step may
 * move currentValue to a neighbouring anchor. closestValue and progress are derived from the
 * offset and the two values, and trySnapTo places the offset on an anchor while holding the mutex.
 */
package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.DecayAnimationSpec
import androidx.compose.runtime.Stable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.structuralEqualityPolicy
import kotlin.math.abs

@Suppress("ConstructorParameterNaming")
@Stable
internal class AnchoredDraggableState<T : Any>(
    initialValue: T,
    private val positionalThreshold: (totalDistance: Float) -> Float,
    private val velocityThreshold: () -> Float,
    private val animationSpec: AnimationSpec<Float>,
    private val decayAnimationSpec: DecayAnimationSpec<Float>,
    val confirmValueChange: (newValue: T) -> Boolean,
) {
    /**
     * Anchors are assigned before snapping because trySnapTo looks up the initial position in
     * them; with the offset still NaN, that first snap places it without settling.
     */
    constructor(
        initialValue: T,
        anchors: DraggableAnchors<T>,
        positionalThreshold: (totalDistance: Float) -> Float,
        velocityThreshold: () -> Float,
        animationSpec: AnimationSpec<Float>,
        decayAnimationSpec: DecayAnimationSpec<Float>,
        confirmValueChange: (newValue: T) -> Boolean = { true },
    ) : this(
        initialValue,
        positionalThreshold,
        velocityThreshold,
        animationSpec,
        decayAnimationSpec,
        confirmValueChange
    ) {
        this.anchors = anchors
        trySnapTo(initialValue)
    }

    private val dragScope: DragScope = object : DragScope {
        private var lowerAnchor: T? = null
        private var upperAnchor: T? = null
        private var anchorDistance: Float = Float.NaN

        // Takes pixels as an absolute offset, not a delta. The first placement from NaN has no
        // direction, so it returns before settling, and an unchanged offset counts as forward.
        override fun dragBy(pixels: Float, fraction: Float) {

            val oldOffset = offset
            setOffset(newOffset = pixels)
            setFraction(fractionChange = fraction)
            if (oldOffset.isNaN()) return

            val forward = pixels >= oldOffset
            settleTo(forward)
        }

        private fun updateNeighbors(forward: Boolean) {
            val current = anchors.positionOf(currentValue)
            // The offset sits exactly on the current anchor
            if (offset == current) {
                val nextAnchor = offset + if (forward) 1 else -1
                // If anchorAt returns null, currentValue becomes its own neighbour and
                // anchorDistance ends up 0.
                val adjacent = anchors.anchorAt(nextAnchor, forward) ?: currentValue

                if (forward) {
                    lowerAnchor = currentValue
                    upperAnchor = adjacent
                } else {
                    lowerAnchor = adjacent
                    upperAnchor = currentValue
                }
            } else {
                lowerAnchor = anchors.anchorAt(offset, false) ?: currentValue
                upperAnchor = anchors.anchorAt(offset, true) ?: currentValue
            }
            // Calculate the anchor positional distance to settle it later
            anchorDistance = abs(
                anchors.positionOf(lowerAnchor!!) -
                        anchors.positionOf(upperAnchor!!)
            )
        }

        private fun settleTo(forward: Boolean) {
            updateNeighbors(forward)
            // Proposes a neighbour once the offset is at least half the neighbour gap from the
            // current anchor. With neighbours at 0 and 100, current value at 0 and a forward move
            // to 60, 60 >= 50 proposes the upper one, while 40 changes nothing. A NaN gap never
            // passes.
            if (abs(offset - anchors.positionOf(currentValue)) >=
                (anchorDistance / 2)
            ) {
                val newValue = if (forward) upperAnchor else lowerAnchor
                val closestNewValue = newValue ?: currentValue

                val changed =
                    confirmValueChange(closestNewValue)

                // A rejected value leaves currentValue as it was, while the offset stays where
                // dragBy put it.
                if (changed) {
                    currentValue = closestNewValue
                }
            }
        }
    }

    private val mutex = MotionScope()

    /**
     * Value used instead of the closest anchor in [closestValue].
     * Null if no such value is set.
     */
    private var pendingValue: T? by mutableStateOf<T?>(null)

    /**
     * The current value of the anchored draggable state.
     */
    var currentValue: T by mutableStateOf(initialValue)
        private set

    /**
     * The value the state was last snapped to.
     */
    var targetValue: T by mutableStateOf(initialValue)
        private set

    /**
     * Falls back to currentValue when the offset is NaN or closestAnchor returns null.
     */
    val closestValue: T by derivedStateOf {
        // If we have a pending value, use that instead
        pendingValue ?: if (!offset.isNaN())
            anchors.closestAnchor(offset) ?: currentValue
        else currentValue
    }

    var offset : Float by mutableFloatStateOf(Float.NaN)
        private set

    /**
     * A NaN offset counts as 0, so with bounds 0..100, an offset of 80 plus a delta of 50 gives
     * 100.
     */
    fun clampOffset(offset: Float): Float {
        return ((if (this.offset.isNaN()) 0f else this.offset) + offset)
            .coerceIn(anchors.minPosition(), anchors.maxPosition())
    }

    /**
     * Share of the way from the target anchor to the closest anchor: positions 0 and 100 with
     * offset 25 give 0.25. Results below 1e-6 become 0 and those above 1 - 1e-6 become 1, and a
     * NaN or near-zero gap gives 1. Readers are notified only when the result changes.
     */
    val progress: Float by derivedStateOf(structuralEqualityPolicy()) {
        val a = anchors.positionOf(targetValue)
        val b = anchors.positionOf(closestValue)
        val distance = abs(b - a)
        if (!distance.isNaN() && distance > 1e-6f) {
            val progress = (this.requireOffset() - a) / (b - a)
            // If we are very close to 0f or 1f, we round to the closest
            if (progress < 1e-6f) 0f else if (progress > (1f - 1e-6f)) 1f else progress
        } else {
            1f
        }
    }

    private var fraction by mutableFloatStateOf(0f)

    /**
     * Replaced only in the secondary constructor; otherwise it stays empty.
     */
    var anchors: DraggableAnchors<T> by mutableStateOf(emptyDraggableAnchors())
        private set

    private fun setFraction(fractionChange: Float) {
        this.fraction = fractionChange
    }

    private fun setOffset(newOffset: Float) {
        offset = newOffset
    }

    /**
     * Moves the offset by the [delta], coerced to the bounds of the anchors.
     *
     * @return The delta that was actually applied
     */
    fun dispatchRawDelta(delta: Float): Float {
        // Bypasses dragBy, so currentValue is not re-evaluated. From 90 within 0..100, a delta of
        // 30 moves to 100 and returns 10.
        val newOffset = clampOffset(offset = delta)
        val oldOffset = if (offset.isNaN()) 0f else offset
        setOffset(newOffset)

        return newOffset - oldOffset
    }

    internal fun trySnapTo(targetValue: T): Boolean {
        // Snap only if no other interaction holds the mutex
        val acquired = mutex.tryLock()
        if (acquired) {
            try {
                val targetOffset = anchors.positionOf(targetValue)
                // A NaN position leaves the offset untouched, but both values are still set below.
                if (!targetOffset.isNaN()) {
                    dragScope.dragBy(targetOffset)
                    pendingValue = null
                }
                // Set after dragBy, so this overrides any value its settle step chose, without
                // consulting confirmValueChange. A busy mutex makes the method return false with
                // nothing changed.
                currentValue = targetValue
                this.targetValue = targetValue
            } finally {
                mutex.unlock()
            }
        }
        return acquired
    }

    /**
     * Require the current offset.
     *
     * @throws IllegalStateException If the offset has not been initialized yet
     */
    fun requireOffset(): Float {
        check(!offset.isNaN()) {
            "The offset was read before being initialized. Did you access the offset in a phase " +
                    "before layout, like effects or composition?"
        }
        return offset
    }
}
