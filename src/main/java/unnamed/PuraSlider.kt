/*
 * Draws a horizontal slider as a round-capped track with a circular thumb, and turns drags and
 * presses into new values reported through onValueChange. PuraSlider keeps a pixel offset for the
 * thumb centre, which drag deltas move and clamp. Each clamped offset is converted back into the
 * value range and reported, and when a gesture ends the offset goes through tick snapping before
 * onValueChangeFinished is called. The track and thumb are drawn from the value passed in, not
 * from that offset, so they move only when the caller feeds the new value back. One
 * MutableInteractionSource is shared by the focus, drag, press and hover modifiers, and
 * SliderThumb watches it to enlarge the thumb while any press or drag is held.
 */
package unnamed

import androidx.compose.animation.core.AnimationSpec
import androidx.compose.animation.core.SpringSpec
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.MutatePriority
import androidx.compose.foundation.background
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.DraggableState
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.hoverable
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSizeIn
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import kotlinx.coroutines.launch
import kotlin.coroutines.cancellation.CancellationException
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.ClosedFloatingPointRange

@Composable
fun PuraSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    thumbSize: Dp = PuraSliderDefaults.thumbSize(),
    thumbElevation: Dp = PuraSliderDefaults.thumbElevation(),
    trackHeight: Dp = PuraSliderDefaults.trackHeight(),
    colors: RangeSliderColors = PuraSliderDefaults.colors(),
) {
    // Negative steps are rejected with an IllegalArgumentException before anything is laid out.
    require(steps >= 0) { "steps should be >= 0" }
    // Read through State inside the remembered drag callback, so a new onValueChange lambda takes
    // effect without re-creating draggableState.
    val currentOnValueChange = rememberUpdatedState(onValueChange)
    val tickFractions = remember(steps) { stepsToTickFractions(steps) }
    BoxWithConstraints(
        modifier
            .requiredSizeIn(minWidth = thumbSize * 2, minHeight = thumbSize * 1.5f)
            .sliderSemantics(value, tickFractions, enabled, onValueChange, valueRange, steps)
            .focusable(enabled, interactionSource)
    ) {
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        val maxWidthPx = constraints.maxWidth.toFloat()
        // Offsets are thumb centres, from half a thumb to the width less half a thumb, where the
        // track ends.
        val maxOffsetPx = max(maxWidthPx - with(LocalDensity.current) { thumbSize.toPx() } / 2, 0f)
        // Capping the half thumb at maxOffsetPx keeps thumbSizePx <= maxOffsetPx, so the coerceIn
        // range below is never empty; coerceIn throws when its minimum exceeds its maximum.
        val thumbSizePx = min(with(LocalDensity.current) { thumbSize.toPx() } / 2, maxOffsetPx)

        fun scaleToOffset(userValue: Float) =
            scale(valueRange.start, valueRange.endInclusive, userValue, thumbSizePx, maxOffsetPx)

        fun scaleToUserValue(offset: Float) =
            scale(thumbSizePx, maxOffsetPx, offset, valueRange.start, valueRange.endInclusive)

        // Created once from the first value, since remember has no key here; later changes to
        // value, size or range do not re-create it, which is why it is passed to
        // CorrectValueSideEffect with the current value and scaling.
        val rawOffset = remember { mutableFloatStateOf(scaleToOffset(value)) }
        // Keyed on the pixel bounds and range so the drag lambda never clamps against stale sizes.
        // rawOffset always stays within thumbSizePx..maxOffsetPx.
        val draggableState = remember(thumbSizePx, maxOffsetPx, valueRange) {
            // Each delta moves the thumb centre and clamps it to the track ends before the value
            // is reported; with thumbSizePx 20 and maxOffsetPx 280, an offset of 270 dragged by
            // +30 stops at 280.
            SliderDraggableState { delta ->
                rawOffset.floatValue = (rawOffset.floatValue + delta).coerceIn(thumbSizePx, maxOffsetPx)
                currentOnValueChange.value.invoke(scaleToUserValue(rawOffset.floatValue))
            }
        }
        CorrectValueSideEffect(::scaleToOffset, valueRange, rawOffset, value)

        val scope = rememberCoroutineScope()
        // Snaps to the nearest tick once a gesture ends, then reports the end of the change
        val gestureEndAction = rememberUpdatedState<(Float) -> Unit> { velocity ->
            val current = rawOffset.floatValue
            val target = snapValueToTick(current, tickFractions, thumbSizePx, maxOffsetPx)
            // When snapping moves the thumb, onValueChangeFinished waits until the animation from
            // current to target has run in the composition's coroutine scope.
            if (current != target) {
                scope.launch {
                    animateToTarget(draggableState, current, target, velocity)
                    onValueChangeFinished?.invoke()
                }
            } else if (!draggableState.isDragging) {
                onValueChangeFinished?.invoke()
            }
        }

        val fraction = calculateFraction(
            valueRange.start,
            valueRange.endInclusive,
            value.coerceIn(valueRange.start, valueRange.endInclusive)
        )
        // Start padding equals the thumb's left edge, so its centre lines up with the track; with
        // maxWidth 200dp, thumbSize 20dp and fraction 0.25, the padding is 45dp and the centre
        // sits at 55dp, which is 10 + 180 × 0.25 on the padded track.
        val offset = (maxWidth - thumbSize) * fraction
        val inactiveTrackColor by colors.inactiveTrackColor(enabled)
        val activeTrackColor by colors.activeTrackColor(enabled)

        SliderTrack(
            modifier = Modifier
                .padding(horizontal = thumbSize / 2)
                .fillMaxWidth()
                .align(Alignment.Center),
            fraction = fraction,
            enabled = enabled,
            trackHeight = trackHeight,
            inactiveColor = inactiveTrackColor,
            activeColor = activeTrackColor
        )

        // Press and drag handling sit on the full-width row rather than on the thumb, so pressing
        // anywhere along the track moves the thumb there.
        val pressModifier = Modifier.sliderPressModifier(
            draggableState,
            interactionSource,
            maxWidthPx,
            isRtl,
            rawOffset,
            gestureEndAction,
            enabled
        )
        // While draggableState is already dragging, a new drag starts without waiting for touch
        // slop; in right-to-left layouts deltas are reversed to match the mirrored press
        // positions.
        val dragModifier = Modifier.draggable(
            state = draggableState,
            orientation = Orientation.Horizontal,
            enabled = enabled,
            interactionSource = interactionSource,
            startDragImmediately = draggableState.isDragging,
            onDragStopped = { velocity -> gestureEndAction.value.invoke(velocity) },
            reverseDirection = isRtl
        )
        val thumbColor by colors.thumbColor(enabled)

        Box(
            Modifier
                .fillMaxWidth()
                .height(thumbSize)
                .align(Alignment.Center)
                .then(pressModifier)
                .then(dragModifier),
            contentAlignment = Alignment.CenterStart
        ) {
            SliderThumb(
                thumbSize = thumbSize,
                shadowElevation = thumbElevation,
                modifier = Modifier
                    .padding(start = offset)
                    .size(thumbSize)
                    .hoverable(interactionSource),
                interactionSource = interactionSource,
                enabled = enabled,
                color = thumbColor
            )
        }
    }
}

@Composable
internal fun MutableInteractionSource.ListenOnPressed(
    onPressChange: (pressed: Boolean) -> Unit
) {
    val currentOnPressChange = rememberUpdatedState(onPressChange)
    val interactions = remember { mutableStateListOf<Interaction>() }
    LaunchedEffect(this) {
        // Press and drag starts stay in the list until the release, cancel or stop that carries
        // them arrives, and any other interaction is ignored.
        this@ListenOnPressed.interactions.collect { interaction ->
            when (interaction) {
                is PressInteraction.Press -> interactions.add(interaction)
                is PressInteraction.Release -> interactions.remove(interaction.press)
                is PressInteraction.Cancel -> interactions.remove(interaction.press)
                is DragInteraction.Start -> interactions.add(interaction)
                is DragInteraction.Stop -> interactions.remove(interaction.start)
                is DragInteraction.Cancel -> interactions.remove(interaction.start)
            }
        }
    }
    // The list is snapshot state read during composition, so every add or remove recomposes this
    // function and passes the callback whether anything is still held.
    currentOnPressChange.value.invoke(interactions.isNotEmpty())
}


@Composable
internal fun SliderThumb(
    thumbSize: Dp,
    shadowElevation: Dp,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    color: Color,
    pressedScale: Float = 1.1f,
    animationSpec: AnimationSpec<Float> = SpringSpec(dampingRatio = 0.3f)
) {
    var isPressed by remember {
        mutableStateOf(false)
    }
    // Pressed state is only tracked when pressing actually enlarges the thumb
    if (pressedScale > 1f) {
        interactionSource.ListenOnPressed { isPressed = it }
    }
    // A spring with damping 0.3 overshoots, so the thumb bounces as it grows to pressedScale and
    // as it returns to 1.
    val animatedScale by animateFloatAsState(
        targetValue = if (isPressed) pressedScale else 1f,
        animationSpec = animationSpec,
        label = "animatedScale"
    )
    // Scaling in graphicsLayer changes only the drawing, not the measured size, so the enlarged
    // thumb does not shift the layout.
    Spacer(
        modifier
            .graphicsLayer(scaleX = animatedScale, scaleY = animatedScale)
            .shadow(shadowElevation, CircleShape)
            .background(if (enabled) color else color.copy(alpha = 0.6f), CircleShape)
            .size(thumbSize)
    )
}

@Composable
internal fun SliderTrack(
    modifier: Modifier,
    fraction: Float,
    enabled: Boolean,
    trackHeight: Dp,
    inactiveColor: Color,
    activeColor: Color
) {
    Canvas(modifier.height(trackHeight)) {
        val isRtl = layoutDirection == LayoutDirection.Rtl
        val sliderStart = Offset(0f, center.y)
        val sliderEnd = Offset(size.width, center.y)
        // In right-to-left layouts the value grows from the right edge, so start and end swap.
        val sliderValueStart = if (isRtl) sliderEnd else sliderStart
        val sliderValueEnd = if (isRtl) {
            sliderStart
        } else {
            sliderEnd
        }
        // The inactive colour covers the whole width and the active part is drawn on top of it;
        // the stroke is as thick as the canvas, and round caps reach half that thickness past each
        // end.
        drawLine(
            inactiveColor,
            start = sliderValueStart,
            end = sliderValueEnd,
            strokeWidth = size.height,
            cap = StrokeCap.Round,
            alpha = if (enabled) 1f else 0.6f
        )
        // With width 180, fraction 0.25 and right-to-left layout, the active line runs from x 180
        // to 180 + (0 − 180) × 0.25 = 135.
        val centerValueOffset = Offset(
            sliderValueStart.x + (sliderValueEnd.x - sliderValueStart.x) * fraction,
            center.y
        )
        drawLine(
            activeColor,
            start = Offset(sliderValueStart.x, center.y),
            end = centerValueOffset,
            strokeWidth = size.height,
            cap = StrokeCap.Round,
            alpha = if (enabled) 1f else 0.6f
        )
    }
}

// Pressing the track moves the thumb to the pressed position
private fun Modifier.sliderPressModifier(
    draggableState: DraggableState,
    interactionSource: MutableInteractionSource,
    maxPx: Float,
    isRtl: Boolean,
    rawOffset: State<Float>,
    gestureEndAction: State<(Float) -> Unit>,
    enabled: Boolean
): Modifier = if (enabled) {
    // The gesture block restarts only when these keys change; rawOffset and gestureEndAction are
    // read through State, so their latest values are used without a restart.
    pointerInput(draggableState, interactionSource, maxPx, isRtl) {
        detectTapGestures(
            onPress = { pos ->
                draggableState.drag(MutatePriority.UserInput) {
                    // The delta is the pressed x, mirrored in right-to-left layouts, minus the
                    // current thumb centre, so the thumb centre lands under the finger; with maxPx
                    // 300, a right-to-left press at x 100 aims at 200.
                    dragBy((if (isRtl) maxPx - pos.x else pos.x) - rawOffset.value)
                }
                val press = PressInteraction.Press(pos)
                interactionSource.emit(press)
                val finishInteraction = try {
                    val success = tryAwaitRelease()
                    // Runs after both release and cancel, so a press always ends with snapping; it
                    // is skipped when the gesture coroutine is cancelled.
                    gestureEndAction.value.invoke(0f)
                    if (success) {
                        PressInteraction.Release(press)
                    } else {
                        PressInteraction.Cancel(press)
                    }
                } catch (e: CancellationException) {
                    // On cancellation the press is still closed with a Cancel, so ListenOnPressed
                    // drops it from its list.
                    PressInteraction.Cancel(press)
                }
                interactionSource.emit(finishInteraction)
            }
        )
    }
} else {
    this
}
