/*
 * Shows the mini diffuser companion as a horizontal row of diffuser cards, with a close button at
 * the end and a second close button that appears when the row is pulled rightwards at its start.
 * The view model supplies the list state, and its data observation is started and stopped with the
 * host lifecycle. A nested scroll connection sees horizontal drags before the LazyRow does. When
 * the list is at its start and holds more than one diffuser, a rightward drag grows dragOffsetX,
 * which fades in the left button and shifts the row right by that button's measured width.
 * Releasing below a threshold, scrolling back left, or scrolling the list away from its start sets
 * the offset back to zero.
 */
package com.daldevio.android.minidiffusercompanion

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.unit.Velocity
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import com.daldevio.base.analytics.DefaultScreenViewedEvent
import com.daldevio.base.analytics.MiniDiffuserCompanionCloseCompanionTapped
import com.daldevio.base.utility.glassMorphicEffect
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter

import org.koin.compose.viewmodel.koinViewModel

import com.daldevio.android.R

/**
 * Card taps become screen events passed to the caller, timer toggles go to the view model, and
 * both close buttons send Dismiss and log which side was tapped.
 */
@Composable
internal fun MiniDiffuserCompanionList(
    analyticsScreen: DefaultScreenViewedEvent,
    onMiniDiffuserCompanionScreenEvent: (MiniDiffuserCompanionScreenEvent) -> Unit,
    model: MiniDiffuserCompanionViewModel = koinViewModel()
) {
    val smallSpacing = PuraTheme.globalDimens.paddingSmall
    val normalSpacing = PuraTheme.globalDimens.paddingNormal
    val closeButtonWidth = PuraTheme.globalDimens.padding124
    // Read with the lifecycle, so it only collects while the owner is at least started; the scroll
    // connection below reads uiState.diffusers through this delegate on every scroll.
    val uiState by model.miniDiffuserCompanionListUiState.collectAsStateWithLifecycle()

    val density = LocalDensity.current
    // Set from the measured height, in pixels, of each card box as it is laid out, so it holds the
    // last measured one; both close-button boxes use it as their height so they line up with the
    // cards.
    var itemWidth by remember { mutableIntStateOf(0) }
    val itemWidthDp = with(density) { itemWidth.toDp() }
    val cardCorners = PuraTheme.globalDimens.cornerRadiusXXlarge
    // Pixels of rightward pull at the list start, always kept between 0 and maxDragDistance; every
    // reveal, fade and row shift is derived from it.
    var dragOffsetX by remember { mutableFloatStateOf(0f) }
    // A release below this distance snaps the pull closed, and the left button reaches full
    // opacity at this distance.
    val snapThreshold = with(density) { PuraTheme.globalDimens.padding80.toPx() }
    val maxDragDistance = with(density) { closeButtonWidth.toPx() }
    // Measured width of the left close-button box; it stays 0 until that box has been laid out
    // once.
    var cardWidth by remember { mutableIntStateOf(0) }
    val cardWidthDp = with(density) { cardWidth.toDp() }
    // The shift is all or nothing rather than following the finger: once any pull exists and the
    // button has been measured, the row moves by the full button width plus spacing, and otherwise
    // it stays in place.
    val rowOffset = if (dragOffsetX > 0 && cardWidth > 0) {
        cardWidthDp + smallSpacing
    } else {
        0.dp
    }

    val lazyListState = rememberLazyListState()
    // True when the list cannot scroll backward, that is, when the first item is fully at the
    // start.
    val isAtStart by remember { derivedStateOf { !lazyListState.canScrollBackward } }

    // Keyed on the list state so the collector is set up once; it hides the left button as soon as
    // the list scrolls away from its start.
    LaunchedEffect(lazyListState) {
        snapshotFlow {
            lazyListState.firstVisibleItemIndex to lazyListState.firstVisibleItemScrollOffset
        }.distinctUntilChanged().filter { (idx, offset) -> idx > 0 || offset > 0 }.collect {
            dragOffsetX = 0f
        }
    }

    val lifecycleOwner = LocalLifecycleOwner.current
    // Ties data observation to the visible lifecycle: ON_START starts it and ON_STOP stops it, and
    // the observer is replaced if the lifecycle owner changes.
    DisposableEffect(lifecycleOwner) {
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> model.startDiffusersDataObservation()
                Lifecycle.Event.ON_STOP -> model.stopDiffusersDataObservation()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Stops observation again on leaving composition, because that can happen while the
            // owner is still started and no ON_STOP would follow.
            model.stopDiffusersDataObservation()
        }
    }

    // Remembered without keys; it reads dragOffsetX, uiState and isAtStart through their state
    // delegates, so each callback sees their current values.
    val nestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPostScroll(
                consumed: Offset, available: Offset, source: NestedScrollSource
            ): Offset {
                // Only while the left button is partly revealed, leftward scroll left over after
                // the LazyRow has consumed its share shrinks the pull. For example, a pull of 50
                // px with 70 px of leftover leftward scroll becomes 0, not -20.
                if (dragOffsetX > 0) {
                    if (available.x < 0) {
                        dragOffsetX = (dragOffsetX + available.x).coerceAtLeast(0f)
                    }
                }
                // Returns Offset.Zero, so shrinking the pull does not consume any scroll from
                // ancestors.
                return Offset.Zero
            }

            /**
             * Decides on release: a pull shorter than snapThreshold closes, while a longer one
             * stays open at its current distance. Velocity.Zero leaves the fling untouched.
             */
            override suspend fun onPreFling(available: Velocity): Velocity {
                if (dragOffsetX < snapThreshold) {
                    dragOffsetX = 0f
                }
                return Velocity.Zero
            }

            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Only a rightward delta, at the list start, with at least two diffusers, is taken
                // over. With one diffuser the end close button is always reachable, so no pull is
                // offered.
                return if (available.x > 0f && isAtStart && uiState.diffusers.size > 1) {
                    // Example: with maxDragDistance at 300 px, deltas of 120 and then 250 give 120
                    // and then 300. The whole horizontal delta is returned as consumed, so the
                    // LazyRow never sees it.
                    dragOffsetX = (dragOffsetX + available.x).coerceIn(0f, maxDragDistance)
                    Offset(available.x, 0f)
                } else {
                    Offset.Zero
                }
            }
        }
    }


    Box(
        modifier = Modifier
            .padding(top = normalSpacing, bottom = smallSpacing)
            .fillMaxWidth()
            .nestedScroll(nestedScrollConnection),
        contentAlignment = Alignment.TopStart
    ) {
        // Shown whenever any pull exists. It enters by sliding in from a third of its width while
        // fading in over 300 ms, and exits with a 100 ms fade.
        AnimatedVisibility(
            visible = dragOffsetX > 0f,
            modifier = Modifier.align(Alignment.CenterStart),
            enter = slideInHorizontally(
                animationSpec = spring(
                    dampingRatio = Spring.DampingRatioNoBouncy, stiffness = Spring.StiffnessLow
                ), initialOffsetX = { fullOffsetWidth -> fullOffsetWidth / 3 }
            ) + fadeIn(animationSpec = tween(300), initialAlpha = 0f),
            exit = fadeOut(
                animationSpec = tween(100, easing = FastOutLinearInEasing), targetAlpha = 0f
            )
        ) {
            Box(
                modifier = Modifier
                    .height(itemWidthDp)
                    .alpha((dragOffsetX / snapThreshold).coerceIn(0f, 1f))
                    .padding(start = smallSpacing)
                    .onGloballyPositioned { coordinates ->
                        cardWidth = coordinates.size.width
                    },
                contentAlignment = Alignment.Center
            ) {
                CloseMiniDiffuserCompanionButton(
                    onCloseMiniDiffuserCompanionClick = {
                        onMiniDiffuserCompanionScreenEvent(MiniDiffuserCompanionScreenEvent.Dismiss)
                        model.logEvent(
                            MiniDiffuserCompanionCloseCompanionTapped(
                                isLeftCLoseButtonTapped = true,
                                screenEvent = analyticsScreen
                            )
                        )
                        dragOffsetX = 0f
                    })
            }
        }

        // Shares lazyListState with the start check and the scroll-position collector, so
        // scrolling this row both drives and resets the pull.
        LazyRow(
            modifier = Modifier
                .offset(x = rowOffset)
                .fillMaxWidth(),
            state = lazyListState,
            horizontalArrangement = Arrangement.spacedBy(smallSpacing),
        ) {
            // Each card takes 86% of the row width and is shifted right by the small spacing. Its
            // measured height feeds itemWidth.
            items(
                items = uiState.diffusers) { miniDiffuserCompanion ->
                Box(
                    modifier = Modifier
                        .offset(x = smallSpacing)
                        .fillParentMaxWidth(0.86f)
                        .onGloballyPositioned { coordinates ->
                            itemWidth = coordinates.size.height
                        }
                        .wrapContentHeight(),
                    contentAlignment = Alignment.TopStart
                ) {
                    val cardShape = RoundedCornerShape(cardCorners)
                    // Backdrop layer sized to the card. It draws the shadow and a translucent
                    // rounded fill, then blurs and clips them, and sits behind the content box
                    // that follows.
                    Box(
                        modifier = Modifier
                            .matchParentSize()
                            .shadow(
                                elevation = PuraTheme.globalDimens.elevation6,
                                shape = cardShape,
                                clip = false,
                                ambientColor = Color.Black.copy(alpha = 0.7f),
                                spotColor = Color.Black.copy(alpha = 0.8f),
                            )
                            .background(
                                color = colorResource(R.color.white_alpha_50).copy(alpha = 0.92f),
                                shape = cardShape
                            )
                            .blur(PuraTheme.globalDimens.cornerRadiusExtraSmall)
                            .clip(cardShape)
                    )
                    // Clips the card content to the same rounded shape as the backdrop so the two
                    // edges match.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(cardShape),
                        contentAlignment = Alignment.TopStart
                    ) {
                        MiniDiffuserCompanionListItem(
                            itemUiState = miniDiffuserCompanion,
                            modifier = Modifier
                                .fillMaxWidth()
                                .glassMorphicEffect(cardCorners, colorResource(R.color.white_alpha_50)),
                            onOpenCarDiffuserControlClick = { selectedCarDiffuser: String, selectedCarDiffuserVersion: String ->
                                onMiniDiffuserCompanionScreenEvent(
                                    MiniDiffuserCompanionScreenEvent.CarDiffuserSelected(
                                        selectedCarDiffuser, selectedCarDiffuserVersion
                                    )
                                )
                            },
                            onOpenHomeDiffuserControlClick = { diffuserId, diffuserModel, bayType ->
                                onMiniDiffuserCompanionScreenEvent(
                                    MiniDiffuserCompanionScreenEvent.DiffuserSelected(
                                        diffuserId = diffuserId,
                                        diffuserModel = diffuserModel,
                                        bayType = bayType
                                    )
                                )
                            },
                            onOpenHomeAddFragranceClick = { diffuserId, emptyBay, diffuserModel ->
                                onMiniDiffuserCompanionScreenEvent(
                                    MiniDiffuserCompanionScreenEvent.EmptyBay(
                                        diffuserId,
                                        emptyBay,
                                        diffuserModel
                                    )
                                )
                            },
                            onStartStopTimer = { bay ->
                                bay?.let {
                                    // A null bay is ignored. Otherwise the toggle is sent with
                                    // this card's own diffuserId, so the view model knows which
                                    // diffuser's bay to act on.
                                    model.onStartStopTimer(
                                        diffuserID = miniDiffuserCompanion.diffuserId, selectedMiniDiffuserCompanionBay = bay
                                    )
                                }
                            },
                            logEvent = model::logEvent,
                            analyticsScreen = analyticsScreen,
                        )
                    }
                }
            }

            // Trailing close button, always the last entry after the diffusers, with the same
            // height as the cards so it centres against them.
            item {
                Box(
                    modifier = Modifier
                        .height(itemWidthDp)
                        .padding(horizontal = smallSpacing),
                    contentAlignment = Alignment.Center
                ) {
                    // Logs the tap with isLeftCLoseButtonTapped = false so analytics can tell it
                    // apart from the left button revealed by the pull.
                    CloseMiniDiffuserCompanionButton(
                        onCloseMiniDiffuserCompanionClick = {
                            onMiniDiffuserCompanionScreenEvent(MiniDiffuserCompanionScreenEvent.Dismiss)
                            model.logEvent(
                                MiniDiffuserCompanionCloseCompanionTapped(
                                    isLeftCLoseButtonTapped = false, screenEvent = analyticsScreen
                                )
                            )
                        })
                }
            }
        }
    }
}
