package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import com.daldevio.designsystem.components.slider.PuraSlider
import com.daldevio.designsystem.components.topbar.TopNavigationBar
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import unnamed.ConstraintSetSnapshot
import unnamed.DimenRes
import unnamed.DrawableRes3
import unnamed.SliderRanges
import unnamed.StringRes2

/**
 * Content block for a ConstraintLayout. It shares the tracker, composition source and start/end
 * snapshot states with whatever holds the same objects.
 */
class ConstraintLayoutContent(
    private val contentTracker: MutableState<Unit?>,
    private val compositionSource: Ref<CompositionSource>,
    private val scope: ConstraintLayoutScope,
    private val channel: Channel<ConstraintSetSnapshot>,
    private val start: MutableState<ConstraintSetSnapshot?>,
    private val end: MutableState<ConstraintSetSnapshot?>,
    private val onBackButtonClicked: () -> Unit,
    private val ledBrightnessSliderState: Float,
    private val onSliderValueChange: (Float) -> Unit,
    private val onValueChangeFinished: () -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Writing the tracker marks the content as recomposed
        contentTracker.value = Unit

        // Only the first run claims the source as Content; a value that is already set is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }

        scope.q()

        // The destructuring order decides which composable gets each ref.
        val refs = scope.createRefs()
        val (topToolbar, ledBrightnessSettingLabel, ledBrightnessSettingRow) = refs
        // The label and the row are both bound between these two guides, so changing either value
        // moves both.
        val endGuideLine = scope.f(0.06f)
        val startGuideLine = scope.h(0.06f)

        // Keyed on the callback, so the slider gets the same bound reference across recompositions
        // until the callback changes.
        val sliderValueChangeAdapter = remember(onSliderValueChange) {
            SliderValueChangeAdapter(onSliderValueChange)
        }

        // Bottom padding here is the space above the label, which is constrained to the toolbar
        // ref.
        TopNavigationBar(
            with(scope) {
                Modifier.constrainAs(
                    topToolbar,
                    ParentConstraints
                )
            }.padding(
                start = 0.dp,
                top = dimensionResource(DimenRes.padding_small),
                end = 0.dp,
                bottom = dimensionResource(DimenRes.padding_60)),
            onClickRightButton = onBackButtonClicked,
            title = stringResource(StringRes2.car_diffuser_advanced_settings_light_brightness_label),
            titleTextStyle = PuraTheme.typography.toolbar.copy(
                fontWeight = FontWeight.Normal
            )
        )

        Text(
            modifier = with(scope) {
                Modifier.constrainAs(
                    ledBrightnessSettingLabel,
                    remember(startGuideLine, endGuideLine, topToolbar) {
                        LeadingIconConstraints(startGuideLine, endGuideLine, topToolbar)
                    },
                )
            }.padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = dimensionResource(DimenRes.padding_22)),
            text = stringResource(StringRes2.car_diffuser_advanced_settings_light_brightness_label),
            style = PuraTheme.typography.bodySemiBold,
            textAlign = TextAlign.Start,
        )

        Row(
            modifier = with(scope) {
                Modifier.constrainAs(
                    ledBrightnessSettingRow,
                    remember(startGuideLine, endGuideLine, ledBrightnessSettingLabel) {
                        TrailingIconConstraints(startGuideLine, endGuideLine, ledBrightnessSettingLabel)
                    },
                )
            }.padding(
                start = 0.dp,
                top = 0.dp,
                end = 0.dp,
                bottom = dimensionResource(DimenRes.padding_42),
            ),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Weights 1:6:1 give the slider six eighths of the row. For example, a 320dp row gives
            // 240dp to the slider and 40dp to each icon slot. The icons have empty descriptions.
            Image(
                painter = painterResource(DrawableRes3.ic_light_intensity_less),
                contentDescription = "",
                modifier = Modifier
                    .weight(1f)
                    .wrapContentSize(),
                contentScale = ContentScale.Fit
            )

            // Brightness is taken on a 1 to 10 range. The state passed in is read against that
            // range.
            PuraSlider(
                value = ledBrightnessSliderState,
                onValueChange = sliderValueChangeAdapter::onValueChange,
                modifier = Modifier
                    .weight(6f)
                    .fillMaxWidth(),
                valueRange = SliderRanges.of(1.0f, 10.0f),
                steps = 1,
                onValueChangeFinished = onValueChangeFinished,
            )

            Image(
                painter = painterResource(DrawableRes3.ic_light_intensity_more),
                contentDescription = "",
                modifier = Modifier
                    .weight(1f)
                    .wrapContentSize(),
                contentScale = ContentScale.Fit
            )
        }

        // SideEffect runs after every successful composition. The effect is remembered per scope
        // and channel, so the same instance records each snapshot.
        SideEffect(
            remember(scope, channel) {
                ConstraintSnapshotEffect(
                    scope,
                    start,
                    end,
                    channel,
                )
            }
        )
    }
}
