/*
 * Draws a modal bottom sheet that rests at one of several vertical offsets and is driven by the
 * controller that rememberFourStepModalBottomSheetWrapper builds. The sheet body measures itself
 * through reportHeight, and that height becomes a list of pixel offsets, one per snap fraction;
 * the offsetY animatable moves the body down by one of them. The sheet moves in three ways: a tap
 * on the drag indicator or the scrim steps to the next point, a drag ends on the nearest point,
 * and the controller's snapToState lambda, installed once the height is known, goes to a named
 * state. Each move takes the isAnimating flag, then updates currentSnapIndex and the controller's
 * currentState, and calls onDismissRequest when it lands on FullyCollapsed. The controller's
 * isVisible drives the opening animation, which runs once per showing, and the reset to
 * initialState on hide.
 */
package com.daldevio.designsystem.components.bottomsheet

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.union
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.ime
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import com.daldevio.designsystem.theme.PuraTheme
import kotlin.math.abs
import kotlinx.coroutines.launch
import unnamed.R

/**
 * Creates and remembers the controller used by [FourStepModalBottomSheet].
 *
 * @param initialState state the controller starts in
 */
@Composable
fun rememberFourStepModalBottomSheetWrapper(
    initialState: BottomSheetSnapState = BottomSheetSnapState.FullyExpanded
): FourStepModalBottomSheetStateWrapper {
    // The sheet writes this after every move, and the scrim reads it to decide whether to show.
    val currentState = remember { mutableStateOf(initialState) }
    // Starts false, so the sheet stays hidden until the setter lambda passed below is called with
    // true.
    val isVisible = remember { mutableStateOf(false) }
    // Replaced by the sheet once its snap points are known
    val snapToState = remember { mutableStateOf<(BottomSheetSnapState) -> Unit>({}) }
    // remember has no keys here, so the wrapper is built once; later changes to initialState do
    // not reach it.
    return remember {
        // The setter lambda writes into the same isVisible state passed beside it, so the wrapper
        // and the sheet read one shared value.
        FourStepModalBottomSheetStateWrapper(
            initialState,
            currentState,
            isVisible,
            { visible -> isVisible.value = visible },
            snapToState
        )
    }
}

/**
 * Bottom sheet overlay with four snap positions.
 *
 * @param sheetController controls the sheet and holds its current state
 * @param initialState state the sheet snaps to when it becomes visible
 * @param snapHeights visible fraction of the sheet for each snap point (1 = fully shown, 0 = hidden)
 * @param snapStates states matching [snapHeights] in the same order
 * @param onDismissRequest called when the sheet is dismissed
 * @param sheetContent content shown inside the sheet
 */
@Composable
fun FourStepModalBottomSheet(
    sheetController: FourStepModalBottomSheetStateWrapper,
    initialState: BottomSheetSnapState = BottomSheetSnapState.FullyExpanded,
    snapHeights: List<Float> = listOf(1f, 0.5f, 0.18f, 0f),
    snapStates: List<BottomSheetSnapState> = listOf(
        BottomSheetSnapState.FullyExpanded,
        BottomSheetSnapState.HalfExpanded,
        BottomSheetSnapState.HalfCollapsed,
        BottomSheetSnapState.FullyCollapsed
    ),
    onDismissRequest: () -> Unit,
    sheetContent: @Composable ColumnScope.() -> Unit
) {
    // Every animation and snap below runs in this scope, which is cancelled when the sheet leaves
    // composition.
    val scope = rememberCoroutineScope()

    // Screen height in pixels
    val screenHeightPx = with(LocalDensity.current) {
        // Used as the starting offset of the opening animation and as the slide-in distance, so
        // the sheet starts below the bottom edge.
        LocalConfiguration.current.screenHeightDp.dp.toPx()
    }

    // Stays 0 until reportHeight first reports a value; until then the snap list is empty and
    // every move path does nothing.
    var sheetHeightPx by remember { mutableFloatStateOf(0f) }
    // Set when the opening animation starts for the current showing, and cleared on hide, so the
    // opening runs once per showing.
    var isInitialized by remember { mutableStateOf(false) }
    // Every move path checks this flag and skips while it is set, so taps, drags and snap requests
    // made during an animation are dropped.
    var isAnimating by remember { mutableStateOf(false) }

    // Distance in pixels that the sheet is pushed down from its laid-out position; 0 means fully
    // shown.
    val offsetY = remember { Animatable(0f) }
    // Index into snapHeightsPx and snapStates of the point the sheet last settled on.
    var currentSnapIndex by remember { mutableIntStateOf(0) }

    // Vertical offset of each snap point, recomputed when the sheet height changes
    val snapHeightsPx = remember(sheetHeightPx) {
        // Each offset is (1 - fraction) * height; with the default fractions and a 1000 px sheet
        // this gives [0, 500, 820, 1000].
        if (sheetHeightPx > 0) {
            snapHeights.map { fraction ->
                (1f - fraction) * sheetHeightPx
            }
        } else {
            emptyList()
        }
    }

    // Moves the sheet to the next snap point
    val cycleToNextState: () -> Unit = remember(snapHeightsPx, currentSnapIndex, isAnimating) {
        {
            // The lambda is rebuilt whenever its keys change, so it always reads the current index
            // and offsets.
            if (!isAnimating && snapHeightsPx.isNotEmpty()) {
                scope.launch {
                    isAnimating = true
                    // Wraps around: in a four-point list, index 3 gives (3 + 1) % 4 = 0, so after
                    // FullyCollapsed the next tap goes back to FullyExpanded.
                    val nextIndex = (currentSnapIndex + 1) % snapHeightsPx.size
                    offsetY.animateTo(snapHeightsPx[nextIndex])
                    // The index and the state change only after the animation ends, so readers see
                    // the old state while the sheet moves.
                    currentSnapIndex = nextIndex
                    // getOrNull allows snapStates to be shorter than snapHeights; the controller
                    // state is then left unchanged.
                    val nextState = snapStates.getOrNull(nextIndex)
                    if (nextState != null) {
                        sheetController.currentState.value = nextState
                    }
                    // Dismissal is reported only once the sheet has reached the collapsed offset.
                    if (nextState == BottomSheetSnapState.FullyCollapsed) {
                        onDismissRequest()
                    }
                    isAnimating = false
                }
            }
        }
    }

    // Scrim alpha
    val scrimAlpha by animateFloatAsState(
        targetValue = when {
            // Only FullyExpanded gets a dimmed scrim; any other state fades it to 0, and the
            // Canvas is removed once the alpha reaches 0.
            sheetController.currentState.value == BottomSheetSnapState.FullyExpanded -> 0.3f
            else -> 0f
        },
        animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMediumLow),
        label = "scrim_alpha"
    )

    // Registers the snap handler and runs the opening animation
    LaunchedEffect(snapHeightsPx, sheetController.isVisible.value) {
        // Nothing can be positioned until the sheet has a measured height.
        if (snapHeightsPx.isEmpty()) return@LaunchedEffect

        // The target is looked up by its position in snapStates, so a state not in the list, or
        // one past the end of the offsets, is ignored, as is a request made during an animation.
        val performSnapToState: (BottomSheetSnapState) -> Unit = { targetState ->
            val targetIndex = snapStates.indexOf(targetState)
            if (targetIndex != -1 && targetIndex < snapHeightsPx.size && !isAnimating) {
                scope.launch {
                    isAnimating = true
                    offsetY.animateTo(snapHeightsPx[targetIndex])
                    currentSnapIndex = targetIndex
                    sheetController.currentState.value = targetState
                    if (targetState == BottomSheetSnapState.FullyCollapsed) {
                        onDismissRequest()
                    }
                    isAnimating = false
                }
            }
        }

        // Replaces the no-op lambda the controller started with; calls to snapToState made before
        // the first measurement do nothing.
        sheetController.snapToState.value = performSnapToState

        // Keeps an already shown sheet on its snap point when its measured height changes
        if (isInitialized && !isAnimating) snapHeightsPx.getOrNull(currentSnapIndex)?.let { offsetY.snapTo(it) }

        // Stops here when the sheet is hidden or already opened, so reruns caused by height
        // changes do not replay the opening.
        if (!sheetController.isVisible.value || isInitialized) return@LaunchedEffect

        // An initialState that is not in snapStates falls back to index 0.
        val initialIndex = snapStates.indexOf(initialState).coerceAtLeast(0)
        if (initialIndex >= snapHeightsPx.size) return@LaunchedEffect

        currentSnapIndex = initialIndex
        // Jumps below the screen first, so the animation below rises from off screen to the
        // initial point.
        offsetY.snapTo(screenHeightPx)
        // Launched separately, so the effect goes on and marks the sheet initialized while the
        // animation runs.
        scope.launch {
            isAnimating = true
            offsetY.animateTo(snapHeightsPx[initialIndex])
            isAnimating = false
        }
        // Unlike the other paths, the state is set at the start of the animation, so a
        // FullyExpanded opening starts fading the scrim in while the sheet rises.
        sheetController.currentState.value = initialState
        isInitialized = true
    }

    // Resets the sheet when it is hidden
    LaunchedEffect(sheetController.isVisible.value) {
        // The effect also runs on first composition, when isVisible is still false, and acts only
        // on the hidden case.
        if (!sheetController.isVisible.value) {
            scope.launch {
                val resetIndex = snapStates.indexOf(initialState).coerceAtLeast(0)
                currentSnapIndex = resetIndex
                // Snaps without animation while hidden; if no height has been measured yet, the
                // list is empty and offsetY is left as it is.
                snapHeightsPx.getOrNull(resetIndex)?.let { offsetY.snapTo(it) }
                sheetController.currentState.value = initialState
            }

            // Prepare for the next opening
            isInitialized = false
            // Cleared so that the next showing is not blocked by a flag left from before the hide.
            isAnimating = false
        }
    }

    // The inset padding keeps the sheet above the system bars and the keyboard, and bottom
    // alignment anchors it to the lower edge.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .windowInsetsPadding(WindowInsets.safeDrawing.union(WindowInsets.ime)),
        contentAlignment = Alignment.BottomCenter
    ) {
        // Scrim, shown only while fully expanded
        if (sheetController.isVisible.value && scrimAlpha > 0f) {
            // A full-screen translucent rectangle that also receives taps behind the sheet.
            Canvas(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(cycleToNextState) {
                        detectTapGestures {
                            // With the default order, a tap on the scrim steps from FullyExpanded
                            // to HalfExpanded.
                            if (sheetController.currentState.value == BottomSheetSnapState.FullyExpanded) {
                                cycleToNextState()
                            }
                        }
                    }
            ) {
                drawRect(
                    color = Color.Black.copy(alpha = scrimAlpha),
                    size = size
                )
            }
        }
        // Slides the whole sheet in and out on visibility changes; offsetY positions the sheet
        // separately, inside this container.
        AnimatedVisibility(
            visible = sheetController.isVisible.value,
            // Enters from below the screen
            enter = slideInVertically(
                animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessLow),
                initialOffsetY = { screenHeightPx.toInt() }
            ),
            // Fades out while sliding down by its own height
            exit = fadeOut(
                targetAlpha = 0f,
                animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMedium)
            ) + slideOutVertically(
                animationSpec = spring(dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessMedium),
                targetOffsetY = { it }
            )
        ) {
            // Sheet body
            Box(
                modifier = Modifier
                    .offset { IntOffset(0, offsetY.value.toInt()) }
                    .fillMaxWidth()
                    .wrapContentHeight()
                    .reportHeight { measuredHeight ->
                        if (measuredHeight > 0f && sheetHeightPx != measuredHeight) {
                            // Writing the height recomputes snapHeightsPx and reruns the first
                            // effect, which snaps an open sheet back onto its point; the
                            // comparison above skips writes when the height has not changed.
                            sheetHeightPx = measuredHeight
                        }
                    }
                    .background(
                        color = PuraTheme.colors.surface,
                        shape = RoundedCornerShape(
                            topStart = PuraTheme.globalDimens.cornerRadiusXXXlarge.value.dp,
                            topEnd = PuraTheme.globalDimens.cornerRadiusXXXlarge.value.dp
                        )
                    )
                    // Keeps taps from reaching the scrim
                    .pointerInput(Unit) {
                        // An empty handler takes the tap so it does not fall through to the scrim.
                        detectTapGestures { }
                    }
                    .draggable(
                        state = rememberDraggableState { delta ->
                            if (!isAnimating && snapHeightsPx.isNotEmpty()) {
                                // Each drag delta is applied at once with snapTo and clamped
                                // between 0 and the last offset (1000 in the example above), so
                                // the sheet cannot be pulled above fully shown.
                                scope.launch {
                                    val newOffset =
                                        (offsetY.value + delta).coerceIn(0f, snapHeightsPx.last())
                                    offsetY.snapTo(newOffset)
                                }
                            }
                        },
                        orientation = Orientation.Vertical,
                        onDragStopped = {
                            // Settles on the nearest snap point
                            if (!isAnimating && snapHeightsPx.isNotEmpty()) {
                                // Runs once on release and animates to the closest offset.
                                scope.launch {
                                    isAnimating = true
                                    val current = offsetY.value
                                    // For example, a release at 600 with offsets [0, 500, 820,
                                    // 1000] gives distances 600, 100, 220 and 400, so index 1
                                    // (HalfExpanded) is chosen.
                                    val nearestIndex = snapHeightsPx.indices.minByOrNull {
                                        abs(snapHeightsPx[it] - current)
                                    } ?: 0
                                    offsetY.animateTo(snapHeightsPx[nearestIndex])
                                    currentSnapIndex = nearestIndex
                                    val nearestState = snapStates.getOrNull(nearestIndex)
                                    if (nearestState != null) {
                                        sheetController.currentState.value = nearestState
                                    }
                                    // A release near the bottom that settles on FullyCollapsed
                                    // dismisses the sheet.
                                    if (nearestState == BottomSheetSnapState.FullyCollapsed) {
                                        onDismissRequest()
                                    }
                                    isAnimating = false
                                }
                            }
                        }
                    ),
                contentAlignment = Alignment.TopStart
            ) {
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start
                ) {
                    // Drag indicator
                    Box(
                        modifier = Modifier
                            .align(Alignment.CenterHorizontally)
                            .padding(
                                vertical = PuraTheme.globalDimens.padding12.value.dp
                            )
                            .size(
                                width = dimensionResource(R.dimen.custom_drag_indicator_width),
                                height = dimensionResource(R.dimen.custom_drag_indicator_height)
                            )
                            .background(
                                Color.Gray,
                                RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusExtraSmall.value.dp)
                            )
                            .clickable {
                                // Tapping the indicator steps through the points in order, the
                                // same way as a scrim tap.
                                cycleToNextState()
                            }
                    )

                    // Sheet content
                    sheetContent()

                }
            }
        }
    }
}

/**
 * Reports the measured height of the element in pixels.
 */
fun Modifier.reportHeight(onHeightMeasured: (Float) -> Unit): Modifier =
    layout { measurable, constraints ->
        val placeable = measurable.measure(constraints)
        // Called on every measure pass, so the callback must accept repeated calls with the same
        // value.
        onHeightMeasured(placeable.height.toFloat())
        // Keeps the measured size and places the content at the origin, so this modifier does not
        // change the layout.
        layout(placeable.width, placeable.height) {
            placeable.place(0, 0)
        }
    }
