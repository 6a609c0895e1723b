/*
 * Two composable contents for top navigation bars inside a ConstraintLayout scope: one with a back
 * button, a centred title and one or two right icon buttons, and a transparent variant with
 * optional circle backgrounds and a close button. On each run both mark the composition source,
 * read refs and two guideline values from scope, and emit only the children whose inputs are
 * present. Each child is positioned by a remembered constrain block passed to scope.s. After the
 * composition is applied, the constraint set from scope.o() is snapshotted: the first snapshot
 * seeds the start and end states, and later ones go to the channel.
 */
package com.daldevio.designsystem.components.topbar

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Text
import androidx.compose.material3.IconButton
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
import com.daldevio.designsystem.utility.ClickDebouncer
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import com.daldevio.base.R.dimen as DimenRes
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.unit.Dp
import com.daldevio.designsystem.components.CloseButton

 /**
  * Always draws the right action button, since its icon and handler are non-nullable; the back
  * button and the second right button go through clickDebouncer, while the right button's handler
  * is passed as is.
  */
 class TopNavigationBarContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val onBackButtonClicked: (() -> Unit)?,
    private val navBarTitleText: String,
    private val shouldShowSecondRightActionButton: Boolean,
    private val navBarTitleTextStyle: TextStyle,
    private val onSurfaceColor: Color,
    private val secondRightActionButtonIcon: Int?,
    private val onSecondRightActionButtonClicked: (() -> Unit)?,
    private val clickDebouncer: ClickDebouncer,
    private val onRightActionButtonClicked: () -> Unit,
    private val rightActionButtonIcon: Int
) : @Composable() () -> Unit {
   @Composable
   override fun invoke() {
      // contentTracker is written on every run, even when no input changed; compositionSource
      // moves only from Unknown to Content.
      contentTracker.value = Unit; if (compositionSource.value === CompositionSource.Unknown) {
         compositionSource.value = CompositionSource.Content;
      };
      scope.q();
      // Four refs are read in the order back, title, right and second right; the title's block
      // also uses the back and right refs.
      val refs = scope.u();
      val backButtonRef = refs.a();
      val titleRef = refs.i();
      val rightButtonRef = refs.j();
      val secondRightButtonRef = refs.k();
      // Both guideline values are read with 0.02f on every run; their results key the remembered
      // constrain blocks, so a new value rebuilds those blocks.
      val startGuideline = scope.h(0.02f);
      val endGuideline = scope.f(0.02f);
      // No back button is drawn when the handler is null; the title still uses backButtonRef as an
      // anchor.
      if (onBackButtonClicked != null) {
         BackButton(
            onClick = remember(clickDebouncer, onBackButtonClicked) {
               // Remembered on the debouncer and the handler, so recompositions reuse one wrapper
               // instead of building a new click lambda each time.
               return@remember DebouncedBackClickHandler(clickDebouncer, onBackButtonClicked);
            },
            modifier = scope.s(
               Modifier.size(dimensionResource(DimenRes.top_navigation_bar_button_size)),
               backButtonRef, remember(startGuideline) {
                  return@remember EndButtonConstraint(startGuideline);
               }),
            onSurfaceColor);
      };
      // Empty text emits no Text at all, leaving titleRef unused; long text is cut to one line
      // with an ellipsis.
      if (navBarTitleText.isNotEmpty()) {
         Text(
            text = navBarTitleText,
            style = navBarTitleTextStyle.copy(color = onSurfaceColor),
            modifier = scope.s(Modifier, titleRef, remember(backButtonRef,
               rightButtonRef) {
               // The title is constrained by ConstrainBetweenAnchors on backButtonRef and
               // rightButtonRef, rebuilt only when either changes.
               return@remember ConstrainBetweenAnchors(backButtonRef, rightButtonRef);
            }).padding(PaddingValues(vertical = dimensionResource(DimenRes.padding_small_plus))).padding(
                  horizontal = if (shouldShowSecondRightActionButton) dimensionResource(DimenRes.padding_48) else dimensionResource(
                     DimenRes.padding_none)),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
         );
      };
      // All three conditions must hold: with shouldShowSecondRightActionButton true but a null
      // icon or handler, no button is drawn, though the title still gets padding_48 on both sides.
      if (shouldShowSecondRightActionButton && secondRightActionButtonIcon != null && onSecondRightActionButtonClicked != null) {
         IconButton(
            onClick = remember(clickDebouncer, onSecondRightActionButtonClicked) {
               return@remember DebouncedClickHandler(clickDebouncer, onSecondRightActionButtonClicked);
            }, modifier = scope.s(
               Modifier.size(dimensionResource(DimenRes.top_navigation_bar_button_size)),
               secondRightButtonRef, remember(rightButtonRef) {
               // Positioned against rightButtonRef, so this button depends on the always-drawn
               // right button.
               return@remember ConstrainStartToAnchorEdge(rightButtonRef);
            }), content = SecondRightButtonIcon(secondRightActionButtonIcon, onSurfaceColor));
      };
      // Emitted unconditionally; onRightActionButtonClicked is passed straight to onClick without
      // the debouncer.
      IconButton(onClick = onRightActionButtonClicked, modifier = scope.s(
         Modifier.size(dimensionResource(DimenRes.top_navigation_bar_button_size)),
         rightButtonRef, remember(endGuideline) {
            return@remember ConstrainEndToAnchorEdge(endGuideline);
         }), content = RightButtonIcon(rightActionButtonIcon, onSurfaceColor));
      SideEffect {
         val constraintSetSnapshot = ConstraintSetSnapshot(constraintSet = scope.o().clone());
         // Both states are read into locals before the check; a null in either means this is the
         // first snapshot.
         val firstConstraints =  start.value
         val secondConstraints = end.value
         if (firstConstraints == null || secondConstraints == null) {
            start.value = constraintSetSnapshot;
            // end is set from start after that write, so both hold the very same snapshot
            // instance.
            end.value  = start.value;
         } else {
            // Later snapshots are not written to start or end; they only go to channel, and
            // trySend returns at once if it cannot deliver.
            channel.trySend(constraintSetSnapshot);
         };
      };
   }
}

// Content of the transparent top navigation bar's ConstraintLayout (its own class: the name
// TopNavigationBarContent is taken by the content of the bar with action buttons above).
class TopNavigationTransparentBarContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val constraintSetSnapshotChannel: Channel<ConstraintSetSnapshot>,
    private val startConstraintSetSnapshot: MutableState<ConstraintSetSnapshot?>,
    private val endConstraintSetSnapshot: MutableState<ConstraintSetSnapshot?>,
    private val onBackButtonClicked: (() -> Unit)?,
    private val navBarTitleText: String,
    private val navBarTitleTextStyle: TextStyle,
    private val tintColor: Color,
    private val onRightCustomActionButtonClicked: (() -> Unit)?,
    private val onCloseButtonClicked: (() -> Unit)?,
    private val shouldShowSecondRightCustomActionButton: Boolean,
    private val secondRightCustomActionButtonIcon: Int?,
    private val onSecondRightCustomActionButtonClicked: (() -> Unit)?,
    private val clickDebouncer: ClickDebouncer,
    private val rightCustomActionButtonIcon: Int?,
    private val isTransparent: Boolean,
    private val isButtonWithCircleBackground: Boolean,
    private val surfaceColor: Color,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        contentTracker.value = Unit

        // Only an Unknown source becomes Content, so later runs leave the source unchanged.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        scope.q()
        val refs = scope.u()
        val backButtonRef = refs.a()
        val navBarTitleTextRef = refs.i()
        val closeButtonRef = refs.j()
        val rightCustomActionButtonRef = refs.k()
        // Five refs are read in the order back, title, close, right custom action and second right
        // custom action.
        val secondRightCustomActionButtonRef = refs.l()

        // endBarrier keys the close and right custom button blocks, and startBarrier keys the back
        // button block.
        val endBarrier = scope.f(0.02f)
        val startBarrier = scope.h(0.02f)

        // padding_xlarge is the margin for the title's constrain block and its remember key;
        // padding_normal below is the title's own inner padding.
        val padding = dimensionResource(
            id = DimenRes.padding_xlarge,
        )
        // Read once and shared by all three circle drawers; a new radius rebuilds each of them.
        val circleRadius: Dp =
            dimensionResource(id = DimenRes.top_navigation_bar_button_bg_circle_radius)

        if (onBackButtonClicked != null) {
            val constrainBlock = remember(startBarrier) {
                ConstrainEndToAnchorStart(startBarrier = startBarrier)
            }
            val backButtonModifier = scope.s(
                modifier = Modifier,
                ref = backButtonRef,
                constrainBlock = constrainBlock,
            )

            // Keyed on all four drawer inputs, so toggling transparency or the circle flag, or
            // changing the colour or radius, makes a new drawer; otherwise drawBehind gets the
            // same instance.
            val circleBadgeDrawer = remember(
                isTransparent,
                isButtonWithCircleBackground,
                surfaceColor,
                circleRadius,
            ) {
                CircleBadgeDrawer(
                    isTransparent,
                    isButtonWithCircleBackground,
                    surfaceColor,
                    circleRadius,
                )
            }

            val circleBackgroundModifier = backButtonModifier.drawBehind(circleBadgeDrawer)

            val debouncedClickListener: (() -> Unit) =
                remember(clickDebouncer, onBackButtonClicked) {
                    DebouncedClickRunner(clickDebouncer, onBackButtonClicked)
                }
            BackButton(
                onBackButtonClicked = debouncedClickListener,
                modifier = circleBackgroundModifier,
                tintColor = tintColor,
            )
        }

        if (navBarTitleText.isNotEmpty()) {
            val constrainBlock = remember(padding) {
                ConstrainCenterWithMargin(padding)
            }
            val titleTextModifier = scope.s(
                modifier = Modifier,
                ref = navBarTitleTextRef,
                constrainBlock = constrainBlock,
            )

            val barModifier = titleTextModifier.padding(
                PaddingValues(
                    vertical = dimensionResource(id = DimenRes.padding_normal),
                    horizontal = dimensionResource(id = DimenRes.padding_normal),
                ),
            )
            // softWrap false plus maxLines 1 keeps the title on one line, ending in an ellipsis
            // when it does not fit between the margins.
            Text(
                modifier = barModifier,
                style = navBarTitleTextStyle.copy(color = tintColor),
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                text = navBarTitleText,
            )
        }

        // Close shows only when no right custom handler is set: with a right custom handler but a
        // null icon, neither close nor right custom is drawn.
        if (onRightCustomActionButtonClicked == null && onCloseButtonClicked != null) {
            val constrainBlock = remember(endBarrier) {
                ConstrainEndToAnchorEnd(endBarrier = endBarrier)
            }
            val rightCloseButtonModifier = scope.s(
                modifier = Modifier,
                ref = closeButtonRef,
                constrainBlock = constrainBlock,
            )
            val circleBadgeDrawer = remember(
                isTransparent,
                isButtonWithCircleBackground,
                surfaceColor,
                circleRadius,
            ) {
                BadgeCircleDrawer(
                    isTransparent,
                    isButtonWithCircleBackground,
                    surfaceColor,
                    circleRadius,
                )
            }
            val circleBackgroundModifier = rightCloseButtonModifier.drawBehind(circleBadgeDrawer)

            val debouncedClickListener: (() -> Unit) =
                remember(clickDebouncer, onCloseButtonClicked) {
                    DebouncedClickInvoker(clickDebouncer, onCloseButtonClicked)
                }
            CloseButton(
                onCloseButtonClicked = debouncedClickListener,
                modifier = circleBackgroundModifier,
                tintColor = tintColor,
            )
        }

        val secondRightButtonIcon = secondRightCustomActionButtonIcon
        // Needs the flag and both a non-null icon and handler; otherwise nothing is emitted for
        // this slot.
        if (shouldShowSecondRightCustomActionButton && secondRightButtonIcon != null && onSecondRightCustomActionButtonClicked != null) {
            val debouncedClickListener: (() -> Unit) =
                remember(clickDebouncer, onSecondRightCustomActionButtonClicked) {
                    DebouncedClickCaller(clickDebouncer, onSecondRightCustomActionButtonClicked)
                }
            // Only this button gets a fixed size from top_navigation_bar_button_size; the other
            // buttons in this bar carry no size modifier.
            val iconBackgroundModifier: Modifier = Modifier.size(
                dimensionResource(id = DimenRes.top_navigation_bar_button_size),
            )
            val constrainBlock = remember(rightCustomActionButtonRef) {
                BarStartAnchorConstraint(barRef = rightCustomActionButtonRef)
            }
            val customActionButtonModifier = scope.s(
                modifier = iconBackgroundModifier,
                ref = secondRightCustomActionButtonRef,
                constrainBlock = constrainBlock,
            )

            IconButton(
                onClick = debouncedClickListener,
                modifier = customActionButtonModifier,
                content = PaddedIconComposable(
                    iconResId = secondRightButtonIcon,
                    tintColor = tintColor,
                ),
            )
        }

        val rightButtonIcon =
            rightCustomActionButtonIcon
        // Shown only with both icon and handler; its onClick takes the handler directly, not
        // through clickDebouncer.
        if (rightButtonIcon != null && onRightCustomActionButtonClicked != null) {

            val constrainBlock = remember(endBarrier) {
                BarEndAnchorConstraint(barRef = endBarrier)
            }
            val barModifier = scope.s(
                modifier = Modifier,
                ref = rightCustomActionButtonRef,
                constrainBlock = constrainBlock,
            )
            val circleBehindDrawer = remember(
                isTransparent,
                isButtonWithCircleBackground,
                surfaceColor,
                circleRadius,
            ) {
                CircleBehindDrawer(
                    isTransparent,
                    isButtonWithCircleBackground,
                    surfaceColor,
                    circleRadius,
                )
            }
            IconButton(
                onClick = onRightCustomActionButtonClicked,
                modifier = barModifier.drawBehind(circleBehindDrawer),
                content = TransparentIconComposable(
                    iconResId = rightButtonIcon,
                    tintColor = tintColor,
                ),
            )
        }

        // Publishes the constraint set built in this composition.
        val snapshotSideEffect = remember(scope, constraintSetSnapshotChannel) {
            SnapshotSideEffect(
                scope = scope,
                startConstraintSetSnapshot = startConstraintSetSnapshot,
                endConstraintSetSnapshot = endConstraintSetSnapshot,
                constraintSetSnapshotChannel = constraintSetSnapshotChannel,
            )
        }

        // SideEffect runs after every successful composition, so the remembered block sees the
        // scope after all children above have been declared; it is rebuilt only when scope or the
        // channel changes.
        SideEffect(snapshotSideEffect)
    }
}
