/*
 * Shows a floating card for picking a diffuser light's colour and brightness, which the user can
 * drag anywhere over the screen. The outer composable keeps two float states for the card's
 * horizontal and vertical offset. It applies them through an offset modifier and grows them from
 * two single-axis drag handlers using the extension helpers at the end. The inner controls keep a
 * local HSV colour and report it after a 300 ms pause, while brightness changes and Select clicks
 * go straight to the caller. The caller owns the settings, and this code only hands back modified
 * copies.
 */
package com.daldevio.scheduling.intuitiveschedulesversion2.setup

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
import androidx.compose.runtime.MutableFloatState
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
import androidx.compose.ui.graphics.Paint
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

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.debounce

import kotlin.math.roundToInt

import com.daldevio.scheduling.R.color as ColorRes2
import com.daldevio.scheduling.R.color as ColorResIds
import unnamed.SelectButtonComposableSingletons
import com.daldevio.scheduling.R.string as StringIds
import unnamed.hsvColorToArgb

@Composable
fun ScheduleSetupDraggableFloatingLightControlsContainer(
    currentLightSettings: DiffuserLightSettings,
    onLightSettingsChanged: (DiffuserLightSettings) -> Unit,
    onSelectClick: () -> Unit
) {
    // Both offsets start at zero, so the card first sits at its padded position, and they outlive
    // recompositions because of remember.
    val offsetX = remember { mutableFloatStateOf(0f) }
    val offsetY = remember { mutableFloatStateOf(0f) }
    val cornerRadius = PuraTheme.globalDimens.cornerRadiusLarge
    val shadowBaseColor =
        colorResource(id = ColorRes2.schedules_creation_v2_floating_components_container_shadow_color)

    BoxWithConstraints {
        // The padding is 16% of the available width on each side, e.g. a 400 dp width leaves 64 dp
        // per side and 272 dp for the card.
        val horizontalPadding = maxWidth * 0.16f
        // The two draggable modifiers each track one axis, so a diagonal drag moves X and Y
        // together through separate states. No bounds are applied to either offset.
        Box(
            modifier = Modifier
                .padding(horizontal = horizontalPadding)
                .offset {
                    // The lambda form of offset reads the states during placement, so dragging
                    // re-places the card without recomposing it. Pixels are rounded, e.g. 12.6
                    // becomes 13.
                    IntOffset(
                        x = offsetX.getOffsetX().roundToInt(),
                        y = offsetY.getOffsetY().roundToInt()
                    )
                }
                .drawBehind {
                    // Set up the paint with shadow properties
                    val shadowColor = shadowBaseColor.copy(alpha = 0.24f)
                    // This fill is drawn before the later background modifier, so the surface
                    // covers the rectangle and only the blurred shadow outside its edges stays
                    // visible.
                    val paint = Paint().apply {
                        color = shadowColor
                    }

                    // Configure the shadow on the native paint
                    val frameworkPaint = paint.asFrameworkPaint()
                    frameworkPaint.isAntiAlias = true
                    // The values are in pixels: a 40 px blur shifted 6 px down, using the same 24%
                    // alpha colour as the fill.
                    frameworkPaint.setShadowLayer(
                        40f,           // blur radius
                        0f,            // horizontal offset
                        6f,           // vertical offset
                        shadowColor.toArgb()
                    )

                    // Draw a rounded rectangle with the shadow
                    drawContext.canvas.drawRoundRect(
                        left = 0f,
                        top = 0f,
                        right = size.width,
                        bottom = size.height,
                        radiusX = cornerRadius.toPx(),
                        radiusY = cornerRadius.toPx(),
                        paint = paint
                    )
                }
                .background(
                    color = colorResource(id = ColorResIds.surface),
                    shape = RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusLarge)
                )
                .draggable(
                    state = rememberDraggableState { delta ->
                        offsetX.dragOffsetX(delta)
                    },
                    orientation = Orientation.Horizontal
                )
                .draggable(
                    state = rememberDraggableState { delta ->
                        offsetY.dragOffsetY(delta)
                    },
                    orientation = Orientation.Vertical
                ),
            contentAlignment = Alignment.TopStart
        ) {
            ScheduleSetupLightControls(
                currentLightSettings = currentLightSettings,
                onLightSettingsChanged = onLightSettingsChanged,
                onSelectClick = onSelectClick
            )
        }
    }
}

@Composable
private fun ScheduleSetupLightControls(
    currentLightSettings: DiffuserLightSettings,
    onLightSettingsChanged: (DiffuserLightSettings) -> Unit,
    onSelectClick: () -> Unit
) {
    val color = currentLightSettings.color
    val brightness = currentLightSettings.brightness
    // The debounced collector keeps running while the colour is unchanged, so it reads this state
    // to copy the newest settings. A brightness change made during the pause is therefore kept
    // rather than overwritten by a stale copy.
    val latestLightSettings by rememberUpdatedState(currentLightSettings)

    // Keyed on the incoming colour, so a new colour from the caller rebuilds the picker state from
    // that ARGB value.
    var hsvColor by remember(color) {
        mutableStateOf(HsvColor.from(androidx.compose.ui.graphics.Color(color)))
    }

    // Debounce the updates
    LaunchedEffect(color) {
        // The effect restarts whenever the caller's colour changes. Each picker change is emitted,
        // and debounce passes on only the value that has held for 300 ms, so a fast swipe sends a
        // single update.
        snapshotFlow { hsvColor }
            .debounce(300)
            .collectLatest { newColor ->
                val colorInt = hsvColorToArgb(newColor)
                // Skips values that convert back to the colour already held, such as the initial
                // emission. Sending an unchanged colour would only restart this effect.
                if (colorInt != color) {
                    onLightSettingsChanged(
                        latestLightSettings.copy(color = colorInt)
                    )
                }
            }
    }
    Column(
        modifier = Modifier
            .padding(vertical = PuraTheme.globalDimens.paddingNormal)
            .wrapContentSize(),
        horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Center
    ) {
        // Harmony is off and the picker's brightness bar is hidden because brightness comes from
        // the slider below. aspectRatio keeps the wheel square.
        HarmonyColorPicker(
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.padding32)
                .aspectRatio(1f),
            harmonyMode = ColorHarmonyMode.NONE,
            color = hsvColor,
            showBrightnessBar = false,
            onColorChanged = { newColor: HsvColor ->
                hsvColor = newColor
            },
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingLarge))

        val lightIntensitySliderContentDescription =
            stringResource(id = StringIds.cd_light_intensity_slider)

        // Brightness changes are not debounced; each one is sent at once as a copy of the current
        // settings.
        LightBrightnessSlider(
            rawBrightness = brightness,
            onBrightnessChanged = { newBrightness ->
                onLightSettingsChanged(
                    currentLightSettings.copy(brightness = newBrightness)
                )
            },
            modifier = Modifier
                .padding(horizontal = PuraTheme.globalDimens.paddingLarge)
                .semantics {
                    // The description is resolved outside the semantics block because
                    // stringResource must be called from composable scope.
                    contentDescription = lightIntensitySliderContentDescription
                }
        )
        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingXxlarge))

        // The click only forwards to the caller; this code changes no state on Select.
        OutlinedButton(
            onClick = { onSelectClick() },
            content = SelectButtonComposableSingletons.INSTANCE.selectButtonContent()
        )

        Spacer(modifier = Modifier.height(PuraTheme.globalDimens.paddingSmall))
    }
}

/**
 * The X and Y accessors both read the same floatValue, so which axis changes depends only on which
 * state the caller passes.
 */
private fun MutableFloatState.getOffsetX(): Float = this.floatValue
private fun MutableFloatState.setOffsetX(offset: Float) {
    this.floatValue = offset
}

private fun MutableFloatState.getOffsetY(): Float = this.floatValue
private fun MutableFloatState.setOffsetY(offset: Float) {
    this.floatValue = offset
}

/**
 * Adds the drag delta to the stored offset, e.g. 10 then −4 leaves 6. Repeated calls accumulate
 * with no limit.
 */
fun MutableFloatState.dragOffsetX(delta: Float) {
    setOffsetX(getOffsetX() + delta)
}
/**
 * Works like dragOffsetX, for the vertical state.
 */
fun MutableFloatState.dragOffsetY(delta: Float) {
    setOffsetY(getOffsetY() + delta)
}
