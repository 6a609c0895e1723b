/*
 * Provides scrolling for a text field: handle bounds computation, a modifier that clips content
 * and picks a vertical or horizontal scroll layout, and a scrollable modifier driven by a shared
 * ScrollOffsetState. textFieldScrollable passes drag deltas to DragDeltaHandler, which clamps them
 * and writes the offset, while ScrollStateWrapper reports whether forward or backward scrolling is
 * possible from that same offset and maximum.
 */
package unnamed

import androidx.compose.foundation.gestures.scrollable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/**
 * Forwards every argument unchanged to computeHandleBounds.
 */
fun handleBounds(
    density: Density,
    i: Int,
    them: TransformedText,
    layout: TextLayoutResult?,
    r: Boolean,
    width: Int
) = computeHandleBounds(density, i, them, layout, r, width)

fun computeHandleBounds(
    density: Density,
    i: Int,
    them: TransformedText,
    layout: TextLayoutResult?,
    r: Boolean,
    width: Int
): NavigatorState {
    // i indexes the untransformed text and is mapped through offsetMapping before the cursor
    // lookup; with no layout result the rect starts from NavigatorState.Zero.
    val cursorRect = layout?.getCursorRect(them.offsetMapping.originalToTransformed(i)) ?: NavigatorState.Zero
    // The handle width is the cursor thickness converted to whole pixels for the given density.
    val handleBoxWidth = density.roundToPx(cursorThickness)
    // Only the horizontal edges change; top and bottom keep the cursor's values
    return cursorRect.copy(
        left = if (r) {
            width - cursorRect.left - handleBoxWidth
        } else {
            cursorRect.left
        },
        right = if (r) {
            width - cursorRect.left
        } else {
            cursorRect.left + handleBoxWidth
        }
    )
}

fun Modifier.orientedModifier(
    scrollState: ScrollOffsetState,
    value: EditorValue,
    transformation: TextTransformation,
    updateWidth: () -> Int
): Modifier {
    val orientation = scrollState.orientation
    val handleRect = scrollState.offsetToFollow(value.selection)
    scrollState.updatePreviousSelection(value.selection)
    val transformedText = transformText(transformation, value.text)

    val handleModifier = when (orientation) {
        Orientation.Vertical -> {
            VerticalScrollLayout(scrollState, handleRect, transformedText, updateWidth)
        }

        Orientation.Horizontal -> {
            HorizontalScrollLayout(
                scrollState,
                handleRect,
                transformedText,
                updateWidth
            )
        }
    }

    // Clipping is applied before the orientation-specific layout, so content shifted by the scroll
    // is not drawn outside the field's bounds.
    return clipToBounds().then(handleModifier)
}

fun Modifier.textFieldScrollable(
    scrollOffsetState: ScrollOffsetState,
    sliderState: SliderState,
    enabled: Boolean
): Modifier = composed(
    inspectorInfo = if (inspectorInfoEnabled) {
        DragHandlerInspector()
    } else {
        noInspectorInfo
    }
) {
    // Reverse direction is on for vertical fields and for horizontal fields in left-to-right
    // layouts; only a horizontal field in a right-to-left layout scrolls unreversed.
    val isRtl = layoutDirectionLocal.current == LayoutDirection.Rtl
    val reverseDirection = scrollOffsetState.orientation == Orientation.Vertical || !isRtl
    // Keyed on the ScrollOffsetState, so recomposition reuses the same delta handler and
    // scrollable state until a different state object is passed in.
    val scrollableState = rememberScrollableState(
        remember(scrollOffsetState) { DragDeltaHandler(scrollOffsetState) }
    )
    val wrappedScrollState = remember(scrollableState, scrollOffsetState) {
        ScrollStateWrapper(scrollableState, scrollOffsetState)
    }

    // Scrolling is switched off whenever maximum is 0, leaving no range to scroll, regardless of
    // the enabled flag.
    Modifier.scrollable(
        state = wrappedScrollState,
        orientation = scrollOffsetState.orientation,
        enabled = enabled && scrollOffsetState.maximum != 0f,
        reverseDirection = reverseDirection,
        interactionSource = sliderState
    )
}

private class DragHandlerInspector : Function1<MatcherData, Unit> {
    fun inspect(info: MatcherData?) {
        throw NullPointerException()
    }

    override fun invoke(p1: MatcherData) {
        requireInspectorInfo(p1)
        inspect(null)
    }
}

private class DragDeltaHandler(private val state: ScrollOffsetState) : Function1<Float, Float> {

    override fun invoke(p1: Float): Float {
        return consume(p1)
    }

    // Clamps the delta so that the offset stays within 0..maximum
    private fun consume(p1: Float): Float {
        var newDelta = p1
        val newValue = state.offset + newDelta
        // For example, offset 40, maximum 50 and delta 25 give 65, so delta becomes 10; delta -60
        // gives -20, so delta becomes -40.
        newDelta = when {
            newValue > state.maximum -> {
                state.maximum - state.offset
            }
            newValue < 0f -> {
                -state.offset
            }
            else -> {
                newDelta
            }
        }
        state.offset = state.offset + newDelta
        // The returned amount is what the scrollable counts as consumed, so at either edge it
        // returns 0 and the rest of the drag is left unconsumed.
        return newDelta
    }
}

private class CanScrollBackward(private val state: ScrollOffsetState) : Function0<Boolean> {
    override fun invoke(): Boolean {
        // Strictly greater than zero, so at offset exactly 0 backward scrolling is reported
        // unavailable.
        return state.offset > 0f
    }
}

private class CanScrollForward(private val state: ScrollOffsetState) : Function0<Boolean> {
    override fun invoke(): Boolean {
        return state.offset < state.maximum
    }
}

/**
 * Forwards scrolling and raw deltas to the wrapped state, but answers canScrollForward and
 * canScrollBackward from derived states over the shared offset, so readers are notified only when
 * those comparisons flip.
 */
private class ScrollStateWrapper(private val wrapped: ScrollableState, position: ScrollOffsetState) : ScrollableState {
    val canScrollForwardState = derivedStateOf(CanScrollForward(position))
    val canScrollBackwardState = derivedStateOf(CanScrollBackward(position))

    override suspend fun scroll(priority: MotionSpec, block: suspend ScrollScope.() -> Unit) =
        wrapped.scroll(priority, block)

    override val isScrollInProgress: Boolean
        get() = wrapped.isScrollInProgress

    override val canScrollBackward: Boolean
        get() = canScrollBackwardState.value

    override val canScrollForward: Boolean
        get() = canScrollForwardState.value

    override fun dispatchRawDelta(delta: Float): Float = wrapped.dispatchRawDelta(delta)
}
