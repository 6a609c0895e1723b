/*
 * Builds the composable content of a top navigation bar inside a ConstraintLayout, in three forms:
 * a private extension on ConstraintLayoutContent that returns a ConstraintLayoutScope lambda, an
 * internal function that returns a composable lambda, and a class that is itself a composable
 * function. Each form runs the same prologue: it writes contentTracker, promotes compositionSource
 * from Unknown to Content, prepares the scope and creates its references. It then emits its
 * optional children, each only when its callback, details or text is present. Every form ends with
 * a SideEffect that passes the scope, the start and end states and the channel to a helper that
 * runs after composition.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.designsystem.components.ProgressPlaceholderSmallNoFullScreen
import com.daldevio.designsystem.components.PuraButtonDefaults
import com.daldevio.designsystem.components.TextButton
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.base.R.dimen as DimenRes
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.node.Ref
import com.daldevio.designsystem.components.BackButton
import com.daldevio.designsystem.components.CloseButton
import com.daldevio.designsystem.utility.ClickDebouncer
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import androidx.compose.ui.text.TextStyle
import unnamed.R

/**
 * The returned lambda resolves all its inputs, such as leftButtonDetails, navBarTitleText and
 * isShowProgressIndicator, on the ConstraintLayoutContent receiver, so each call builds a content
 * block over that receiver's current values.
 */
@Composable
private fun ConstraintLayoutContent.content() =
    @Composable
    fun ConstraintLayoutScope.() {
        // The value written is always Unit, so only the write itself matters to readers of
        // contentTracker; it happens before any child is emitted.
        contentTracker.value = Unit
        // Only an Unknown source is promoted to Content; any other value set earlier is left as it
        // is.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        q()

        val refs = u()
        val leftButton = refs.a()
        val title = refs.i()
        val rightButton = refs.j()
        val left = f(0.025f)
        val right = h(0.025f)

        // Resolved during composition and used only in the title's constraint, not in its padding.
        val paddingXxlarge = dimensionResource(id = DimenRes.padding_xxlarge)

        // Shared by the progress indicator and the right button
        val progressIndicatorModifier = s(
            Modifier,
            rightButton,
            ConstrainStartToStartAnchor(left),
        )

        // Nothing is constrained to leftButton when leftButtonDetails is null; otherwise clicks go
        // through DebouncedButtonAction with the shared clickDebouncer, and the content is
        // ProgressTextButtonContent, where the right button uses TextButtonContent.
        if (leftButtonDetails != null) {
            TextButton(
                modifier = s(Modifier, leftButton, StartAlignedConstraints(right)),
                onClick = DebouncedButtonAction(clickDebouncer, leftButtonDetails),
                size = buttonSize,
                isEnabled = leftButtonDetails.isEnabled(),
                marginValues = PaddingValues(
                    bottom = PuraTheme.globalDimens.paddingSmall
                ),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                buttonColors = PuraButtonDefaults.textButtonColors(),
                buttonContent = ProgressTextButtonContent(leftButtonDetails),
            )
        }

        // An empty navBarTitleText emits no Text at all. The padding is chained after the
        // constraint modifier, so it lies inside the constrained box; the copy keeps
        // navBarTitleTextStyle but swaps in textColor, and a long title is cut to one line ending
        // in an ellipsis.
        if (navBarTitleText.isNotEmpty()) {
            Text(
                modifier = s(
                    Modifier,
                    title,
                    TitleConstraintAlt(paddingXxlarge)
                ).padding(
                    PaddingValues(
                        horizontal = dimensionResource(DimenRes.padding_normal),
                        vertical = dimensionResource(id = DimenRes.padding_normal)
                    )
                ),
                text = navBarTitleText,
                style = navBarTitleTextStyle.copy(color = textColor),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                textAlign = TextAlign.Center,
            )
        }

        // The progress indicator takes priority. When isShowProgressIndicator is true,
        // rightButtonDetails is ignored even if it is non-null, and both branches use the same
        // modifier on the rightButton ref.
        if (isShowProgressIndicator) {
            ProgressPlaceholderSmallNoFullScreen(modifier = progressIndicatorModifier)
        } else if (rightButtonDetails != null) {
            TextButton(
                modifier = progressIndicatorModifier,
                onClick = DebouncedButtonAction(clickDebouncer, rightButtonDetails),
                size = buttonSize,
                isEnabled = rightButtonDetails.isEnabled(),
                marginValues = PaddingValues(
                    bottom = PuraTheme.globalDimens.paddingSmall
                ),
                horizontalPadding = PuraTheme.globalDimens.paddingNone,
                buttonColors = PuraButtonDefaults.textButtonColors(),
                buttonContent = TextButtonContent(rightButtonDetails),
            )
        }

        // Runs after each successful composition and calls SnapshotCaptureAction at once with this
        // scope, so every pass clones the current constraint set; whether that clone fills start
        // and end or goes to channel depends only on whether both states are already set.
        SideEffect {
            val setNextValue = SnapshotCaptureAction(this, start, end, channel)
            setNextValue()
        }

    }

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
    // Same prologue as the extension above: the tracker write comes first, and compositionSource
    // changes only while it is still Unknown.
    contentTracker.value = Unit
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
        // When onBackButtonClicked is null, neither branch emits a leading button, whatever the
        // value of useCloseInsteadOfBackButton.
        if (onBackButtonClicked != null) {
            CloseButton(
                modifier = scope
                    .s(
                        Modifier,
                        closeButtonRef,
                        remember(backButtonParentVerticalGuideLine) {
                            // Keyed on the guideline, so the constraint block is rebuilt only when
                            // that guideline changes, not on every recomposition.
                            BarLeadingConstraint(backButtonParentVerticalGuideLine)
                        }
                    ),
                clickAction = remember(clickDebouncer, onBackButtonClicked) {
                    // Keyed on both the debouncer and the callback, so passing a new callback
                    // instance rebuilds the wrapped action; otherwise the remembered one is
                    // reused.
                    DebouncedClickAction(clickDebouncer, onBackButtonClicked)
                },
                tint = tintColor
            )
        }
    } else {
        if (onBackButtonClicked != null) {
            // The back branch uses backButtonRef with BarEndChainConstraint and
            // DebouncedNavigationCallback, while the close branch uses closeButtonRef with
            // BarLeadingConstraint and DebouncedClickAction; only one of these two refs gets a
            // child per pass.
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
        // Both rightButton and onRightButtonClicked must be non-null; a right button without a
        // click callback is not shown.
        if (onRightButtonClicked != null) {
            // The debounced clickable modifier is the first argument to s, together with
            // rightButtonRef, and the end padding is chained onto its result.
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
                // The caller's content is laid out in a Column aligned to the start and the top.
                rightButton()
            }
        }
    }

    // The keys are scope and channel only, so the start and end states are captured when the
    // callback is first built for those keys; SideEffect runs that callback after each
    // composition.
    SideEffect(
        remember(scope, channel) {
            SideEffectCallback(
                scope,
                start,
                end,
                channel
            )
        }
    )
}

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
        contentTracker.value = Unit
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        // The reset comes before createRefs, so the references are built from a cleared scope on
        // every pass.
        scope.reset()
        // The three refs are bound by position, so reordering these names changes which child each
        // constraint attaches to.
        val (backButton, title, closeButton) = scope.createRefs()
        // Guidelines that anchor the close and back buttons
        val rightPadGuideLine = scope.f(0.02f)
        val leftPadGuideline = scope.h(0.02f)
        val titlePadding = dimensionResource(id = R.dimen.padding_xxlarge)
        when {
            onBackButtonClicked != null -> {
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
                        // Rebuilt whenever either the debouncer or the callback instance changes.
                        DebouncedCallback(clickDebouncer, onBackButtonClicked)
                    }
                )
            }
        }
        when {
            navBarTitleText.isNotEmpty() -> {
                // Rebuilt only when the resolved xxlarge padding changes.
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
            onCloseButtonClicked != null-> {
                val rightConstraints = remember(rightPadGuideLine) {
                    CloseButtonConstraint(rightPadGuideLine)
                }
                // Unlike the back button, onCloseButtonClicked is passed straight through, without
                // the click debouncer.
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
        // Built once for each scope and channel pair, and start and end are captured at that time.
        SideEffect(
            remember(scope, channel) {
                ConstraintLayoutSideEffect(scope, start, end, channel)
            }
        )
    }
}
