/*
 * Maps a fragrance intensity enum onto a continuous slider, with a fading label for each intensity
 * stacked above it. Intensity n sits at position ordinal + 1, except the last, which sits at the
 * right end of the range so the track looks full. An external intensity change moves the slider
 * through a 500 ms animation, while a user drag drives the thumb directly. A flag shared by the
 * effect and the drag callback picks which of the two values the slider shows. When a drag ends,
 * the rounded position is turned back into an enum entry and reported.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.designsystem.components.slider.PuraSlider
import com.daldevio.designsystem.components.slider.PuraSliderColors
import com.daldevio.designsystem.components.slider.PuraSliderDefaults
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.base.R
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A slider for choosing a fragrance intensity, with indicator labels shown above it.
 *
 * @param onValueChanged The callback invoked with the selected intensity when the user finishes changing the slider.
 * @param sliderColors The colors to apply to the slider.
 * @param intensity The current fragrance intensity.
 * @param style Optional text style for the indicator labels.
 */
@Composable
fun IntensitySlider(
    onValueChanged: (FragranceIntensity) -> Unit,
    sliderColors: PuraSliderColors,
    intensity: FragranceIntensity = FragranceIntensity.SUBTLE,
    style: TextStyle? = null
) {
    // Position is one-based, so ordinal 0 starts at 1f. Remembering it without a key means later
    // intensity changes reach it only through the effect below.
    var sliderPosition by remember { mutableFloatStateOf(intensity.ordinal.toFloat() + 1) }
    // The 0.2 margin puts the last intensity past its natural step. With three entries the range
    // ends at 3.2.
    val maxRange = FragranceIntensity.entries.size + 0.2f
    // True means the position came from the intensity argument and should be animated. False means
    // the user is dragging and the raw position is shown.
    val isIntensityChangedByViewModel = remember { mutableStateOf(false) }

    // Move the slider when the intensity is changed from outside.
    LaunchedEffect(intensity.ordinal.toFloat() + 1) {
        // The hard-coded 3.0f marks the last intensity. It is skipped when the thumb is already
        // parked at maxRange. It is still forced when the position is exactly 3, so it snaps out
        // to maxRange.
        val shouldUpdatePosition = when {
            intensity.ordinal.toFloat() + 1 == 3.0f && sliderPosition == maxRange -> false
            sliderPosition != intensity.ordinal.toFloat() + 1 -> true
            sliderPosition == intensity.ordinal.toFloat() + 1 && sliderPosition == 3.0f -> true
            else -> false
        }

        if (shouldUpdatePosition) {
            isIntensityChangedByViewModel.value = true
            // For example, STRONG gives an ordinal + 1 of 3, so the target becomes maxRange (3.2
            // with three entries), while MEDIUM goes to 2.
            val targetPosition = if (intensity.ordinal.toFloat() + 1 == 3.0f) maxRange else intensity.ordinal.toFloat() + 1
            sliderPosition = targetPosition
        }
    }

    // This eases from the old position to the new one over 500 ms. It is only read when the change
    // came from the argument.
    val sliderValueState = animateFloatAsState(
        targetValue = sliderPosition,
        animationSpec = tween(
            durationMillis = 500
        ),
        label = "sliderAnimation"
    )

    // All three labels share one CenterEnd-aligned box, so they overlap. The label nearest the
    // thumb is the one that reads clearly because of its alpha.
    Column(
        modifier = Modifier.fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Indicator labels (subtle/medium/strong)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = PuraTheme.globalDimens.paddingXxsmall)
                .background(Color.Transparent)
                .padding(end = PuraTheme.globalDimens.paddingSmallPlus),
            contentAlignment = Alignment.CenterEnd
        ) {
            // The labels read the raw position rather than the animated one, so their fade jumps
            // straight to the target.
            IndicatorText(
                position = sliderPosition,
                indicatorPosition = 1f,
                text = stringResource(FragranceIntensity.SUBTLE.stringResId),
                style = style
            )

            IndicatorText(
                position = sliderPosition,
                indicatorPosition = 2f,
                text = stringResource(FragranceIntensity.MEDIUM.stringResId),
                style = style
            )

            IndicatorText(
                position = sliderPosition,
                indicatorPosition = maxRange,
                text = stringResource(FragranceIntensity.STRONG.stringResId),
                style = style
            )
        }

        // Reading the animated value only for external changes stops the thumb from lagging behind
        // the finger during a drag.
        val sliderValue = if (isIntensityChangedByViewModel.value) {
            sliderValueState.value
        } else {
            sliderPosition
        }

        // The range starts at 0.8 but the callback clamps drags below 1 back to 1. This gives the
        // first intensity a small visual margin it cannot be dragged into.
        PuraSlider(
            value = sliderValue,
            onValueChange = {
                isIntensityChangedByViewModel.value = false
                sliderPosition = if (it < 1f) 1f else it
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = PuraTheme.globalDimens.paddingNormal),
            valueRange = 0.8f..maxRange,
            steps = 1,
            onValueChangeFinished = {
                // Snap the last intensity to the right boundary so the whole slider is filled.
                if (sliderPosition == FragranceIntensity.entries.size.toFloat()) sliderPosition = maxRange
                onValueChanged(
                    FragranceIntensity.entries[min(
                        sliderPosition.roundToInt() - 1, FragranceIntensity.entries.size
                    )]
                )
            },
            colors = sliderColors
        )

    }
}

/**
 * A label whose alpha fades with the distance between [position] and [indicatorPosition].
 */
@Composable
fun IndicatorText(
    position: Float, indicatorPosition: Float, text: String, modifier: Modifier = Modifier, style: TextStyle? = null
) {
    // Keyed on position, so the alpha is recomputed on every move. For example, a position of 1.5
    // against an indicator at 2 gives 0.5.
    val alpha = remember(position) {
        derivedStateOf {
            // This exact-match branch returns full opacity. For the last label, that happens only
            // once the position has snapped to maxRange rather than resting at 3.
            if (position == indicatorPosition) {
                return@derivedStateOf 1f
            }
            1f - abs(position - indicatorPosition)
        }
    }

    // A caller's style replaces the whole default, including its white colour and caption size.
    val textStyle = style ?: PuraTheme.typography.body.copy(
        color = colorResource(R.color.white),
        fontSize = fontDimenResource(R.dimen.font_size_caption),
        textAlign = TextAlign.Center,
    )

    Text(
        text = text,
        modifier = modifier.alpha(alpha.value),
        style = textStyle
    )
}

/**
 * This preview uses the default intensity, so the thumb starts at the first position.
 */
@Preview(showBackground = true, backgroundColor = 0xbcb4a8)
@Composable
fun CustomSliderWithIndicatorsPreviewOne(
) {
    PuraTheme {
        IntensitySlider(
            onValueChanged = {},
            sliderColors = PuraSliderDefaults.colors()
        )
    }
}

/**
 * This preview passes STRONG, so the effect moves the thumb to maxRange and only the last label is
 * fully opaque.
 */
@Preview(showBackground = true, backgroundColor = 0xbcb4a8)
@Composable
fun CustomSliderWithIndicatorsPreviewTwo(
) {
    PuraTheme {
        IntensitySlider(
            onValueChanged = {},
            sliderColors = PuraSliderDefaults.colors(),
            intensity = FragranceIntensity.STRONG
        )
    }
}
