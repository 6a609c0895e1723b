/*
 * Composes the location-setup screen inside a ConstraintLayout scope: a map, a close button, a
 * dimming overlay shown only while the input is focused, an empty container Box, and a bottom card
 * whose body depends on the UI state. Each child gets its modifier from scope.s, paired with a
 * reference from the refs object and a remembered constraint block. The card's position follows an
 * animated value that is read on every composition. The card's callbacks turn user actions into
 * AwayModeLocationSetupScreenEvent values for onSetupScreenEvent. After each composition, a
 * SideEffect stores a constraint snapshot either into start and end or onto the channel.
 */
package com.daldevio.awaymode.locationsetup

import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.colorResource
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.awaymode.AwayModeMapComponent
import com.daldevio.base.analytics.AnalyticsEvent
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.designsystem.components.bottomsheet.BottomSheetDragIndicator
import com.daldevio.designsystem.theme.PuraTheme

import kotlinx.coroutines.channels.Channel

import unnamed.Colors
import unnamed.ConstraintSetSnapshot

/**
 * The MutableState parameters belong to the caller: invoke writes contentTracker and
 * compositionSource, and its SnapshotCaptureAction writes start and end, so anyone holding the
 * same state objects sees those writes.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val uiState: AwayModeLocationSetupUiState,
    private val diffuserModel: DiffuserModel,
    private val isMapLoaded: MutableState<Boolean>,
    private val onCloseClick: () -> Unit,
    private val cardTopGuidelineAnim: Animatable<Float, *>,
    private val isInputFocused: MutableState<Boolean>,
    private val onSetupScreenEvent: (AwayModeLocationSetupScreenEvent) -> Unit,
    private val onLogEvent: (AnalyticsEvent) -> Unit
) {
    /**
     * Must run inside the ConstraintLayout whose scope was passed in; children are emitted in a
     * fixed order, so the overlay and the card come after the map and close button and are drawn
     * over them.
     */
    @Composable
    operator fun invoke() {
        
                contentTracker.value = Unit
            // compositionSource moves from Unknown to Content at most once; any other value
            // already set is left as it is.
            if (compositionSource.value == CompositionSource.Unknown) {
                compositionSource.value = CompositionSource.Content
            }

        
            scope.q()
        val refs = scope.u()
            val refMap = refs.a()
            val refCloseButton = refs.i()
            val refOverlay = refs.j()
            val refOverlayContentContainer = refs.k()
            val refPinnedContentContainer = refs.l()

            
            // currentRadiusMeters is null in every state except AdjustRange; in an Editing state,
            // for example, the map gets no radius.
            val successSnapshot = diffuserLocationOf(uiState)
            val userLocation = coordinatesOf(uiState)
            val currentRadiusMeters = (uiState as? AwayModeLocationSetupUiState.AdjustRange)?.radius
            
            // onMapLoaded is remembered against the isMapLoaded state object, so the same callback
            // instance is reused until a different state object is passed in.
            AwayModeMapComponent(
                diffuserModel = diffuserModel,
                modifier = scope.s(
                    Modifier.fillMaxSize(),
                    refMap,
                    remember(refOverlayContentContainer) {
                        // Keyed on refOverlayContentContainer, so this constraint block is rebuilt
                        // only when that reference changes, not on every recomposition.
                        ConstrainToFieldAndGuide(refOverlayContentContainer)
                    }
                ),
                successSnapshot = successSnapshot,
                currentRadiusMeters = currentRadiusMeters,
                userLocation = userLocation,
                setMapFullMaxHeight = false,
                onMapLoaded = remember(isMapLoaded) { onMapLoaded(isMapLoaded) }
            )
            CloseButton(
                onCloseClick = onCloseClick,
                modifier = scope.s(
                    Modifier,
                    refCloseButton,
                    remember { ConstrainStartAndBottom },
                )
            )
            // The dimming Box exists only while getInputFocused(isInputFocused) is true; it fills
            // the whole layout at 60% black and is emitted after the map and close button.
            if (getInputFocused(isInputFocused)) {
                Box(
                    modifier = scope.s(
                        Modifier
                            .background(color = Color.Black.copy(alpha = 0.6f))
                            .fillMaxSize(),
                        refOverlay,
                        remember { doNothing() },
                    )
                )
            }
            // This Box has no content; it is the refOverlayContentContainer used by the map's
            // constraint block, and its own block is rebuilt when the card reference or the
            // padding40 theme dimension changes.
            Box(
                modifier = scope.s(
                    Modifier,
                    refOverlayContentContainer,
                    remember(refPinnedContentContainer, PuraTheme.globalDimens.padding40) { 
                        ConstrainStartWithOffset(refPinnedContentContainer, PuraTheme.globalDimens.padding40)
                    },
                )
            )
            // Reading cardTopGuidelineAnim.value here makes each animation frame recompose this
            // content; each new value goes to scope.e, and the result re-keys the card's
            // constraint block below.
            val topGuidelinePercent = cardTopGuidelineAnim.value
                    val topGuideline = scope.e(topGuidelinePercent)
            // Only the top corners are rounded; the bottom corners of the card stay square.
            val cardShape = RoundedCornerShape(
                topStart = PuraTheme.globalDimens.cornerRadiusXXXlarge,
                topEnd = PuraTheme.globalDimens.cornerRadiusXXXlarge,
            )
            // Modifier order matters. The shadow is drawn with cardShape before clip, so it falls
            // outside the clipped area. The empty clickable with no indication takes taps that
            // land on the card, so they are not handled by what lies beneath, and it shows no
            // ripple. animateContentSize animates size changes when the body switches between
            // states.
            Column(
                modifier = scope
                    .s(
                        Modifier
                                    .shadow(elevation = PuraTheme.globalDimens.elevation16,
                                            shape = cardShape)
                                    .clip(cardShape)
                                    .clickable(
                                        interactionSource = null,
                                        indication = null
                                    ) { }
                                    .background(color = colorResource(id = Colors.white))
                                    .animateContentSize(),
                        refPinnedContentContainer,
                        remember(topGuideline, uiState) {
                            // Rebuilt whenever topGuideline or uiState changes (compared with
                            // equals), so both an animation frame and a state change re-run
                            // ConstrainConditionally.
                            ConstrainConditionally(uiState, topGuideline)
                        },
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // The theme's top and bottom spacers fix the drag indicator's position
                        // above the state-specific body.
                        Spacer(
                    modifier = Modifier.height(height = PuraTheme.globalDimens.bottomSheetDragIndicatorTopSpaceHeight)
                        )
                BottomSheetDragIndicator()
                        Spacer(
                    modifier = Modifier.height(height = PuraTheme.globalDimens.bottomSheetDragIndicatorBottomSpaceHeight)
                )
                        // Only Editing, ConfirmedLocationState and AdjustRange add a body; any
                        // other state leaves the card holding just the spacers and the drag
                        // indicator.
                        when (uiState) {
                            is AwayModeLocationSetupUiState.Editing -> {
                                // Each forwarder is remembered against onSetupScreenEvent, so
                                // passing a new event lambda creates new forwarders, while an
                                // unchanged lambda keeps the same instances; onFocusChanged is
                                // remembered with no keys and keeps the isInputFocused object from
                                // its first composition.
                                EditingContent(
                                    editingState = uiState,
                                    onQueryChange = remember(onSetupScreenEvent) {
                                        QueryChangeForwarder(
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    onPredictionSelected = remember(onSetupScreenEvent) {
                                        PredictionForwarder(
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    onCoordinatesConfirmed = remember(onSetupScreenEvent) {
                                        CoordinatesForwarder(
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    onClearQuery = remember(onSetupScreenEvent) {
                                        CancelAction(
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    isInputFocused = getInputFocused(isInputFocused),
                                    onFocusChanged = remember { VisibilityToggleHandler(isInputFocused = isInputFocused) },
                                    onLogEvent = onLogEvent
                                )
                            }

                            is AwayModeLocationSetupUiState.ConfirmedLocationState -> {
                                // onEditClick is also keyed on uiState because EditLocationAction
                                // holds the state it was built with; without that key it would
                                // keep acting on an earlier confirmed state.
                                ConfirmedContent(
                                    confirmedState = uiState,
                                    onEditClick = remember(onSetupScreenEvent, uiState) {
                                        EditLocationAction(
                                            onEvent = onSetupScreenEvent,
                                            state = uiState
                                        )
                                    },
                                    onNextClick = remember(onSetupScreenEvent) {
                                        BackAction(
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    onSkipClick = remember(onSetupScreenEvent) {
                                        RetryAction(
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    onLogEvent = onLogEvent,
                                    modifier = Modifier.fillMaxWidth()
                                )
                            }

                            is AwayModeLocationSetupUiState.AdjustRange -> {
                                // RadiusChangeHandler likewise holds the AdjustRange state and is
                                // recreated when uiState changes, while RadiusForwarder and
                                // ClearAction depend only on onSetupScreenEvent.
                                AdjustRangeContent(
                                    adjustRangeState = uiState,
                                    onRadiusChange = remember(onSetupScreenEvent) {
                                        RadiusForwarder(
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    onRadiusEditingFinished = remember(uiState, onSetupScreenEvent) {
                                        RadiusChangeHandler(
                                            state = uiState,
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    onClearAddress = remember(onSetupScreenEvent) {
                                        ClearAction(
                                            onEvent = onSetupScreenEvent
                                        )
                                    },
                                    onLogEvent = onLogEvent
                                )
                            }

                        else -> {}
                    }
                        }
            // SideEffect runs after every successful composition, so the snapshot is taken once
            // the children above are emitted; the action is keyed only on scope and channel, so it
            // keeps the start and end objects from when it was created.
            SideEffect(
                remember(scope, channel) {
                    SnapshotCaptureAction(
                        scope = scope,
                        start = start,
                        end = end,
                        channel = channel
                    )
                }
            )
    }
}
