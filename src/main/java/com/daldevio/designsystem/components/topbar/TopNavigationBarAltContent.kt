/*
 * Composable content for a top bar inside a ConstraintLayout scope, with an optional left icon
 * button, an optional centred one-line title and an optional right icon button. Each run marks the
 * composition source, reads refs and two guideline values from scope, and gives each shown child a
 * remembered constrain block through scope.s. After composition it snapshots a clone of scope.o():
 * the first snapshot fills both start and end, and later ones are sent on channel. The start and
 * end states and the channel are passed in, so whoever holds them sees each snapshot.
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
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import com.daldevio.base.R.dimen as DimenRes

 class TopNavigationBarAltContent(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val leftActionButtonIcon: Int?,
    private val onLeftActionButtonClicked: (() -> Unit)?,
    private val navBarTitleText: String,
    private val navBarTitleTextStyle: TextStyle,
    private val onSurfaceColor: Color,
    private val rightActionButtonIcon: Int?,
    private val onRightActionButtonClicked: (() -> Unit)?
): @Composable() () -> Unit {
   @Composable
   override fun invoke() {
      // Only an Unknown source is turned into Content; a source that already holds another value
      // is left as is.
      contentTracker.value = Unit; if (compositionSource.value === CompositionSource.Unknown) {
         compositionSource.value = CompositionSource.Content;
      };
      scope.q();
      val refs = scope.u();
      val leftButtonRef = refs.a();
      val titleRef = refs.i();
      val rightButtonRef = refs.j();
      val startGuideline = scope.h(0.02f);
      val endGuideline = scope.f(0.02f);
      // The left button appears only when both icon and handler are non-null; with either null it
      // is skipped and leftButtonRef stays unused.
      if (leftActionButtonIcon != null && onLeftActionButtonClicked != null) {
         val iconButton = onLeftActionButtonClicked;
         val modifier = Modifier.size(dimensionResource(DimenRes.top_navigation_bar_button_size));
         var composeChildren = startGuideline;
         IconButton(onClick = iconButton, modifier = scope.s(modifier,
            leftButtonRef, remember(composeChildren) {
               // Keyed on the guideline, so the same constrain block is reused across
               // recompositions until startGuideline changes.
               return@remember ConstrainStartToAnchorEnd(composeChildren);
            }), content = LeftButtonIcon(leftActionButtonIcon, onSurfaceColor));
      };
      if (navBarTitleText.isNotEmpty()) {
         Text(text = navBarTitleText, style = navBarTitleTextStyle.copy(
            color = onSurfaceColor),
            modifier = scope.s(Modifier, titleRef, remember {
               // No keys: this block is created once and kept for as long as this call stays in
               // the composition.
               return@remember ConstrainCenterHorizontally;
            }).padding(horizontal = PuraTheme.globalDimens.paddingXxlarge).padding(
               PaddingValues(vertical = dimensionResource(id = DimenRes.padding_small_plus))),
            textAlign = TextAlign.Center, maxLines = 1,
            overflow = TextOverflow.Ellipsis);
      };
      if (rightActionButtonIcon != null && onRightActionButtonClicked != null) {
         val iconButton = onRightActionButtonClicked;
         val modifier = Modifier.size(dimensionResource(id = DimenRes.top_navigation_bar_button_size));
         val constraint = remember(endGuideline) {
            return@remember ConstrainRightButtonToEnd(endGuideline);
         };
         IconButton(onClick = iconButton, modifier = scope.s(modifier,
            rightButtonRef, constraint), content = ActionIconComposable(rightActionButtonIcon, onSurfaceColor));
      };
      SideEffect {
         val constraintSetSnapshot = ConstraintSetSnapshot(constraintSet = scope.o().clone());
         // On the first run, or after either state was cleared, both states get the same snapshot,
         // so start and end begin equal.
         if (start.value == null || end.value == null) {
            start.value = constraintSetSnapshot ;
            end.value   = start.value
         } else {
            // trySend does not suspend, which the non-suspending SideEffect block needs; its
            // result is not checked.
            channel.trySend(constraintSetSnapshot);
         }
      };
   }
}
