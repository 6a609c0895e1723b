/*
 * Supplies the composable body of a motion-sensitivity settings screen laid out with
 * ConstraintLayout: a top bar, an automatic-mode switch row, an info text whose wording and top
 * gap depend on the mode, and a nested layout with a slider between "-" and "+" labels. Each
 * composition first writes contentTracker, marks the composition source and resets the scope, then
 * creates refs and constrains every child between two guidelines. User input changes no local
 * state and is only passed to the callbacks, so the switch and slider move only when the caller
 * recomposes with new values. After composition a side effect snapshots the scope into start, end
 * or the channel.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.Dimension
import com.daldevio.designsystem.components.PuraSwitchDefaults
import com.daldevio.designsystem.components.PuraSwitchNew
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import com.daldevio.base.R

class ConstraintLayoutContentLambda(
    private val contentTracker: MutableState<Unit>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val onBackButtonClicked: () -> Unit,
    private val isAutoModeEnabled: Boolean,
    private val onMotionSwitchChange: () -> Unit,
    private val motionSensitivitySliderState: Float,
    private val onSliderValueChange: (Float) -> Unit,
    private val onSliderValueChangeFinished: () -> Unit,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // Written at the start of every composition of this content, before any layout code runs.
        contentTracker.value = Unit
        val mins = compositionSource
        // Only an Unknown source is overwritten, so a source already recorded elsewhere is kept.
        if (mins.value == CompositionSource.Unknown) {
            mins.value = CompositionSource.Content
        }
        // Must come before createRefs: resetting the scope makes each recomposition hand out the
        // same references again instead of new ones, so children keep their constraints.
        scope.reset()

        with(scope) {
            // Seven references, one for each constrained child; sliderLow, slider and sliderHigh
            // are created in this outer scope but constrained inside the nested ConstraintLayout.
            val (backButton, helpText, motionInfo, sliderLayout, sliderLow, slider, sliderHigh) = createRefs()
            val startGuideline = scope.f(.06f)
            val endGuideline = scope.h(.06f)
            TopNavigationBar(
                modifier = Modifier.constrainAs(backButton) {
                    top.linkTo(parent.top)
                    linkTo(start = startGuideline, end = endGuideline)
                }.padding(top = dimensionResource(id = R.dimen.padding_small), bottom = dimensionResource(id = R.dimen.padding_60)),
                onBackClicked = onBackButtonClicked,
                title = stringResource(R.string.car_diffuser_advanced_settings_motion_sensitivity_title),
                titleStyle = PuraTheme.typography.toolbar.copy(fontWeight = FontWeight.Normal)
            )
            // Fills the width between the guidelines; the weighted Spacer takes all spare room,
            // pushing the label to the start and the switch to the end.
            Row(
                modifier = Modifier.constrainAs(helpText) {
                    top.linkTo(backButton.bottom)
                    linkTo(
                        start = startGuideline,
                        end = endGuideline
                    )
                    width = Dimension.fillToConstraints
                }.padding(bottom = PuraTheme.globalDimens.paddingNormal),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(
                    stringResource(R.string.car_diffuser_advanced_settings_automatic_mode_label),
                    textAlign = TextAlign.Start,
                    style = PuraTheme.typography.bodySemiBold
                )
                Spacer(Modifier.weight(1f))
                PuraSwitchNew(
                    checked = isAutoModeEnabled,
                    onCheckedChange = { onMotionSwitchChange() },
                    modifier = Modifier.align(Alignment.CenterVertically),
                    thumbSize = PuraSwitchDefaults.defaultThumbSizeSmallNew,
                    trackHeight = PuraSwitchDefaults.defaultTrackHeightSmallNew,
                    trackWidth = PuraSwitchDefaults.defaultTrackWidthSmallNew,
                    thumbOffset = PuraSwitchDefaults.defaultThumbOffsetSmallNew
                )
            }

            // Read outside the constraint block, which is not composable
            val infoMargin = if (isAutoModeEnabled) PuraTheme.globalDimens.paddingNone else PuraTheme.globalDimens.padding124
            // With bias 0f the text sits against startGuideline when it is narrower than the span;
            // its gap below the row is paddingNone with automatic mode on and padding124 with it
            // off.
            Text(
                stringResource(if (isAutoModeEnabled) R.string.car_diffuser_advanced_settings_automatic_mode_on_info else R.string.car_diffuser_advanced_settings_automatic_mode_off_info),
                modifier = Modifier.constrainAs(motionInfo) {
                    top.linkTo(helpText.bottom, margin = infoMargin)
                    linkTo(
                        start = startGuideline,
                        end = endGuideline,
                        bias = 0f
                    )
                }.wrapContentWidth().padding(bottom = PuraTheme.globalDimens.padding36),
                textAlign = TextAlign.Start,
                style = PuraTheme.typography.bodySmall,
            )

            // alpha comes before constrainAs, so the whole group, labels included, drops to 0.4
            // opacity when automatic mode is off, and the slider is disabled as well.
            ConstraintLayout(
                modifier = Modifier.alpha(if (isAutoModeEnabled) 1.0f else 0.4f).constrainAs(sliderLayout) {
                    top.linkTo(motionInfo.bottom)
                    linkTo(
                        start = startGuideline,
                        end = endGuideline
                    )
                    width = Dimension.fillToConstraints
                }
            ) {
                Text(
                    "-", modifier = Modifier.constrainAs(sliderLow) {
                        start.linkTo(parent.start)
                        centerVerticallyTo(slider)
                    },
                    textAlign = TextAlign.Start,
                    style = PuraTheme.typography.bodySmall,
                    maxLines = 1,
                )
                // Stretches from the end of "-" to the start of "+", and both labels centre on it
                // vertically; the value is a plain Float, so a drag shows only once the caller
                // passes back the new value.
                Slider(
                    value = motionSensitivitySliderState,
                    onValueChange = onSliderValueChange,
                    modifier = Modifier.constrainAs(slider) {
                        top.linkTo(parent.top)
                        linkTo(
                            start = sliderLow.end,
                            end = sliderHigh.start
                        )
                        width = Dimension.fillToConstraints
                    },
                    enabled = isAutoModeEnabled,
                    onValueChangeFinished = onSliderValueChangeFinished
                )
                Text(
                    "+", modifier = Modifier.constrainAs(sliderHigh) {
                        end.linkTo(parent.end)
                        centerVerticallyTo(slider)
                    },
                    textAlign = TextAlign.Start,
                    style = PuraTheme.typography.bodySmall,
                )
            }
        }

        // SideEffect runs after each successful composition, handing the shared scope and state to
        // ConstraintLayoutSnapshotSideEffect once this pass is committed.
        SideEffect(ConstraintLayoutSnapshotSideEffect(scope, start, end, channel))
    }
}
