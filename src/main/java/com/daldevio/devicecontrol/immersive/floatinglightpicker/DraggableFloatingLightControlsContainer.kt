/*
 * Shows a floating panel the user can drag around the screen, holding a color wheel, a brightness
 * slider and a select button for a diffuser light. The outer composable keeps the drag offset in
 * two float states, draws a soft shadow under a rounded surface, and hosts the inner controls. The
 * inner composable turns the incoming color into HSV state, lets the wheel update that state on
 * each change, and reports a new color to onLightSettingsChanged only after the wheel has been
 * still for 300 ms. Brightness changes are reported immediately, and select taps go straight to
 * onSelectClick.
 */
package com.daldevio.devicecontrol.immersive.floatinglightpicker

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Paint
import androidx.compose.ui.graphics.drawscope.drawIntoCanvas
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import com.godaddy.android.colorpicker.HsvColor
import com.godaddy.android.colorpicker.harmony.ColorHarmonyMode
import com.godaddy.android.colorpicker.harmony.HarmonyColorPicker
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.designsystem.components.OutlinedButton
import com.daldevio.designsystem.components.slider.LightBrightnessSlider
import com.daldevio.designsystem.theme.PuraTheme
import kotlin.math.roundToInt
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce
import com.daldevio.base.R
import com.daldevio.designsystem.components.ButtonText

@Composable
fun DraggableFloatingLightControlsContainer(
    currentLightSettings: DiffuserLightSettings,
    onLightSettingsChanged: (DiffuserLightSettings) -> Unit,
    onSelectClick: () -> Unit,
) {
    // Drag offsets in pixels, remembered across recompositions; both start at zero, so the panel
    // first sits where layout places it.
    val offsetX = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(0f) }
    val cornerRadius = PuraTheme.globalDimens.cornerRadiusLarge
    val shadowColor = colorResource(R.color.color_picker_floating_component_container_shadow_color)

    BoxWithConstraints {
        // The panel is inset by 16% of the available width on each side; for example, a 400 dp
        // width gives 64 dp per side and leaves 272 dp for the panel.
        val edgePadding = maxWidth * 0.16f
        Box(
            modifier = Modifier
                .padding(horizontal = edgePadding)
                .offset {
                    // The offsets are read inside the offset lambda, during layout, so dragging
                    // moves the panel without recomposing it; fractional pixels are rounded, so
                    // 12.6 becomes 13.
                    IntOffset(
                        x = offsetX.floatValue.roundToInt(),
                        y = offsetY.floatValue.roundToInt()
                    )
                }
                .drawBehind {
                    // The shadow is drawn before the background modifier runs, so the opaque
                    // surface paints over this translucent rectangle and only the blurred shadow
                    // around it stays visible.
                    drawIntoCanvas {
                        val transparentColor = shadowColor.copy(alpha = 0.24f)
                        val paint = Paint().apply {
                            color = transparentColor
                        }
                        val frameworkPaint = paint.asFrameworkPaint()
                        frameworkPaint.apply {
                            isAntiAlias = true
                            // The framework shadow layer blurs over a 40 px radius, shifts the
                            // shadow 6 px down with no horizontal shift, and uses the same 24%
                            // alpha color as the rectangle.
                            setShadowLayer(
                                40f,
                                0f,
                                6f,
                                transparentColor.toArgb()
                            )
                        }
                        it.drawRoundRect(
                            0f,
                            0f,
                            size.width,
                            size.height,
                            cornerRadius.toPx(),
                            cornerRadius.toPx(),
                            paint
                        )
                    }
                }
                .background(
                    color = colorResource(R.color.surface),
                    shape = RoundedCornerShape(
                        PuraTheme.globalDimens.cornerRadiusLarge
                    )
                )
                .draggable(
                    state = rememberDraggableState {
                        // Each draggable handles one axis and adds its delta to that axis's offset
                        // only.
                        offsetX.floatValue += it
                    },
                    orientation = Orientation.Horizontal
                )
                .draggable(
                    state = rememberDraggableState {
                        offsetY.floatValue += it
                    },
                    orientation = Orientation.Vertical
                )
        ) {
            ScheduleSetupLightControls(
                currentLightSettings = currentLightSettings,
                onLightSettingsChanged = onLightSettingsChanged,
                onSelectClick = onSelectClick
            )
        }
    }
}

@OptIn(FlowPreview::class)
@Composable
private fun ScheduleSetupLightControls(
    currentLightSettings: DiffuserLightSettings,
    onLightSettingsChanged: (DiffuserLightSettings) -> Unit,
    onSelectClick: () -> Unit,
) {
    val lightColor = currentLightSettings.color
    val brightness = currentLightSettings.brightness
    // The debounced collector below starts once per color, so it reads the latest settings through
    // this state; this keeps a brightness change made in the meantime from being overwritten by
    // stale captured settings.
    val latestLightSettings by rememberUpdatedState(currentLightSettings)
    // Keyed on the incoming color, so a new color from the caller resets the wheel's HSV state,
    // while local wheel changes survive other recompositions.
    var hsvColor by remember(lightColor) { mutableStateOf(HsvColor.from(Color(lightColor))) }
    // Report the picked color only after the picker has been idle for a moment
    LaunchedEffect(lightColor) {
        // Every hsvColor change is emitted, debounce keeps only a value followed by 300 ms of
        // quiet, and the effect restarts whenever the caller's color changes.
        snapshotFlow { hsvColor }
            .debounce(300)
            .collectLatest { debouncedColor ->
                val newColor = debouncedColor.toColor().toArgb()
                // No report is sent when the debounced color converts back to the same ARGB value
                // the caller already holds, such as the first emission of an unchanged wheel.
                if (newColor != lightColor) {
                    onLightSettingsChanged(latestLightSettings.copy(color = newColor))
                }
            }
    }

    Column(
        modifier = Modifier
            .padding(vertical = PuraTheme.globalDimens.paddingNormal)
            .wrapContentSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The wheel writes each change into hsvColor, which feeds the debounced report above; its
        // own brightness bar is hidden because brightness has a separate slider.
        HarmonyColorPicker(
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.padding32)
                .aspectRatio(1f),
            harmonyMode = ColorHarmonyMode.NONE,
            color = hsvColor,
            showBrightnessBar = false,
            onColorChanged = { hsvColor = it }
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingLarge))
        val intensityDescription = stringResource(id = R.string.cd_light_intensity_slider)
        // The slider is seeded from the current settings, and each change is reported at once,
        // without the debounce, by copying the settings captured in this composition with the new
        // brightness.
        LightBrightnessSlider(
            initialBrightness = brightness,
            onBrightnessChanged = { onLightSettingsChanged(currentLightSettings.copy(brightness = it)) },
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                .semantics {
                    // Gives accessibility services a spoken description for the slider.
                    contentDescription = intensityDescription
                }
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingXxlarge))
        // A tap only calls onSelectClick; any color still inside the 300 ms debounce window has
        // not been reported yet.
        OutlinedButton(
            onClick = { onSelectClick() },
            content = { ButtonText(stringResource(id = R.string.select)) }
        )
        Spacer(Modifier.height(PuraTheme.globalDimens.paddingSmall))
    }
}
