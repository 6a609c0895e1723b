package unnamed

import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.State
import kotlin.math.absoluteValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Routes range slider drags to the start or end thumb and reports interactions to that thumb's
 * source. Offsets and the drag callback are read through State, so each call sees current values.
 */
class RangeSliderDragState(
    val startInteractionSource: MutableInteractionSource,
    val endInteractionSource: MutableInteractionSource,
    val rawOffsetStart: State<Float>,
    val rawOffsetEnd: State<Float>,
    val onDrag: State<(Boolean, Float) -> Unit>,
) {

    fun getInteractionSource(isStartThumb: Boolean): MutableInteractionSource {
        return if (isStartThumb) startInteractionSource else endInteractionSource
    }

    /**
     * A negative result means the start thumb is closer, a positive one the end thumb, and 0 a
     * tie. With start 10, end 50 and a drag at 20, the distances are 10 and 30, giving a negative
     * result.
     */
    fun getClosestThumbIndex(dragPosition: Float) : Int {
        return (rawOffsetStart.value - dragPosition).absoluteValue.compareTo(
            (rawOffsetEnd.value - dragPosition).absoluteValue
        )
    }

    /**
     * The delta is the drag position minus the thumb's offset: a thumb at 30 dragged to 45 gets
     * 15. onDrag runs at once, while the emit is launched later in scope.
     */
    fun dragBy(isStartThumb: Boolean, dragPosition: Float, dragInteraction: Interaction, scope: CoroutineScope) {
        val currentOffset = if (isStartThumb) {
            rawOffsetStart.value
        } else {
            rawOffsetEnd.value
        }
        onDrag.value.invoke(isStartThumb, dragPosition - currentOffset)
        scope.launch {
            getInteractionSource(isStartThumb).emit(dragInteraction)
        }
    }

}
