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
import unnamed.DimenRes

 /**
  * Top bar content for a constraint layout: an optional back button, an optional title, a right
  * button that is always shown, and an optional second right button. After each composition it
  * publishes a snapshot of the layout's constraint set.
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
      // contentTracker is written on every invocation. compositionSource is only moved from
      // Unknown to Content and is never overwritten once set.
      contentTracker.value = Unit; if (compositionSource.value === CompositionSource.Unknown) {
         compositionSource.value = CompositionSource.Content;
      };
      scope.q();
      val refs = scope.u();
      val backButtonRef = refs.a();
      val titleRef = refs.i();
      val rightButtonRef = refs.j();
      val secondRightButtonRef = refs.k();
      val startGuideline = scope.h(0.02f);
      val endGuideline = scope.f(0.02f);
      if (onBackButtonClicked != null) {
         BackButton(
            onClick = remember(clickDebouncer, onBackButtonClicked) {
               return@remember DebouncedBackClickHandler(clickDebouncer, onBackButtonClicked);
            },
            modifier = scope.s(
               Modifier.size(dimensionResource(DimenRes.top_navigation_bar_button_size)),
               backButtonRef, remember(startGuideline) {
                  return@remember EndButtonConstraint(startGuideline);
               }),
            onSurfaceColor);
      };
      // An empty title emits no Text, so titleRef is never used for layout in that case.
      if (navBarTitleText.isNotEmpty()) {
         Text(
            text = navBarTitleText,
            style = navBarTitleTextStyle.copy(color = onSurfaceColor),
            modifier = scope.s(Modifier, titleRef, remember(backButtonRef,
               rightButtonRef) {
               return@remember ConstrainBetweenAnchors(backButtonRef, rightButtonRef);
            }).padding(PaddingValues(vertical = dimensionResource(DimenRes.padding_small_plus))).padding(
                  horizontal = if (shouldShowSecondRightActionButton) dimensionResource(DimenRes.padding_48) else dimensionResource(
                     DimenRes.padding_none)),
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
         );
      };
      // The second right button needs all three: the flag, an icon and a callback. Missing any of
      // them hides it.
      if (shouldShowSecondRightActionButton && secondRightActionButtonIcon != null && onSecondRightActionButtonClicked != null) {
         IconButton(
            onClick = remember(clickDebouncer, onSecondRightActionButtonClicked) {
               return@remember DebouncedClickHandler(clickDebouncer, onSecondRightActionButtonClicked);
            }, modifier = scope.s(
               Modifier.size(dimensionResource(DimenRes.top_navigation_bar_button_size)),
               secondRightButtonRef, remember(rightButtonRef) {
               return@remember ConstrainStartToAnchorEdge(rightButtonRef);
            }), content = SecondRightButtonIcon(secondRightActionButtonIcon, onSurfaceColor));
      };
      // Unlike the back and second right buttons, this click goes straight to the callback with no
      // debouncing.
      IconButton(onClick = onRightActionButtonClicked, modifier = scope.s(
         Modifier.size(dimensionResource(DimenRes.top_navigation_bar_button_size)),
         rightButtonRef, remember(endGuideline) {
            return@remember ConstrainEndToAnchorEdge(endGuideline);
         }), content = RightButtonIcon(rightActionButtonIcon, onSurfaceColor));
      // The first run after composition, when either state is still null, seeds start and end with
      // the same snapshot. Later runs send it to the channel instead. trySend never suspends, so
      // if the channel is full or closed that snapshot is dropped.
      SideEffect {
         val constraintSetSnapshot = ConstraintSetSnapshot(constraintSet = scope.o().clone());
         val firstConstraints =  start.value
         val secondConstraints = end.value
         if (firstConstraints == null || secondConstraints == null) {
            start.value = constraintSetSnapshot;
            end.value  = start.value;
         } else {
            channel.trySend(constraintSetSnapshot);
         };
      };
   }
}
