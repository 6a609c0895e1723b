package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope

import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.utility.ClickDebouncer

import kotlinx.coroutines.channels.Channel

import unnamed.R

/**
 * Composable content for a top bar laid out in scope. The back button, title and close button each
 * appear only when their input is present.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit?>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: androidx.constraintlayout.compose.ConstraintLayoutScope,
    private val channel: Channel<Unit>,
    private val start: MutableState<Unit?>,
    private val end: MutableState<Unit?>,
    private val onBackButtonClicked: (() -> Unit)?,
    private val navBarTitleText: String,
    private val navBarTitleTextStyle: TextStyle,
    private val textColor: Color,
    private val onCloseButtonClicked: (() -> Unit)?,
    private val clickDebouncer: ClickDebouncer,
    private val iconsTintColor: Color,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writing Unit on every invocation records that the content has been composed. A null
        // value means it has not run yet.
        contentTracker.value = Unit
        // Only Unknown is replaced, so a source recorded earlier is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // Reset must come before createRefs so references from the previous composition are not
        // carried over.
        scope.reset()
        val (backButton, title, closeButton) = scope.createRefs()
        // Guidelines that anchor the close and back buttons
        val rightPadGuideLine = scope.f(0.02f)
        val leftPadGuideline = scope.h(0.02f)
        val titlePadding = dimensionResource(id = R.dimen.padding_xxlarge)
        when {
            onBackButtonClicked != null -> {
                // Keyed on the guideline, so the same constraint block is reused until the anchor
                // changes.
                val leftConstraints = remember(leftPadGuideline) {
                    BackButtonConstraint(leftPadGuideline)
                }
                BackButton(
                    modifier = with(scope) {
                        Modifier.constrainAs(
                            ref = backButton,
                            constrainBlock = leftConstraints
                        )
                    },
                    tintColor = iconsTintColor,
                    onClick = remember(clickDebouncer, onBackButtonClicked) {
                        // Rebuilt when either the debouncer or the callback changes, so a stale
                        // callback is never invoked.
                        DebouncedCallback(clickDebouncer, onBackButtonClicked)
                    }
                )
            }
        }
        when {
            // An empty title composes no Text at all.
            navBarTitleText.isNotEmpty() -> {
                // titlePadding (padding_xxlarge) is the horizontal margin inside the constraint
                // block.
                val centerConstraint = remember(titlePadding) {
                    CenteredTitleConstraint(titlePadding)
                }
                Text(
                    text = navBarTitleText,
                    style = navBarTitleTextStyle.copy(color = textColor),
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    modifier = with(scope) {
                        // Padding is applied after constrainAs, so padding_normal adds to the
                        // padding_xxlarge margin.
                        Modifier.constrainAs(
                            ref = title,
                            constrainBlock = centerConstraint
                        )
                    }
                        .padding(
                            PaddingValues(
                                vertical = dimensionResource(id = R.dimen.padding_normal),
                                horizontal = dimensionResource(id = R.dimen.padding_normal)
                            )
                        ),
                )
            }
        }
        when {
            // Unlike the back button, the close click is passed straight through without
            // clickDebouncer.
            onCloseButtonClicked != null-> {
                val rightConstraints = remember(rightPadGuideLine) {
                    CloseButtonConstraint(rightPadGuideLine)
                }
                CloseButton(
                    onClick = onCloseButtonClicked,
                    modifier = with(scope) {
                        Modifier.constrainAs(
                            ref = closeButton,
                            constrainBlock = rightConstraints
                        )
                    },
                    tintColor = iconsTintColor
                )
            }
        }
        // Runs after every successful composition. start and end are not keys, so only a new scope
        // or channel rebuilds it.
        SideEffect(
            remember(scope, channel) {
                ConstraintLayoutSideEffect(scope, start, end, channel)
            }
        )
    }
}
