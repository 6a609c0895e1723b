/*
 * Draws a custom toggle switch in Jetpack Compose: a pill-shaped track painted on a Canvas, with a
 * circular thumb on top that slides sideways. PuraSwitch animates a 0-to-1 progress from the
 * checked flag and reads the track and thumb colors from SwitchColors for the current enabled and
 * checked state. It stacks SwitchTrack and SwitchThumb in one Box. PuraSwitchNew changes only the
 * default sizes and the checked track color, then hands everything to PuraSwitch. The switch keeps
 * no checked state of its own: callers hold it and must flip it in onCheckedChange, as both
 * previews do with remembered state.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.SwitchColors
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

/**
 * The default trackWidth fits two thumbs plus an inset on each side. For example, a 20dp thumb
 * with a 2dp offset gives 20*2 + 2*2 = 44dp. The thumb is clamped up to
 * PuraSwitchDefaults.minThumbSize here and again when it is drawn, so a smaller thumbSize never
 * draws below that minimum.
 */
@Composable
fun PuraSwitch(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: SwitchColors = PuraSwitchDefaults.colors(),
    thumbSize: Dp = PuraSwitchDefaults.defaultThumbSize,
    thumbOffset: Dp = PuraSwitchDefaults.thumbOffset,
    thumbElevation: Dp = PuraSwitchDefaults.defaultThumbElevation,
    trackHeight: Dp = PuraSwitchDefaults.defaultTrackHeight,
    trackWidth: Dp = maxOf(thumbSize, PuraSwitchDefaults.minThumbSize) * 2 + thumbOffset * 2,
) {
    // The target is 1 when checked and 0 when unchecked, and the thumb position is computed from
    // this value, so a toggle glides instead of jumping.
    val transitionProgress by animateFloatAsState(
        targetValue = if (checked) 1f else 0f,
        label = "animatedProgress"
    )

    // Both colors come back as State and are read by delegation, so a change in enabled or checked
    // recomposes with the new color.
    val trackColor by colors.trackColor(enabled = enabled, checked = checked)
    val thumbColor by colors.thumbColor(enabled = enabled, checked = checked)
    // With a null callback no toggleable modifier is attached. The switch then ignores taps and
    // exposes no Switch role to accessibility. indication = null means no press ripple is drawn
    // even when it is toggleable.
    val toggleModifier = if (onCheckedChange != null) {
        Modifier.toggleable(
            value = checked,
            interactionSource = interactionSource,
            indication = null,
            enabled = enabled,
            role = Role.Switch,
            onValueChange = onCheckedChange
        )
    } else {
        Modifier
    }
    // The height is the larger of the given thumbSize and trackHeight. requiredSize forces this
    // size even when the parent's constraints differ.
    Box(
        modifier
            .requiredSize(trackWidth, maxOf(thumbSize, trackHeight))
            .then(toggleModifier),
        contentAlignment = Alignment.TopStart,
    ) {
        // The track is drawn first and placed at the top start. The thumb follows, so it paints
        // over the track and is centered vertically through its align modifier.
        SwitchTrack(height = trackHeight, width = trackWidth, color = trackColor)
        SwitchThumb(
            progress = transitionProgress,
            thumbSize = maxOf(thumbSize, PuraSwitchDefaults.minThumbSize),
            elevation = thumbElevation,
            color = thumbColor,
            trackWidth = trackWidth,
            thumbOffset = thumbOffset,
            enabled = enabled,
            modifier = Modifier.align(Alignment.CenterStart)
        )
    }
}

/**
 * Same switch with different defaults. Unlike PuraSwitch, trackWidth defaults to a fixed value
 * that is not derived from the thumb, so a larger thumbSize does not widen the track.
 */
@Composable
fun PuraSwitchNew(
    checked: Boolean,
    onCheckedChange: ((Boolean) -> Unit)?,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    interactionSource: MutableInteractionSource = remember { MutableInteractionSource() },
    colors: SwitchColors = PuraSwitchDefaults.colors(
        checkedTrackColor = colorResource(R.color.system_success),
    ),
    thumbSize: Dp = PuraSwitchDefaults.defaultThumbSizeNew,
    thumbOffset: Dp = PuraSwitchDefaults.defaultThumbOffsetNew,
    thumbElevation: Dp = PuraSwitchDefaults.defaultThumbElevationNew,
    trackHeight: Dp = PuraSwitchDefaults.defaultTrackHeightNew,
    trackWidth: Dp = PuraSwitchDefaults.defaultTrackWidthNew,
) {
    PuraSwitch(
        checked = checked,
        onCheckedChange = onCheckedChange,
        modifier = modifier,
        enabled = enabled,
        interactionSource = interactionSource,
        colors = colors,
        thumbSize = thumbSize,
        thumbOffset = thumbOffset,
        thumbElevation = thumbElevation,
        trackHeight = trackHeight,
        trackWidth = trackWidth,
    )
}

@Composable
fun SwitchTrack(
    width: Dp,
    height: Dp,
    color: Color
) {
    // The corner radius is half the height, so both ends are full semicircles whenever the width
    // is at least the height.
    Canvas(modifier = Modifier.size(width, height)) {
        val heightPx = height.toPx()
        val size = Size(
            width = width.toPx(),
            height = heightPx
        )
        drawRoundRect(
            color = color,
            cornerRadius = CornerRadius(heightPx / 2),
            size = size,
            topLeft = Offset.Zero
        )
    }
}

@Composable
private fun SwitchThumb(
    progress: Float,
    thumbSize: Dp,
    elevation: Dp,
    color: Color,
    trackWidth: Dp,
    thumbOffset: Dp,
    enabled: Boolean,
    modifier: Modifier = Modifier,
) {
    // Shadow comes before background so both use the circle shape. The elevation drops to zero
    // when the switch is disabled. The caller's modifier, here the vertical alignment, is appended
    // last.
    Box(
        modifier = Modifier
            .offset {
                // Slides the thumb between the start and end insets as progress goes from 0 to 1
                val startValue = thumbOffset
                // At progress 0 the thumb sits at thumbOffset, and at progress 1 it sits at
                // trackWidth - thumbSize - thumbOffset, leaving equal insets. With a 44dp track, a
                // 20dp thumb and a 2dp offset: 2 + (24 - 4) * 1 = 22dp, so the right edge is at
                // 42dp. At 0.5 the position is 12dp.
                val targetValue = startValue + ((trackWidth - thumbSize) - startValue * 2) * progress
                // The position is rounded to whole pixels, and the vertical offset stays 0 because
                // alignment handles vertical placement.
                IntOffset(targetValue.roundToPx(), 0)
            }
            .shadow(if (enabled) elevation else 0.dp, CircleShape)
            .background(color, CircleShape)
            .requiredSize(thumbSize)
            .then(modifier)
    )
}

/**
 * The disabled rows share state with the enabled rows above them, so toggling an enabled switch
 * also moves its disabled copy. Each callback ignores its Boolean argument and inverts the stored
 * value instead.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
fun PuraSwitchNewPreview() {
    var firstChecked by remember { mutableStateOf(true) }
    var secondChecked by remember { mutableStateOf(false) }
    PuraTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            PuraSwitchNew(
                checked = firstChecked,
                onCheckedChange = { firstChecked = !firstChecked },
            )
            PuraSwitchNew(
                checked = secondChecked,
                onCheckedChange = { secondChecked = !secondChecked },
            )
            PuraSwitchNew(checked = firstChecked, onCheckedChange = { firstChecked = !firstChecked }, enabled = false)
            PuraSwitchNew(checked = secondChecked, onCheckedChange = { secondChecked = !secondChecked }, enabled = false)
        }
    }
}

/**
 * Mirrors the preview above but uses PuraSwitch's own defaults, so the two size sets can be
 * compared side by side.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFFFFFF)
fun PuraSwitchPreview() {
    var firstChecked by remember { mutableStateOf(true) }
    var secondChecked by remember { mutableStateOf(false) }
    PuraTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            PuraSwitch(
                checked = firstChecked,
                onCheckedChange = { firstChecked = !firstChecked },
            )
            PuraSwitch(
                checked = secondChecked,
                onCheckedChange = { secondChecked = !secondChecked },
            )
            PuraSwitch(checked = firstChecked, onCheckedChange = { firstChecked = !firstChecked }, enabled = false)
            PuraSwitch(checked = secondChecked, onCheckedChange = { secondChecked = !secondChecked }, enabled = false)
        }
    }
}
