/*
 * A Compose slider that draws a rounded track on a Canvas and a circular thumb, and turns taps,
 * drags and accessibility actions into new values. Pointer input reaches SliderDraggableState.
 * Each delta goes through onDragDelta, which moves a remembered pixel offset (rawOffset) inside
 * minPx..maxPx and reports the matching value through onValueChange. When a press or drag ends,
 * onGestureEnd snaps that offset to the nearest tick, animating through the same drag state, and
 * then calls onValueChangeFinished. The thumb and track are placed from the value passed in, not
 * from rawOffset. CorrectValueSideEffect pulls rawOffset back in line when the caller sets a value
 * from outside.
 */
package com.daldevio.designsystem.components.slider

import androidx.annotation.IntRange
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
import androidx.compose.foundation.interaction.DragInteraction
import androidx.compose.foundation.interaction.Interaction
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.PressInteraction
import androidx.compose.foundation.hoverable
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
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import com.daldevio.designsystem.theme.PuraTheme
import kotlin.coroutines.cancellation.CancellationException
import kotlin.ranges.ClosedFloatingPointRange
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.TweenSpec
import androidx.compose.foundation.MutatorMutex
import androidx.compose.foundation.gestures.DragScope
import androidx.compose.foundation.progressSemantics
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.setProgress
import androidx.compose.ui.util.lerp
import kotlin.math.abs
import kotlinx.coroutines.coroutineScope

/**
 * A design system styled slider that allows users to make selections from a range of values.
 *
 * The slider's position represents its current value and can be adjusted by dragging the thumb
 * or tapping on the track.
 *
 * Example usage:
 * ```
 * var sliderValue by remember { mutableStateOf(0.5f) }
 * PuraSlider(
 *     value = sliderValue,
 *     onValueChange = { sliderValue = it }
 * )
 * ```
 *
 * @param value The current value of the slider
 * @param onValueChange Called when the thumb value changes (e.g., during dragging)
 * @param modifier Modifier to be applied to the slider
 * @param enabled Controls whether the slider is interactive
 * @param valueRange Range of values the slider can hold (default: 0f..1f)
 * @param steps Number of discrete steps (0 = continuous)
 * @param onValueChangeFinished Called when dragging finishes
 * @param interactionSource Used for observing interaction events
 * @param thumbSize Size of the thumb element
 * @param thumbElevation Elevation of the thumb
 * @param trackHeight Height of the track
 * @param colors Defines the colors to use for styling the slider based on its state
 */
@Composable
fun PuraSlider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    @IntRange(from = 0) steps: Int = 0,
    onValueChangeFinished: (() -> Unit)? = null,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    thumbSize: Dp = PuraSliderDefaults.DefaultThumbSize,
    thumbElevation: Dp = PuraSliderDefaults.DefaultThumbElevation,
    trackHeight: Dp = PuraSliderDefaults.DefaultTrackHeight,
    colors: PuraSliderColors = PuraSliderDefaults.colors(),
) {
    // A negative step count fails here with IllegalArgumentException before anything is composed.
    require(steps >= 0) { "steps should be >= 0" }

    // The draggable state below is remembered across recompositions, so it reads the callback
    // through this State and always calls the latest onValueChange.
    val onValueChangeState = rememberUpdatedState(onValueChange)
    // Recomputed only when steps changes; for example, steps 3 gives 0, 0.25, 0.5, 0.75 and 1.
    val tickFractions = remember(steps) { stepsToTickFractions(steps) }

    // BoxWithConstraints supplies constraints.maxWidth in pixels for the drag bounds. The required
    // size keeps the slider at least two thumbs wide and one and a half thumbs tall.
    BoxWithConstraints(
        modifier
            .requiredSizeIn(minWidth = thumbSize * 2, minHeight = thumbSize * 1.5f)
            .sliderSemantics(value, tickFractions, enabled, onValueChange, valueRange, steps)
            .focusable(enabled, interactionSource)
    ) {
        // Used both to mirror tap positions and as reverseDirection on draggable, so in RTL
        // dragging left raises the value.
        val isRtl = LocalLayoutDirection.current == LayoutDirection.Rtl
        // The right drag bound is the width less half a thumb, floored at 0; a 300px slider with a
        // 48px thumb gives maxPx 276 (and minPx 24).
        val maxPx = maxOf(constraints.maxWidth - LocalDensity.current.run { thumbSize.toPx() } / 2, 0f)
        // Capped at maxPx so that minPx..maxPx is never an empty range, which would make coerceIn
        // throw. For example, a 48px thumb in a 30px-wide slider gives minPx 6.
        val minPx = minOf(LocalDensity.current.run { thumbSize.toPx() } / 2, maxPx)

        // Remembered without keys, so value is read here only once; later outside changes arrive
        // through CorrectValueSideEffect.
        val rawOffset = remember {
            mutableFloatStateOf(scaleValueToOffset(valueRange, minPx, maxPx, value))
        }

        // Rebuilt when the bounds or range change so the delta handler uses current minPx and
        // maxPx; rawOffset and the callback are shared State, so they stay current anyway.
        val draggableState = remember(minPx, maxPx, valueRange) {
            SliderDraggableState { delta ->
                onDragDelta(rawOffset, minPx, maxPx, onValueChangeState, valueRange, delta)
            }
        }

        // Update rawOffset when value changes
        val scaleToOffset: (Float) -> Float = remember(valueRange, minPx, maxPx) {
            { newValue -> scaleValueToOffset(valueRange, minPx, maxPx, newValue) }
        }
        // Runs after every composition, comparing the caller's value with rawOffset.
        CorrectValueSideEffect(scaleToOffset, valueRange, rawOffset, value)
        // Snap animations are launched in this scope so that they outlive the gesture coroutine
        // that ended.
        val scope = rememberCoroutineScope()
        // Wrapped in State because pointerInput is not keyed on it; both the tap path and
        // onDragStopped call the newest closure, with the current bounds and ticks.
        val gestureEndAction = rememberUpdatedState<(Float) -> Unit> { velocity ->
            onGestureEnd(
                rawOffset, tickFractions, minPx, maxPx, scope, draggableState,
                onValueChangeFinished, velocity
            )
        }

        // The value is clamped before the fraction is taken; with range 0..10, a value of 12 draws
        // as 10, giving fraction 1.
        val coercedValue = value.coerceIn(valueRange.start, valueRange.endInclusive)
        val fraction = calcFraction(valueRange.start, valueRange.endInclusive, coercedValue)
        // Left padding for the thumb in Dp. With a width of 300dp, a 20dp thumb and fraction 0.5,
        // this is 140dp, so the thumb centre sits at 150dp.
        val thumbPx = (this@BoxWithConstraints.maxWidth - thumbSize) * fraction

        // Get colors
        val trackColor = colors.trackColor(enabled).value
        // Each colour is picked for the enabled state and read from its State, so a change
        // recomposes the slider.
        val progressTrackColor = colors.progressTrackColor(enabled).value
        val thumbColor = colors.thumbColor(enabled).value




        // Track (in center)
        SliderTrack(
            modifier = Modifier
                .padding(horizontal = thumbSize / 2)
                .fillMaxWidth()
                .align(Alignment.Center),
            fraction = fraction,
            enabled = enabled,
            trackHeight = trackHeight,
            trackColor = trackColor,
            progressTrackColor = progressTrackColor
        )

        // Interaction box (pointer input + drag) aligned to start for correct coordinate mapping
        Box(
            modifier = Modifier
                .align(Alignment.Center)
                .height(thumbSize)
                .fillMaxWidth()
                .sliderPressModifier(
                    draggableState = draggableState,
                    interactionSource = interactionSource,
                    maxPx = constraints.maxWidth.toFloat(),
                    isRtl = isRtl,
                    rawOffset = rawOffset,
                    gestureEndAction = gestureEndAction,
                    enabled = enabled
                )
                .draggable(
                    state = draggableState,
                    orientation = Orientation.Horizontal,
                    enabled = enabled,
                    interactionSource = interactionSource,
                    startDragImmediately = draggableState.isDragging,
                    onDragStopped = { velocity -> gestureEndAction.value(velocity) },
                    reverseDirection = isRtl
                ),
            contentAlignment = Alignment.CenterStart
        ) {
            // Thumb
            SliderThumb(
                thumbSize = thumbSize,
                thumbElevation = thumbElevation,
                modifier = Modifier
                    .padding(start = thumbPx)
                    .size(thumbSize)
                    .hoverable(interactionSource = interactionSource),
                interactionSource = interactionSource,
                enabled = enabled,
                color = thumbColor

            )
        }
    }
}

/**
 * Draws the thumb as a shadowed circle that grows to scale while it is pressed or dragged. A
 * spring animates the change; with damping 0.3 it overshoots and wobbles. A scale of 1.0 or less
 * skips press listening, and the thumb then stays at its normal size.
 */
@Composable
fun SliderThumb(
    thumbSize: Dp,
    thumbElevation: Dp,
    modifier: Modifier = Modifier,
    interactionSource: MutableInteractionSource,
    enabled: Boolean,
    color: Color,
    scale: Float = 1.1f,
    animationSpec: AnimationSpec<Float> = SpringSpec(dampingRatio = 0.3f)
) {
    // Set only from the ListenOnPressed callback and read as the animation target.
    val pressed = remember { mutableStateOf(false) }
    if (scale > 1.0f) {
        // Invoked on every composition, and reports whether any press or drag from this
        // interaction source is still active.
        interactionSource.ListenOnPressed { isPressed ->
            pressed.updateBooleanState(isPressed)
        }
    }
    val animationScale = animateFloatAsState(
        targetValue = if (pressed.getBooleanState()) scale else 1.0f,
        animationSpec = animationSpec,
        label = "animatedScale"
    )


    // graphicsLayer scaling applies to the shadow and background drawn after it, but not to layout
    // size, so neighbours do not move when the thumb grows. When disabled, the thumb is drawn at
    // 60% alpha.
    Spacer(
        modifier = modifier
            .graphicsLayer(
                scaleX = animationScale.getFloatState(),
                scaleY = animationScale.getFloatState()
            )
            .shadow(
                elevation = thumbElevation,
                shape = CircleShape
            )
            .background(
                color = if (enabled) color else color.copy(alpha = 0.6f),
                shape = CircleShape
            )
            .size(thumbSize)
    )
}

/**
 * Canvas for the track: its height is trackHeight, and its width comes from the caller's modifier.
 */
@Composable
fun SliderTrack(
    modifier: Modifier,
    fraction: Float,
    enabled: Boolean,
    trackHeight: Dp,
    trackColor: Color,
    progressTrackColor: Color
) {
    Canvas(modifier.height(trackHeight)) {
        // Fraction is the clamped value position, so the active part matches the thumb.
        drawTrackLines(trackColor, enabled, fraction, progressTrackColor)
    }
}

/**
 * Draws the full inactive line first, then the active line over it from the start edge up to
 * fraction. The stroke width is the canvas height, and round caps extend each end by half a
 * stroke.
 */
private fun DrawScope.drawTrackLines(
    inactiveTrackColor: Color,
    enabled: Boolean,
    fraction: Float,
    activeTrackColor: Color
) {
    val sliderModDrawScope = this

    // Both lines run through the vertical centre of the canvas.
    val yOffset = sliderModDrawScope.center.y
    val isRtl = layoutDirection == LayoutDirection.Rtl
    // In RTL the start edge is the right side, so the active part grows leftward.
    val sliderStart = if (isRtl) Offset(size.width, yOffset) else Offset(0f, yOffset)
    val sliderEnd = if (isRtl) Offset(0f, yOffset) else Offset(size.width, yOffset)
    // Disabled tracks fade to 60%, the same as the disabled thumb.
    val alpha = if (enabled) 1f else 0.6f

    // Draw inactive track line
    sliderModDrawScope.drawLine(
        color = inactiveTrackColor,
        start = sliderStart,
        end = sliderEnd,
        strokeWidth = sliderModDrawScope.size.height,
        cap = StrokeCap.Round,
        alpha = alpha
    )

    // Draw active track line
    val sliderValueEnd = Offset(
        sliderStart.x + (sliderEnd.x - sliderStart.x) * fraction,
        yOffset
    )
    // The active end is start plus span times fraction. For width 200 and fraction 0.25 that is x
    // 50 in LTR, and in RTL 200 + (-200)(0.25) = 150.
    sliderModDrawScope.drawLine(
        color = activeTrackColor,
        start = Offset(sliderStart.x, yOffset),
        end = sliderValueEnd,
        strokeWidth = sliderModDrawScope.size.height,
        cap = StrokeCap.Round,
        alpha = alpha
    )
}

/**
 * When enabled, a press first jumps the thumb to the touch point and emits a Press interaction. It
 * then waits for the release, runs the gesture-end action and emits Release or Cancel. When
 * disabled, it returns the receiver unchanged.
 */
private fun Modifier.sliderPressModifier(
    draggableState: DraggableState,
    interactionSource: MutableInteractionSource,
    maxPx: Float,
    isRtl: Boolean,
    rawOffset: State<Float>,
    gestureEndAction: State<(Float) -> Unit>,
    enabled: Boolean
): Modifier =
    if (enabled) {
        // The block restarts when one of these keys changes. rawOffset and gestureEndAction are
        // read through State inside, so they need no key.
        pointerInput(draggableState, interactionSource, maxPx, isRtl) {
            detectTapGestures(
                onPress = { pos ->
                    draggableState.drag(MutatePriority.UserInput) {
                        // The delta is the touch position minus the current offset, so rawOffset
                        // lands on the touch x, clamped by onDragDelta. In RTL, x is mirrored
                        // against the full width: in a 300px slider, a tap at 50 becomes 250.
                        dragBy((if (isRtl) maxPx - pos.x else pos.x) - rawOffset.value)
                    }
                    val interaction = PressInteraction.Press(pos)
                    interactionSource.emit(interaction)
                    interactionSource.emit(
                        try {
                            // This is false when the gesture is cancelled instead of released; the
                            // snap and finish callback run in both cases.
                            val released = tryAwaitRelease()
                            gestureEndAction.value(0f)
                            if (released) {
                                PressInteraction.Release(interaction)
                            } else {
                                PressInteraction.Cancel(interaction)
                            }
                        } catch (c: CancellationException) {
                            // If the coroutine itself is cancelled, a Cancel is still the value
                            // handed to emit, and the gesture-end action is not run.
                            PressInteraction.Cancel(interaction)
                        }
                    )
                }
            )
        }
    } else this

/**
 * Keeps a snapshot list of active presses and drags: a Press or a drag Start adds its entry, and
 * its Release, Stop or Cancel removes the matching one. Other interactions, such as hover or
 * focus, fall through the when and are ignored.
 */
@Composable
fun MutableInteractionSource.ListenOnPressed(
    onPressChange: (Boolean) -> Unit
) {
    // The collector runs long-lived in LaunchedEffect, while the callback is read fresh when
    // reporting.
    val pressedChange = rememberUpdatedState(onPressChange)
    val interactions = remember { mutableStateListOf<Interaction>() }
    // Collection is keyed on the source, so a new source restarts it.
    LaunchedEffect(this) {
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
    // Called during composition; because the list is snapshot state, each add or remove recomposes
    // and reports again.
    pressedChange.value(interactions.isNotEmpty())
}

/**
 * Adds the delta to the offset, clamps it to minPx..maxPx and reports the mapped value. For
 * example, with bounds 24..276 and range 0..1, offset 150 (0.5) plus 30 gives 180 and (180 − 24) /
 * 252 ≈ 0.619. The callback fires even when clamping leaves the offset unchanged.
 */
private fun onDragDelta(
    rawOffset: MutableFloatState,
    minPx: Float,
    maxPx: Float,
    onValueChange: State<(Float) -> Unit>,
    valueRange: ClosedFloatingPointRange<Float>,
    delta: Float
) {
    rawOffset.updateFloatState((rawOffset.getFloatStateValue() + delta).coerceIn(minPx, maxPx))
    onValueChange.value(offsetToValue(minPx, maxPx, valueRange, rawOffset.getFloatStateValue()))
}

/**
 * Called from press release and from onDragStopped. For steps 1, the ticks sit at 24, 150 and 276
 * px, so an offset of 170 animates to 150 before onValueChangeFinished.
 */
private fun onGestureEnd(
    rawOffset: MutableFloatState,
    tickFractions: List<Float>,
    minPx: Float,
    maxPx: Float,
    scope: CoroutineScope,
    draggableState: SliderDraggableState,
    onValueChangeFinished: (() -> Unit)?,
    velocity: Float
) {
    val offset = rawOffset.getFloatStateValue()
    val target = snapValueToTick(offset, tickFractions, minPx, maxPx)
    // Exact comparison is enough: without ticks, snapValueToTick returns the offset itself, so a
    // continuous slider always takes this branch.
    if (offset == target) {

        if (!draggableState.isDragging) {
            // Already on a tick and no drag running: report the finished change here
            onValueChangeFinished?.invoke()
        }
    } else {
        // animateToTarget drags at default priority, so a new user drag takes the MutatorMutex and
        // cancels it. The cancellation then skips onValueChangeFinished.
        scope.launch {
            animateToTarget(draggableState, offset, target, velocity)
            onValueChangeFinished?.invoke()
        }
    }
}

private fun MutableState<Boolean>.getBooleanState(): Boolean = value
private fun MutableState<Boolean>.updateBooleanState(newState: Boolean) {
    value = newState
}

private fun scaleValueToOffset(
    valueRange: ClosedFloatingPointRange<Float>,
    minPx: Float,
    maxPx: Float,
    value: Float
) = scale(valueRange.start, valueRange.endInclusive, value, minPx, maxPx)

private fun offsetToValue(
    minPx: Float,
    maxPx: Float,
    valueRange: ClosedFloatingPointRange<Float>,
    offset: Float
) = scale(minPx, maxPx, offset, valueRange.start, valueRange.endInclusive)

private fun MutableFloatState.getFloatStateValue() = value
private fun MutableFloatState.updateFloatState(newValue: Float) {
    value = newValue
}

private fun State<Float>.getFloatState() = value
private fun MutableFloatState.setFloatStateValue(value: Float) {
    this.value = value
}

/**
 * The preview holds the value in local float state and feeds each change back, so the thumb
 * follows drags in interactive preview.
 */
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
@Composable
private fun PuraSliderPreview() {
    val sliderValue = remember { mutableFloatStateOf(0.5f) }

    PuraTheme {
        PuraSlider(
            value = sliderValue.getFloatStateValue(),
            onValueChange = {
                sliderValue.setFloatStateValue(it)
            }
        )
    }
}

/** Drag state of the slider: reports each drag delta and whether a drag is running. */
private class SliderDraggableState(val onDelta: (Float) -> Unit) : DraggableState {

    /**
     * Snapshot state read in composition as startDragImmediately, so while a drag or snap
     * animation runs, a new touch takes over without waiting for touch slop.
     */
    var isDragging by mutableStateOf(false)
        private set

    /**
     * Every dragBy, whether from a gesture, a tap jump or the snap animation, goes to the same
     * onDelta and so through onDragDelta.
     */
    private val dragScope: DragScope = object : DragScope {
        override fun dragBy(pixels: Float): Unit = onDelta(pixels)
    }

    /**
     * Lets only one drag block run at a time; a block of equal or higher priority cancels the one
     * running.
     */
    private val scrollMutex = MutatorMutex()

    /**
     * isDragging stays true for as long as the mutex holds the block.
     */
    override suspend fun drag(dragPriority: MutatePriority, block: suspend DragScope.() -> Unit): Unit = coroutineScope {
        isDragging = true
        scrollMutex.mutateWith(dragScope, dragPriority, block)
        isDragging = false
    }

    /**
     * Raw deltas skip the mutex and isDragging and go straight to the handler.
     */
    override fun dispatchRawDelta(delta: Float) = onDelta(delta)
}

/**
 * The snap to a tick takes 100 ms with the default tween easing.
 */
private val SliderToTickAnimation = TweenSpec<Float>(durationMillis = 100)

/** Moves the thumb from [current] to the tick offset [target] through the drag state. */
private suspend fun animateToTarget(draggableState: DraggableState, current: Float, target: Float, velocity: Float) {
    // Runs through drag() so the snap holds the mutex and user input can interrupt it.
    draggableState.drag {
        var latestValue = current
        // Animatable produces absolute positions, while dragBy needs deltas; latestValue holds the
        // previous frame. From 170 to 150, a frame at 160 sends dragBy(−10). The gesture velocity
        // is the starting velocity.
        Animatable(initialValue = current).animateTo(target, SliderToTickAnimation, velocity) {
            dragBy(this.value - latestValue)
            latestValue = this.value
        }
    }
}

/** The offset of the tick nearest to [current]; [current] itself when there are no ticks. */
private fun snapValueToTick(current: Float, tickFractions: List<Float>, minPx: Float, maxPx: Float): Float =
    tickFractions.minByOrNull { abs(lerp(minPx, maxPx, it) - current) }?.let { lerp(minPx, maxPx, it) } ?: current

/** Tick positions as fractions of the track: none for a continuous slider, else both ends and [steps] between. */
private fun stepsToTickFractions(steps: Int): List<Float> =
    if (steps == 0) emptyList() else List(steps + 2) { it.toFloat() / (steps + 1) }

/** Maps [x1] from the range a1..b1 onto a2..b2. */
private fun scale(a1: Float, b1: Float, x1: Float, a2: Float, b2: Float) = lerp(a2, b2, calcFraction(a1, b1, x1))

/** Where [pos] lies between [a] and [b], as a fraction clamped to 0..1 (0 for an empty range). */
private fun calcFraction(a: Float, b: Float, pos: Float) = (if (b - a == 0f) 0f else (pos - a) / (b - a)).coerceIn(0f, 1f)

/** Brings the thumb offset back in step with [value] when the value changes from outside a drag. */
@Composable
private fun CorrectValueSideEffect(
    scaleToOffset: (Float) -> Float,
    valueRange: ClosedFloatingPointRange<Float>,
    valueState: MutableFloatState,
    value: Float
) {
    // The threshold is one thousandth of the value range's span (0.1 for 0..100), compared with
    // the gap between the mapped offset and rawOffset. During a drag, the reported value maps back
    // to about the same offset, so rawOffset is usually left alone.
    SideEffect {
        val error = (valueRange.endInclusive - valueRange.start) / 1000
        val newOffset = scaleToOffset(value)
        if (abs(newOffset - valueState.floatValue) > error) {
            // Only rawOffset is rewritten; nothing calls onValueChange here.
            valueState.floatValue = newOffset
        }
    }
}

/** Accessibility: the slider's progress, and a set-progress action that snaps to the nearest step. */
private fun Modifier.sliderSemantics(
    value: Float,
    tickFractions: List<Float>,
    enabled: Boolean,
    onValueChange: (Float) -> Unit,
    valueRange: ClosedFloatingPointRange<Float>,
    steps: Int
): Modifier {
    // The current value, clamped, is used to tell whether an accessibility action would change
    // anything.
    val coerced = value.coerceIn(valueRange.start, valueRange.endInclusive)
    return semantics {
        if (!enabled) disabled()
        // Accessibility services set a value through this action. It returns true only when the
        // value really changed, and false otherwise.
        setProgress { targetValue ->
            val newValue = targetValue.coerceIn(valueRange.start, valueRange.endInclusive)
            // With steps, the target snaps to the nearest tick value: in range 0..10 with steps 1,
            // the ticks are 0, 5 and 10, so 6.8 becomes 5.
            val resolvedValue = if (steps > 0) {
                tickFractions
                    .map { lerp(valueRange.start, valueRange.endInclusive, it) }
                    .minByOrNull { abs(it - newValue) } ?: newValue
            } else {
                newValue
            }
            // An exact match with the current value reports false and does not call onValueChange.
            if (resolvedValue == coerced) {
                false
            } else {
                onValueChange(resolvedValue)
                true
            }
        }
    }.progressSemantics(value, valueRange, steps)
}
