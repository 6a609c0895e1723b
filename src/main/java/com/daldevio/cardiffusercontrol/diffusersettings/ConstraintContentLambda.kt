/*
 * Builds the motion-sensitivity section inside a constraint layout. It shows a label, then a row
 * with a slider between a low and a high sensitivity icon, then an info text whose wording depends
 * on auto mode. Each child is attached to its reference through scope.s with a constraint lambda:
 * the label to the parent, the slider row to the label, and the info text to the slider container.
 * The slider value and both callbacks come from the constructor, so this class holds no slider
 * state of its own. After the children, a side effect hands scope, start, end and channel to
 * ConstraintSideEffectLambda.
 */
package com.daldevio.cardiffusercontrol.diffusersettings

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
import androidx.compose.ui.node.Ref
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.constraintlayout.compose.CompositionSource
import androidx.constraintlayout.compose.ConstraintLayoutScope
import androidx.constraintlayout.compose.g
import com.daldevio.designsystem.components.slider.PuraSlider
import com.daldevio.designsystem.theme.PuraTheme
import kotlinx.coroutines.channels.Channel
import unnamed.ConstrainToParentBottomStartLambda
import com.daldevio.base.R.drawable as DrawableRes
import com.daldevio.base.R.string as GlobalStrings
import com.daldevio.base.R.dimen as DimenRes
import com.daldevio.base.R.string as DiffuserStrings

/**
 * Implemented as a composable lambda so one instance can be passed as the layout content. Every
 * value is captured at construction, so a new slider value or auto-mode flag needs a new instance.
 */
class ConstraintContentLambda(private val contentTracker: MutableState<Unit>, private val compositionSource: Ref<CompositionSource>, private val scope: ConstraintLayoutScope, private val channel: Channel<Any>, private val start: MutableState<Any?>, private val end: MutableState<Any?>, private val labelText: g, private val sliderContainer: g, private val isAutoModeEnabled: Boolean, private val infoText: g, private val sliderState: Float, private val onSliderValueChange: (Float) -> Unit, private val onSliderValueChangeFinished: () -> Unit,) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // Written at the start of every content run, before any child is emitted.
        contentTracker.value = Unit
        // Only an Unknown source is replaced, so a source that is already set is kept.
        if (compositionSource.value == CompositionSource.Unknown) {
            compositionSource.value = CompositionSource.Content
        }
        scope.q()
        // The constraint lambda is remembered with no keys, so the same instance is reused across
        // recompositions.
        Text(text = stringResource(id = DiffuserStrings.car_diffuser_advanced_settings_motion_sensitivity_label), modifier = scope.s(Modifier, labelText, remember { ConstrainToParentBottomStartLambda }).padding(bottom = dimensionResource(id = DimenRes.padding_22)), textAlign = TextAlign.Start, style = PuraTheme.typography.bodySemiBold)
        // Keyed on labelText, so the constraint lambda is rebuilt only when that reference
        // changes.
        Row(modifier = scope.s(Modifier, sliderContainer, remember(labelText) {
            ConstrainToReferenceLambda(labelText)
        }).padding(bottom = if (isAutoModeEnabled) PuraTheme.globalDimens.paddingLarge else PuraTheme.globalDimens.paddingSmall), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
            // The weights are 1, 6 and 1, for 8 in total. The slider therefore gets 6/8 of the row
            // width and each icon gets 1/8.
            showSensitivityIcon(Modifier.weight(weight = 1f).wrapContentSize(), DrawableRes.ic_car_diffuser_settings_low_motion_sensitivity, stringResource(id = GlobalStrings.global_less), isAutoModeEnabled)
            // Values are limited to 1 through 7. sliderState is only read here: changes go out
            // through onSliderValueChange, and the end of a selection goes through
            // onSliderValueChangeFinished.
            PuraSlider(slideValueHolder = sliderState, onValueChanged = onSliderValueChange, modifier = Modifier.weight(weight = 6f).fillMaxWidth(), range = 1f..7f, steps = 1, onSelectionEnded = onSliderValueChangeFinished)
            showSensitivityIcon(Modifier.weight(weight = 1f).wrapContentSize(), DrawableRes.ic_car_diffuser_settings_high_motion_sensitivity, stringResource(id = GlobalStrings.global_more), isAutoModeEnabled)
        }
        // The on or off info wording is chosen by isAutoModeEnabled. Its constraint lambda is
        // keyed on sliderContainer.
        Text(text = stringResource(id = if (isAutoModeEnabled) DiffuserStrings.car_diffuser_advanced_settings_motion_sensitivity_on_info else DiffuserStrings.car_diffuser_advanced_settings_motion_sensitivity_off_info), modifier = scope.s(Modifier, infoText, remember(sliderContainer) {
            ConstrainReferenceEndLambda(sliderContainer)
        }).wrapContentSize(), textAlign = TextAlign.Start, style = PuraTheme.typography.bodySmall)
        // Keyed on scope and channel only, so new start or end state objects alone do not create a
        // new ConstraintSideEffectLambda.
        SideEffect(effect = remember(scope, channel) {
            ConstraintSideEffectLambda(scope, start, end, channel)
        })
    }
}
