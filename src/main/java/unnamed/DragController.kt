package unnamed

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import kotlinx.coroutines.coroutineScope

/**
 * A controller that provides drag-related states and operations for draggable components.
 *
 * This implementation extends the [Draggable] interface, enabling drag behavior and
 * state management (e.g., dragging, scrolling forward/backward) while delegating
 * drag updates to a user-provided callback [onValueChange].
 *
 * @property onValueChange Lambda invoked to update drag-related value changes.
 *
 */
class DragController(
    val onValueChange: (Float) -> Float,
) : Draggable {
    private val draggableState = object : DragScope {
        override fun dispatchRawDelta(delta: Float): Float {
            // A NaN delta is dropped and reported as 0f consumed, so onValueChange never sees NaN
            // and the direction flags keep their last values.
            if (delta.isNaN()) return 0f
            val result = onValueChange.invoke(delta)
            // A result of exactly 0f clears both flags. Only deltas sent through drag update them.
            isPositiveState.value = result > 0f
            isNegativeState.value = result < 0f
            return result
        }
    }

    private val dragMutex = MotionSession()

    private val isDraggingState: MutableState<Boolean> = mutableStateOf(false)
    private val isPositiveState: MutableState<Boolean> = mutableStateOf(false)
    private val isNegativeState: MutableState<Boolean> = mutableStateOf(false)

    override val isDragging: Boolean
        get() = isDraggingState.value

    /**
     * This direct path calls onValueChange without the NaN guard and without updating the
     * direction flags.
     */
    override fun dispatchRawDelta(delta: Float): Float = onValueChange.invoke(delta)

    override suspend fun drag(motionSpec: MotionSpec, block: suspend DragScope.() -> Unit) {
        coroutineScope {
            dragMutex.mutateWith(draggableState, motionSpec) {
                isDraggingState.value = true
                try {
                    block()
                } finally {
                    isDraggingState.value = false
                }
            }
        }
    }
}
