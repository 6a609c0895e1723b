package unnamed

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.util.fastRoundToInt

/**
 * Displays a slider to adjust the brightness of the light.
 *
 * This composable uses the [PuraSlider] to provide a discrete slider from 1 to 10.
 *
 * @param brightness The initial brightness value, ranging from 1 to 10.
 * @param onBrightnessChanged A callback that is invoked when the brightness changes. It receives
 * the new brightness value as an integer.
 * @param modifier The modifier to be applied to the slider.
 * @param isIntensityAvailable A boolean that indicates whether the light intensity is available for
 * adjustment. If false, the slider is greyed out and disabled.
 */
@Composable
fun LightBrightnessSlider(
    brightness: Int,
    onBrightnessChanged: (Int) -> Unit,
    modifier: Modifier = Modifier,
    isIntensityAvailable: Boolean = true
) {
    // remember has no key, so a later brightness argument does not reset the thumb. The thumb
    // keeps the first value or the user's value.
    var sliderValue by remember { mutableFloatStateOf(brightness.toFloat()) }

    // The icons are dimmed while the intensity can't be adjusted.
    val alpha = if (isIntensityAvailable) 1.0f else 0.4f

    Row(
        modifier = modifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Image(
            painter = painterResource(id = R.drawable.ic_light_intensity_less),
            contentDescription = stringResource(id = R.string.cd_light_intensity_less),
            colorFilter = ColorFilter.tint(PuraTheme.colors.onSurface.copy(alpha = alpha))
        )
        // With 8 steps over 1..10 the thumb snaps to whole numbers. The callback fires only on
        // release. The value is rounded so that float error gives an Int, for example 6.9999
        // becomes 7.
        PuraSlider(
            value = sliderValue,
            valueRange = 1f..10f,
            steps = 8, // 10 values - 2 = 8 intermediate steps
            onValueChange = {
                // As the slider thumb moves, update the local value immediately.
                sliderValue = it
            },
            enabled = isIntensityAvailable,
            onValueChangeFinished = {
                onBrightnessChanged(sliderValue.fastRoundToInt())
            },
            modifier = Modifier.weight(1f)
        )

        Spacer(modifier = Modifier.padding(dimensionResource(id = R.dimen.padding_xsmall)))

        Image(
            painter = painterResource(id = R.drawable.ic_light_intensity_more),
            contentDescription = stringResource(id = R.string.cd_light_intensity_more),
            colorFilter = ColorFilter.tint(PuraTheme.colors.onSurface.copy(alpha = alpha))
        )
    }
}
