/*
 * Draws an intensity picker: a stack of centered labels whose opacity follows the slider position,
 * above a slider whose position lives in remembered state. The incoming intensity maps to a
 * 1-based position, with the last one parked at snappedMedium, the top of the range, and these
 * changes animate over 500 ms. Drags skip the animation, and on release the position is rounded to
 * a step and reported through onValueChanged.
 */
package unnamed

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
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
import com.daldevio.base.entities.FragranceIntensity
import kotlin.math.abs
import kotlin.math.min

@Composable
fun IndicatorText(
    valueWhenSnapped: Float,
    currentValue: Float,
    text: String,
    modifier: Modifier = Modifier,
    textStyle: TextStyle? = null
) {
    // Keyed on valueWhenSnapped, which receives the slider position, while currentValue holds the
    // label's fixed spot. Opacity drops by their distance: at position 1.5 the labels at 1 and 2
    // both get 0.5, and an exact match gives 1.
    val indicatorAlpha by remember(valueWhenSnapped) {
        derivedStateOf { if (valueWhenSnapped == currentValue) 1f else 1f - abs(valueWhenSnapped - currentValue) }
    }

    // A caller-supplied style wins; otherwise the theme's caption in white, centered.
    val textStyle = textStyle ?: AppTheme.typography.caption.copy(
        color = colorResource(R.color.white),
        fontSize = R.dimen.font_size_caption.fontDimenResource(),
        textAlign = TextAlign.Center
    )

    Text(
        text = text,
        modifier = modifier
            .alpha(indicatorAlpha),
        style = textStyle
    )
}

@Composable
fun IntensitySlider(
    onValueChanged: (FragranceIntensity) -> Unit,
    sliderColors: RangeSliderColors,
    intensity: FragranceIntensity = FragranceIntensity.SUBTLE,
    textStyle: TextStyle? = null,
    disableReducedPadding: Boolean = false
) {
    // Positions are 1-based: the first entry sits at 1f, the second at 2f.
    val selectedIntensityFloat = intensity.ordinal + 1f
    // Seeded once; later intensity changes reach it only through the LaunchedEffect below.
    var sliderPosition by remember { mutableFloatStateOf(selectedIntensityFloat) }
    // Top of the slider range, just past the entry count; with three entries it is about 3.2.
    val snappedMedium = (FragranceIntensity.entries.size) + 0.19999999f

    var isDragging by remember { mutableStateOf(false) }

    // The strongest intensity sits at the end of the range instead of on its step value.
    LaunchedEffect(selectedIntensityFloat) {
        // Already parked at the top for the last intensity, so nothing moves.
        if (selectedIntensityFloat == 3f && sliderPosition == snappedMedium) return@LaunchedEffect

        // An exact 3f is also moved so the last intensity ends at snappedMedium; isDragging = true
        // makes the slider show the animated value on the way.
        if (sliderPosition != selectedIntensityFloat || (sliderPosition == selectedIntensityFloat && sliderPosition == 3f)) {
            isDragging = true
            sliderPosition = if (selectedIntensityFloat == 3f) snappedMedium else selectedIntensityFloat
        }
    }

    val sliderValue = sliderPosition

    val animateSliderPosition by animateFloatAsState(
        targetValue = sliderValue,
        animationSpec = tween(500),
        label = "sliderAnimation"
    )

    // Programmatic changes animate; onValueChange clears isDragging so drags follow the finger
    // directly.
    val renderedSliderPosition = if (isDragging) animateSliderPosition else sliderPosition

    Column(
        modifier = Modifier.fillMaxWidth(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // All labels share one centered spot, so only those near the position show clearly;
        // disableReducedPadding adds end padding of sliderEndPadding plus half a thumb.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .padding(top = AppTheme.spacing.labelsTopPadding)
                .background(Color.h())
                .then(
                    if (disableReducedPadding) Modifier.padding(
                        end = AppTheme.spacing.sliderEndPadding + RangeSliderDefaults.thumbSize / 2
                    ) else Modifier
                ),
            contentAlignment = Alignment.Center
        ) {
            val subtleText = stringResource(FragranceIntensity.SUBTLE.stringResId)
            val mediumText = stringResource(FragranceIntensity.MEDIUM.stringResId)
            val strongText = stringResource(FragranceIntensity.STRONG.stringResId)

            IndicatorText(
                valueWhenSnapped = sliderPosition,
                currentValue = 1f,
                text = subtleText,
                textStyle = textStyle
            )
            IndicatorText(
                valueWhenSnapped = sliderPosition,
                currentValue = 2f,
                text = mediumText,
                textStyle = textStyle
            )
            // Uses snappedMedium so this label is fully opaque when the thumb rests at the top.
            IndicatorText(
                valueWhenSnapped = sliderPosition,
                currentValue = snappedMedium,
                text = strongText,
                textStyle = textStyle
            )
        }
        // Values below 1 are raised to 1, so the range's 0.8 start is never kept.
        PuraSlider(
            value = renderedSliderPosition,
            onValueChange = {
                isDragging = false
                sliderPosition = if (it < 1f) 1f else it
            },
            modifier = Modifier
                .fillMaxHeight()
                .padding(vertical = AppTheme.spacing.sliderPadding)
                .padding(start = AppTheme.spacing.sliderPadding)
                .padding(end = AppTheme.spacing.sliderEndPadding),
            colors = sliderColors,
            steps = 1,
            valueRange = 0.8f..snappedMedium,
            onValueChangeFinished = {
                if (sliderPosition == FragranceIntensity.entries.size.toFloat()) {
                    // A release exactly on the entry count moves to the range top, where the last
                    // intensity is shown.
                    sliderPosition = snappedMedium
                }

                val snappedValue = roundToStep(sliderPosition)
                onValueChanged.invoke(FragranceIntensity.entries[min(snappedValue - 1, FragranceIntensity.entries.size)])
            }
        )
    }
}
