/*
 * Wraps the Material slider for the design system: every argument passes through unchanged, and
 * colors default to a themed set. createSliderColors reads those defaults from color resources, so
 * it must be called during composition, and it hides tick marks unless tick colors are given.
 */
package com.daldevio.designsystem.components.slider

import androidx.compose.material.SliderColors
import androidx.compose.material.SliderDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * The slider is stateless, so callers must feed each onValueChange result back into value or the
 * thumb stays put; colors falls back to the themed set from createSliderColors.
 */
@Composable
fun Slider(
    value: Float,
    onValueChange: (Float) -> Unit,
    modifier: Modifier = Modifier,
    onValueChangeFinished: (() -> Unit)? = null,
    enabled: Boolean = true,
    valueRange: ClosedFloatingPointRange<Float> = 0f..1f,
    steps: Int = 0,
    colors: SliderColors = createSliderColors()
) {
    androidx.compose.material.Slider(
        value = value,
        onValueChange = onValueChange,
        modifier = modifier,
        enabled = enabled,
        valueRange = valueRange,
        steps = steps,
        onValueChangeFinished = onValueChangeFinished,
        colors = colors
    )
}

@Composable
@Preview(
    showBackground = true,
    backgroundColor = 0xFFFFFF
)
/**
 * steps = 6 puts six stops between the ends, which splits 0f..1f into seven equal intervals of
 * about 0.143 each.
 */
fun SliderPreview() {
    PuraTheme {
        Slider(
            value = 0.4f,
            onValueChange = { },
            colors = createSliderColors(
                activeTickColor = Color.Red,
                inactiveTickColor = Color.Blue,
                thumbColor = Color.Green,
                activeTrackColor = Color.Cyan,
                inactiveTrackColor = Color.Magenta
            ),
            steps = 6
        )
    }
}

/**
 * Tick colors default to Transparent, so stepped sliders show no tick marks; the thumb and the
 * active track share one resource color, so the filled part matches the thumb.
 */
@Composable
fun createSliderColors(
    activeTickColor: Color = Color.Transparent,
    inactiveTickColor: Color = Color.Transparent,
    thumbColor: Color = colorResource(R.color.pura_black_filled),
    activeTrackColor: Color = colorResource(R.color.pura_black_filled),
    inactiveTrackColor: Color = colorResource(R.color.light_grey)
): SliderColors {
    return SliderDefaults.colors(
        thumbColor = thumbColor,
        activeTrackColor = activeTrackColor,
        inactiveTrackColor = inactiveTrackColor,
        activeTickColor = activeTickColor,
        inactiveTickColor = inactiveTickColor,
    )
}
