/*
 * Draws a round diffuser control button whose icon is a ring with three vertical bars that show
 * the fragrance intensity, and whose label shows either a generic intensity word or the current
 * level name. Everything comes from FragranceIntensityButtonData: isOn and hasError disable the
 * upper bars, the intensity ordinal decides how many bars are lit, and isLoading swaps the bars
 * for a spinner when hasIntensityControl is set. The second and third bars grow and fade through
 * two boolean transitions. With intensity control, a local showIntensity flag makes the first tap
 * reveal the level and a later tap call onClick, and an effect clears the flag after ten seconds.
 */
package com.daldevio.devicecontrol.immersive.fragrancecarousel

import androidx.compose.animation.animateColor
import androidx.compose.animation.core.animateOffset
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.designsystem.components.DiffuserControlButtonTemplate
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.getNonScaledSp
import com.daldevio.devicecontrol.immersive.model.ImmersiveFragranceIntensity

import kotlinx.coroutines.delay

import com.daldevio.base.R.color as ColorRes2
import com.daldevio.base.R.dimen as DiffuserDimenRes
import com.daldevio.base.R.string as DiffuserStringRes
import com.daldevio.base.R.dimen as DimenRes
import unnamed.FragranceIntensityButtonData
import unnamed.ImmersivePreviewContents
import com.daldevio.base.R.dimen as ProgressBarDimenRes
import com.daldevio.base.R.string as StringIds

@Composable
fun ImmersiveFragranceIntensityButton(
    selectedBayType: DiffuserBayType,
    data: FragranceIntensityButtonData,
    modifier: Modifier = Modifier
) {
    // One white colour serves the ring, the bars and the animated bar targets.
    val mediumLineButtonIconColor = colorResource(id = ColorRes2.white)
    val density = LocalDensity.current
    // Dimensions are turned into pixels here because drawBehind, Offset and Stroke all work in
    // pixels.
    val btnOuterRingStrokeWidth =
        with(density) { dimensionResource(DiffuserDimenRes.diffuser_control_btn_border_width).toPx() }
    val btnIntensityIndicatorStrokeWidth =
        with(density) { dimensionResource(DiffuserDimenRes.diffuser_control_fragrance_intensity_btn_indicator_stroke_width).toPx() }
    val btnIntensityIndicatorHeight =
        with(density) { dimensionResource(DiffuserDimenRes.diffuser_control_fragrance_intensity_btn_indicator_height).toPx() }
    val btnIntensityIndicatorOffset =
        with(density) { dimensionResource(DiffuserDimenRes.diffuser_control_fragrance_intensity_btn_indicator_offset).toPx() }

    // The remember blocks have no keys, so the three bar geometries are computed once, on first
    // composition. The small bar rises from the bottom to half the height; with offset 10 and
    // height 20 it runs from (10,30) to (10,20).
    val (smallLineStart, smallLineEnd) = remember {
        Offset(
            x = btnIntensityIndicatorOffset,
            y = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight
        ) to Offset(
            x = btnIntensityIndicatorOffset,
            y = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight / 2
        )
    }
    // The medium bar sits at mid-width and rises to a quarter of the height; with offset 10 and
    // height 20 it runs from (20,30) to (20,15).
    val (mediumLineStart, mediumLineEnd) = remember {
        Offset(
            x = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight / 2,
            y = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight
        ) to Offset(
            x = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight / 2,
            y = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight / 4
        )
    }
    // The big bar sits at the right edge and spans the full height; with offset 10 and height 20
    // it runs from (30,30) to (30,10).
    val (bigLineStart, bigLineEnd) = remember {
        Offset(
            x = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight,
            y = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight
        ) to Offset(
            x = btnIntensityIndicatorOffset + btnIntensityIndicatorHeight,
            y = btnIntensityIndicatorOffset
        )
    }

    // A device that is off or reporting an error shows no lit medium or big bar, whatever the
    // stored intensity.
    val isDisable = !data.isOn || data.hasError
    val isOff = data.intensity == ImmersiveFragranceIntensity.OFF
    // These checks depend on the declaration order of ImmersiveFragranceIntensity: the medium bar
    // lights at ordinal 2 or higher, and the big bar only at ordinal 3.
    val isMediumLineVisible =
        !isDisable && !isOff && data.intensity.ordinal >= 2
    val isBigLineVisible =
        !isDisable && !isOff && data.intensity.ordinal == 3

    val mediumLineAnimTransition = updateTransition(
        targetState = isMediumLineVisible,
        label = "mediumLineAnimTransition"
    )
    // When shown, the end point moves from the bottom start to the top end over 200 ms. When
    // hidden, it shrinks back to a zero-length line at the start.
    val mediumLineAnimLineEndOffset = mediumLineAnimTransition.animateOffset(
        transitionSpec = {
            tween(200)
        },
        label = "mediumLineEndOffsetAnim"
    ) {
        if (it) mediumLineEnd else mediumLineStart
    }
    // The colour flips in 10 ms. On show it flips at once, so the bar is visible while it grows.
    // On hide it waits 200 ms, so the bar stays white until the shrink ends and only then turns
    // transparent.
    val mediumLineAnimLineColor = mediumLineAnimTransition.animateColor(
        transitionSpec = {
            val delayTime = if (targetState) 0 else 200
            tween(10, delayTime)
        },
        label = "mediumLineColorAnim"
    ) {
        if (it) mediumLineButtonIconColor else Color.Transparent
    }
    // This transition mirrors the medium bar's grow and fade timing for the big bar.
    val bigLineAnimTransition = updateTransition(
        targetState = isBigLineVisible,
        label = "bigLineAnimTransition"
    )
    val bigLineAnimLineEndOffset = bigLineAnimTransition.animateOffset(
        transitionSpec = {
            tween(200)
        },
        label = "bigLineAnim"
    ) {
        if (it) bigLineEnd else bigLineStart
    }
    val bigLineAnimLineColor = bigLineAnimTransition.animateColor(
        transitionSpec = {
            val delayTime = if (targetState) 0 else 200
            tween(10, delayTime)
        },
        label = "bigLineColorAnim"
    ) {
        if (it) mediumLineButtonIconColor else Color.Transparent
    }

    val buttonContentDescription =
        stringResource(id = DiffuserStringRes.cd_diffuser_control_button_fragrance_intensity)
    val intensityString = stringResource(id = StringIds.intensity)
    val intensityLevelString = stringResource(id = data.intensity.stringResId)
    // The reveal flag lives only in this composition. Taps set it and the timed effect below
    // clears it.
    var showIntensity by remember {
        mutableStateOf(false)
    }

    // The level name appears only when the device is on and either there is no intensity control
    // or a tap has revealed it; otherwise the generic label shows.
    val buttonText =
        if (data.isOn && (!data.hasIntensityControl || showIntensity)) {
            intensityLevelString
        } else {
            intensityString
        }

    // Hide the intensity level again after 10 seconds unless a change is still loading
    LaunchedEffect(key1 = showIntensity, data.isLoading) {
        // Because the effect is keyed on isLoading too, any change in loading restarts the full 10
        // s wait. If loading is still true when the wait ends, the flag stays set until isLoading
        // changes and the effect runs again.
        if (showIntensity) {
            delay(10000)
            if (!data.isLoading) {
                showIntensity = false
            }
        }
    }

    // With intensity control the first tap reveals the level, the next one triggers the action
    val onIntensityClick = {
        if (showIntensity) {
            data.onClick()
        } else {
            showIntensity = true
        }
    }
    // Without intensity control, every tap goes straight to onClick and the label depends only on
    // isOn.
    val onButtonClick = {
        data.onClick()
    }

    DiffuserControlButtonTemplate(
        isSelected = data.isSelected,
        text = buttonText,
        modifier = modifier
            .clickable(onClick = if (data.hasIntensityControl) onIntensityClick else onButtonClick)
            .semantics(mergeDescendants = true) {
                // Descendant semantics are merged, so the whole button is announced as one node
                // with this fixed description instead of the level text.
                contentDescription = buttonContentDescription
            },
        selectedBayType = selectedBayType,
        buttonTextStyle = PuraTheme.typography.body.copy(
            color = colorResource(id = ColorRes2.white),
            fontSize = getNonScaledSp(sp = PuraTheme.globalDimens.fontSizeBody)
        )
    ) {
        Box(
            modifier = Modifier
                .size(size = dimensionResource(DimenRes.diffuser_control_btn_size))
                .drawBehind {
                    // The stroke is centred on the radius, so subtracting the stroke width from
                    // half the larger side keeps the ring inside the box.
                    drawCircle(
                        color = mediumLineButtonIconColor,
                        radius = size.maxDimension / 2 - btnOuterRingStrokeWidth,
                        style = Stroke(width = btnOuterRingStrokeWidth)
                    )
                    // This is the exact negation of the spinner condition below, so either the
                    // bars or the spinner are drawn, never both.
                    if (!data.isLoading || !data.hasIntensityControl) {
                        // The small bar is dimmed to 40% alpha only when the intensity is OFF;
                        // when the device is off or has an error but has a level, it stays fully
                        // white.
                        drawLine(
                            color = if (isOff) mediumLineButtonIconColor.copy(alpha = 0.4f) else mediumLineButtonIconColor,
                            start = smallLineStart,
                            end = smallLineEnd,
                            strokeWidth = btnIntensityIndicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                        // Each upper bar draws a dim full-length track first and then the animated
                        // white segment on top of it. That order lets the growing segment cover
                        // the track instead of being hidden beneath it.
                        drawLine(
                            color = mediumLineButtonIconColor.copy(alpha = 0.4f),
                            start = mediumLineStart,
                            end = mediumLineEnd,
                            strokeWidth = btnIntensityIndicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                        drawLine(
                            color = mediumLineAnimLineColor.value,
                            start = mediumLineStart,
                            end = mediumLineAnimLineEndOffset.value,
                            strokeWidth = btnIntensityIndicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                        drawLine(
                            color = mediumLineButtonIconColor.copy(alpha = 0.4f),
                            start = bigLineStart,
                            end = bigLineEnd,
                            strokeWidth = btnIntensityIndicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                        drawLine(
                            color = bigLineAnimLineColor.value,
                            start = bigLineStart,
                            end = bigLineAnimLineEndOffset.value,
                            strokeWidth = btnIntensityIndicatorStrokeWidth,
                            cap = StrokeCap.Round
                        )
                    }
                },
            contentAlignment = Alignment.Center
        ) {
            // The spinner replaces the bars only while a change is loading on a button that has
            // intensity control.
            if (data.isLoading && data.hasIntensityControl) {
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(dimensionResource(ProgressBarDimenRes.progress_bar_size_xxsmall)),
                    color = Color.White,
                    strokeWidth = dimensionResource(ProgressBarDimenRes.progress_bar_thickness_medium),
                )
            }
        }
    }
}

/**
 * The preview renders the theme around shared preview content, not around this button directly.
 */
@Composable
@Preview(backgroundColor = 0, showBackground = true)
private fun ImmersiveIntensityButtonPreview() {
    PuraTheme(
        content = ImmersivePreviewContents.instance.content
    )
}
