package unnamed

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.constraintlayout.compose.ConstraintLayout
import androidx.constraintlayout.compose.Dimension
import com.daldevio.base.entities.FragranceIntensity

/**
 * Composable function that represents the light step in the schedule setup.
 * Allows users to adjust light settings including brightness and color.
 *
 * @param lightSettings Current light settings
 * @param onLightSettingsChanged Callback for when light settings are changed
 * @param stepNumber The current step number in the schedule setup process
 * @param modifier Modifier to apply to this layout
 */
@Composable
internal fun SetLightStep(
    lightSettings: LightSettings,
    onLightSettingsChanged: (LightSettings) -> Unit,
    stepNumber: Int,
    modifier: Modifier = Modifier,
) {
    val spacing = AppTheme.spacing
    // These names are kept for layout margins: extraLarge holds the theme's large spacing and
    // extraSmall its medium spacing.
    val extraLarge = spacing.large
    val extraSmall = spacing.medium
    val pickerHorizontalPadding = dimensionResource(R.dimen.schedule_setup_color_picker_horizontal_padding)

    val colorValue = lightSettings.colorValue
    // Keyed on colorValue, so a colour changed from outside rebuilds the picker state instead of
    // keeping a stale local selection.
    var selectedColor by remember(colorValue) {
        mutableStateOf(HsvColor.from(Color(colorValue)))
    }

    // animateContentSize smooths the height change when the switch adds or removes the slider and
    // picker.
    val internalModifier = modifier
        .clearFocusOnTap()
        .animateContentSize()
        .fillMaxWidth()
        .padding(top = extraLarge, bottom = extraLarge)

    ConstraintLayout(modifier = internalModifier) {
        val (stepView, headerView, switchView, slider, picker) = createRefs()

        StepNumber(
            stepNumber = stepNumber,
            modifier = Modifier.constrainAs(stepView) {
                top.linkTo(parent.top)
                start.linkTo(parent.start, margin = extraLarge)
                end.linkTo(switchView.start, margin = extraSmall)
            },
        )

        StepTitle(
            title = stringResource(R.string.schedule_setup_set_light),
            modifier = Modifier.constrainAs(headerView) {
                top.linkTo(stepView.bottom, margin = extraSmall)
                start.linkTo(stepView.start)
                end.linkTo(switchView.start, margin = extraLarge)
                // The title fills the space up to the switch and wraps long text there rather than
                // running under it.
                width = Dimension.fillToConstraints
            }
        )

        val lightSwitchDesc = stringResource(R.string.cd_light_switch)
        SwitchNew(
            checked = lightSettings.isOn,
            onCheckedChange = { onLightSettingsChanged(lightSettings.withOn(it)) },
            modifier = Modifier
                .constrainAs(switchView) {
                    top.linkTo(stepView.top)
                    // Top and bottom links centre the switch vertically across the step number and
                    // the title.
                    bottom.linkTo(headerView.bottom)
                    end.linkTo(parent.end, margin = extraLarge)
                }
                .semantics(mergeDescendants = false) {
                    contentDescription = lightSwitchDesc
                }
        )

        // The slider, the picker and the colour sync effect exist only while the light is on, so
        // no colour is pushed back while it is off.
        if (lightSettings.isOn) {
            val intensityDesc = stringResource(R.string.cd_light_intensity_slider)
            BrightnessSlider(
                brightness = lightSettings.brightness,
                onBrightnessChanged = { onLightSettingsChanged(lightSettings.withBrightness(it)) },
                modifier = Modifier
                    .constrainAs(slider) {
                        linkTo(
                            start = parent.start,
                            end = parent.end,
                            startMargin = extraLarge,
                            endMargin = extraLarge
                        )
                        top.linkTo(headerView.bottom, margin = extraLarge)
                        // The slider is chained to the picker's top; both refs are placed in this
                        // same branch, so the link never points to an unplaced view.
                        bottom.linkTo(picker.top)
                        width = Dimension.fillToConstraints
                    }
                    .semantics(mergeDescendants = false) {
                        contentDescription = intensityDesc
                    }
            )

            // Pushes the picked color back into the settings once it differs from the stored one
            LaunchedEffect(colorValue) {
                // snapshotFlow emits the current colour at once, so the check below keeps the
                // stored colour from being written straight back on launch. The effect restarts
                // whenever colorValue changes, so the comparison always uses the latest stored
                // value.
                snapshotFlow { selectedColor.toColor().toArgb() }
                    .collect { argb ->
                        if (argb != colorValue) {
                            onLightSettingsChanged(lightSettings.withColor(argb))
                        }
                    }
            }

            HarmonyColorPicker(
                harmonyMode = ColorHarmonyMode.NONE,
                color = selectedColor,
                modifier = Modifier.constrainAs(picker) {
                    top.linkTo(slider.bottom, margin = extraLarge)
                    linkTo(
                        start = parent.start,
                        end = parent.end,
                        startMargin = pickerHorizontalPadding,
                        endMargin = pickerHorizontalPadding
                    )
                    width = Dimension.fillToConstraints
                    // With the width filling the padded span, the 1:1 ratio makes the picker a
                    // square whose height follows the screen width.
                    height = Dimension.ratio("1:1")
                },
                showBrightnessBar = false,
                onColorChanged = { selectedColor = it },
            )
        }
    }
}

/**
 * Step for picking the scent intensity. The slider reports every change through onIntensityChanged
 * and keeps no state of its own.
 */
@Composable
internal fun SetScentIntensityStep(
    intensity: FragranceIntensity,
    onIntensityChanged: (FragranceIntensity) -> Unit,
    stepNumber: Int,
    modifier: Modifier = Modifier,
) {
    val spacing = AppTheme.spacing
    val extraLarge = spacing.large
    val extraSmall = spacing.medium

    val internalModifier = modifier
        .fillMaxWidth()
        .clearFocusOnTap()
        .padding(vertical = extraLarge)

    ConstraintLayout(modifier = internalModifier) {
        val (stepView, headerView, sliderView) = createRefs()

        StepNumber(
            stepNumber = stepNumber,
            modifier = Modifier
                .padding(horizontal = extraSmall)
                .constrainAs(stepView) {
                    top.linkTo(parent.top)
                    start.linkTo(parent.start)
                },
        )

        // The title's end guideline moves further out as the display density grows
        val pTop = createGuidelineFromStart(
            dimensionResource(R.dimen.schedule_setup_scent_intensity_title_end_guideline) +
                40.dp * (LocalDensity.current.density - 1)
        )

        // The title ends at the guideline: at density 1.0 it sits exactly at the dimen, at 2.0 it
        // is 40.dp further out, and below 1.0 it moves inward, e.g. 10.dp less at 0.75.
        StepTitle(
            title = stringResource(R.string.schedule_setup_set_scent_intensity),
            modifier = Modifier
                .padding(horizontal = extraSmall)
                .constrainAs(headerView) {
                    top.linkTo(stepView.top)
                    bottom.linkTo(stepView.bottom)
                    start.linkTo(stepView.end)
                    end.linkTo(pTop)
                    width = Dimension.fillToConstraints
                },
        )

        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppTheme.spacing.small, bottom = AppTheme.spacing.small)
                .constrainAs(sliderView) {
                    // Only the top is constrained; fillMaxWidth makes the row span the full width,
                    // so no horizontal links are needed.
                    top.linkTo(stepView.bottom)
                },
            horizontalArrangement = Arrangement.spacedBy(AppTheme.spacing.small),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            FragranceIntensitySlider(
                onIntensityChanged,
                IntensitySliderColors(
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.black).copy(alpha = 0.2f),
                    colorResource(R.color.default_slider_track_progress_color),
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.default_slider_thumb_color),
                    colorResource(R.color.default_slider_thumb_color),
                ),
                intensity,
                AppTheme.typography.overline.copy(
                    color = colorResource(R.color.black).copy(alpha = 0.4f),
                    fontSize = fontDimenResource(id = R.dimen.font_size_overline),
                    textAlign = TextAlign.Center,
                ),
                true,
            )
        }
    }
}
