/*
 * Runs the range slider's press and drag handling as a suspending pointer-input loop. For every
 * gesture on the stored PointerInputScope, the code opens a pointer-event scope and passes the
 * constructor's values to rangeSliderPressDragEvents. The start and end offsets and both callbacks
 * arrive as State holders rather than plain values.
 */
package com.daldevio.designsystem.components.slider

import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlinx.coroutines.CoroutineScope

/**
 * 제스처마다 포인터 이벤트를 받아 범위 슬라이더의 누름/드래그를 처리
 */
internal class RangeSliderGestureBlock(
    private val pointerInputScope: PointerInputScope,
    private val isRtl: Boolean,
    private val maxPx: Float,
    private val rangeSliderLogic: RangeSliderLogic,
    private val rawOffsetStart: State<Float>,
    private val gestureEndAction: State<(Boolean) -> Unit>,
    private val rawOffsetEnd: State<Float>,
    private val onDrag: State<(Boolean, Float) -> Unit>
) {
    /**
     * This only returns once the gesture loop ends, which happens when the coroutine is cancelled.
     * scope is not used here and is only passed through.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // forEachGesture reruns the block for each new gesture, waiting until all pointers are up
        // between runs.
        pointerInputScope.forEachGesture {
            awaitPointerEventScope {
                rangeSliderPressDragEvents(
                    isRtl = isRtl,
                    maxPx = maxPx,
                    rangeSliderLogic = rangeSliderLogic,
                    rawOffsetStart = rawOffsetStart,
                    scope = scope,
                    gestureEndAction = gestureEndAction,
                    rawOffsetEnd = rawOffsetEnd,
                    onDrag = onDrag
                )
            }
        }
    }
}
