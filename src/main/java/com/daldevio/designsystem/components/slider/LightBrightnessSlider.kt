/*
 * Shows a brightness slider from 1 to 10 between a "less" icon and a "more" icon. The slider's
 * position lives in local float state that every drag updates, and onBrightnessChanged receives
 * only the rounded integer once a drag finishes. When disabled, both icons are tinted at 40%
 * alpha.
 */
package com.daldevio.designsystem.components.slider

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource

import com.daldevio.designsystem.R
import com.daldevio.designsystem.theme.PuraTheme

import kotlin.math.roundToInt

@Composable
fun LightBrightnessSlider(
    initialBrightness: Int,
    onBrightnessChanged: (Int) -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true
) {
    // With no key, remember reads initialBrightness only on first composition, so a later change
    // to it does not move the slider.
    val sliderValue = remember { mutableFloatStateOf(initialBrightness.toFloat()) }
    // This alpha is applied only to the two icon tints; the slider gets the enabled flag directly.
    val opacity = if (enabled) 1f else 0.4f

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_light_intensity_less),
            contentDescription = stringResource(id = R.string.cd_light_intensity_less),
            colorFilter = ColorFilter.tint(
                color = PuraTheme.colors.textSecondary.copy(alpha = opacity)
            )
        )

        // Drags change only local state; the caller hears once, when the drag ends, with the value
        // rounded to the nearest integer (for example, 4.6 becomes 5).
        PuraSlider(
            value = sliderValue.floatValue,
            onValueChange = { sliderValue.floatValue = it },
            modifier = Modifier.weight(1f),
            enabled = enabled,
            valueRange = 1f..10f,
            steps = 8,
            onValueChangeFinished = {
                onBrightnessChanged(sliderValue.floatValue.roundToInt())
            }
        )

        Spacer(modifier = Modifier.width(dimensionResource(id = R.dimen.padding_xsmall)))

        Image(
            painter = painterResource(id = R.drawable.ic_light_intensity_more),
            contentDescription = stringResource(id = R.string.cd_light_intensity_more),
            colorFilter = ColorFilter.tint(
                color = PuraTheme.colors.textSecondary.copy(alpha = opacity)
            )
        )
    }
}
