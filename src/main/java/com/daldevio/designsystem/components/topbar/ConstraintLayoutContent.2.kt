package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.ClickDebouncer
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot

/**
 * ConstraintLayoutContent is a composable function that defines the content of the top navigation
 * bar's ConstraintLayout. It arranges the back/close button and the right button.
 *
 * @param contentTracker A mutable state that is written on every composition of the content.
 * @param compositionSource A ref to the composition source, set to Content while it is still
 * Unknown.
 * @param scope The ConstraintLayout scope for creating references and constraints.
 * @param channel A channel for ConstraintSet snapshots.
 * @param start A mutable state to hold the starting constraint set snapshot.
 * @param end A mutable state to hold the ending constraint set snapshot.
 * @param useCloseInsteadOfBackButton A boolean flag to determine if the back button should be
 * replaced with a close button.
 * @param onBackButtonClicked An optional callback function triggered when the back/close button is
 * clicked. If null, the button is not displayed.
 * @param rightButton An optional composable lambda for the right-side button.
 * @param clickDebouncer A debouncer wrapped around the click callbacks.
 * @param tintColor The color of the back/close button icon.
 * @param onRightButtonClicked An optional callback function for when the right button is clicked.
 * If null, the right button is not displayed.
 */
internal fun ConstraintLayoutContent(
    contentTracker: MutableState<Unit>,
    compositionSource: Ref<CompositionSource>,
    scope: ConstraintLayoutScope,
    channel: Channel<ConstraintSetSnapshot>,
    start: MutableState<ConstraintSetSnapshot?>,
    end: MutableState<ConstraintSetSnapshot?>,
    useCloseInsteadOfBackButton: Boolean,
    onBackButtonClicked: (() -> Unit)?,
    rightButton: (@Composable () -> Unit)?,
    clickDebouncer: ClickDebouncer,
    tintColor: Color,
    onRightButtonClicked: (() -> Unit)?
) = @Composable {
    // Writing contentTracker on every composition lets anything that reads it see each
    // recomposition of this content.
    contentTracker.value = Unit
    // Only an Unknown source is replaced, so a source that was already recorded is kept.
    if (compositionSource.value == CompositionSource.Unknown) {
        compositionSource.value = CompositionSource.Content
    }

    scope.q()

    // Create anchors for constraints
    val refs = scope.u()
    val backButtonRef = refs.a()
    val closeButtonRef = refs.i()
    val rightButtonRef = refs.j()
    val rightButtonGuideline = scope.f(0.02f)
    val backButtonParentVerticalGuideLine = scope.h(0.02f)

    // --- Back/Close Button ---
    if (useCloseInsteadOfBackButton) {
        // A null callback means no close button is composed, so closeButtonRef gets no child.
        if (onBackButtonClicked != null) {
            // The close button uses BarLeadingConstraint and the back button uses
            // BarEndChainConstraint, both against the same 0.02f value from scope.h.
            CloseButton(
                modifier = scope
                    .s(
                        Modifier,
                        closeButtonRef,
                        remember(backButtonParentVerticalGuideLine) {
                            // Keyed on the guideline value, so the constraint object is rebuilt
                            // only when that value changes.
                            BarLeadingConstraint(backButtonParentVerticalGuideLine)
                        }
                    ),
                clickAction = remember(clickDebouncer, onBackButtonClicked) {
                    // Both the debouncer and the callback are keys, so a new callback instance
                    // gets a new wrapper instead of the stale one.
                    DebouncedClickAction(clickDebouncer, onBackButtonClicked)
                },
                tint = tintColor
            )
        }
    } else {
        if (onBackButtonClicked != null) {
            BackButton(
                modifier = scope
                    .s(
                        Modifier,
                        backButtonRef,
                        remember(backButtonParentVerticalGuideLine) {
                            BarEndChainConstraint(backButtonParentVerticalGuideLine)
                        }
                    ),
                clickAction = remember(clickDebouncer, onBackButtonClicked) {
                    DebouncedNavigationCallback(clickDebouncer, onBackButtonClicked)
                },
                tint = tintColor
            )
        }
    }

    // --- Right Button ---
    if (rightButton != null) {
        // The right button appears only when both the content and its click callback are non-null.
        if (onRightButtonClicked != null) {
            // Padding comes after clickable in the modifier chain, so the end padding is part of
            // the touch area.
            Column(
                modifier = scope
                    .s(
                        Modifier.clickable(
                            onClick = remember(clickDebouncer, onRightButtonClicked) {
                                DebouncedRightButtonClickAction(clickDebouncer, onRightButtonClicked)
                            }
                        ),
                        rightButtonRef,
                        remember(rightButtonGuideline) {
                            EndAnchorConstraints(rightButtonGuideline)
                        }
                    )
                    .padding(end = PuraTheme.globalDimens.paddingNormal),
                horizontalAlignment = Alignment.Start,
                verticalArrangement = Arrangement.Top
            ) {
                rightButton()
            }
        }
    }

    // SideEffect runs after every successful composition, so a snapshot is taken on each
    // recomposition, not only the first.
    SideEffect(
        remember(scope, channel) {
            // Only scope and channel are keys, so the start and end states from the first call are
            // kept while those two stay the same.
            SideEffectCallback(
                scope,
                start,
                end,
                channel
            )
        }
    )
}
