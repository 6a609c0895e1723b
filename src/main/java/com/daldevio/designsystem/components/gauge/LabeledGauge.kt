/*
 * Draws a horizontal percentage gauge: a grey track holds a colored fill whose width animates to
 * the given percentage, plus a label showing the value. The fill color and the label color are
 * both chosen from three percentage bands. A LaunchedEffect keyed on percentage sets the progress
 * and alpha targets, and animateIntAsState and animateFloatAsState ease toward them. Two copies of
 * the label share overflow state: the one inside the fill draws only when it fits, and the one
 * after the fill draws only when the first overflows.
 */
package com.daldevio.designsystem.components.gauge

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.animateIntAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp

import com.daldevio.designsystem.theme.PuraTheme

import com.daldevio.base.R

@Composable
fun LabeledGauge(
    percentage: Int,
    modifier: Modifier = Modifier
) {
    val errorTextColor = colorResource(R.color.system_error_dark)
    val successTextColor = colorResource(R.color.system_success_dark)
    val warningTextColor = colorResource(R.color.system_call_out)

    val secondaryTextColor = colorResource(R.color.grey_pebble)

    val primaryDarkTextColor = colorResource(R.color.primary_black)
    val primaryLightTextColor = colorResource(R.color.white)

    // Ranges are checked in order, so 10 falls in the first band: 0–10 is error, 11–20 is warning,
    // and anything else, including negatives, is success.
    val textColor = when (percentage) {
        in 0..10 -> errorTextColor
        in 10..20 -> warningTextColor
        else -> successTextColor
    }

    // The label color uses the same three bands as the fill color.
    val contentOnTextColor = when (percentage) {
        in 0..10 -> errorTextColor
        in 10..20 -> primaryDarkTextColor
        else -> primaryLightTextColor
    }

    val radius = dimensionResource(id = R.dimen.labeled_gauge_radius)
    val gaugeHeight = dimensionResource(id = R.dimen.labeled_gauge_height)

    // Both flags are set from the inner label's layout result and read only while drawing, so a
    // change triggers a redraw rather than a recomposition.
    val isTextFitting = remember { mutableStateOf(false) }
    val isTextOverflowing = remember { mutableStateOf(false) }

    // Starts at 0 and the effect sets it to 1, so the labels fade in on first show and stay opaque
    // on later percentage changes.
    var alpha by remember {
        mutableFloatStateOf(0F)
    }

    // Below 50 the fade waits 301 ms and then runs 700 ms; otherwise it waits 601 ms and runs 1400
    // ms.
    val animateAlpha: Float by animateFloatAsState(
        targetValue = alpha,
        animationSpec = tween(
            durationMillis = if (percentage < 50) 700 else 1400,
            delayMillis = if (percentage < 50) 301 else 601
        ),
        label = "Labeled Gauge Alpha Animation"
    )

    var progress by remember {
        mutableIntStateOf(0)
    }

    LaunchedEffect(key1 = percentage) {
        // Values up to 3 are raised to 3 so that a tiny fill stays visible; for example, 0 draws a
        // 3% bar while the label still reads 0%.
        progress = if (percentage <= 3) 3 else percentage
        alpha = 1F
    }

    // Runs linearly from the current value to the new target, taking 500 ms below 50 and 900 ms
    // otherwise; the first run starts from 0.
    val animateToValue: Int by animateIntAsState(
        targetValue = progress,
        animationSpec = tween(
            durationMillis = if (percentage < 50) 500 else 900, easing = LinearEasing
        ), label = "Labeled Gauge Progress Animation"
    )

    Row(
        modifier = modifier
            .fillMaxWidth()
            .height(gaugeHeight)
            .clip(RoundedCornerShape(radius))
            .background(secondaryTextColor),
        horizontalArrangement = Arrangement.spacedBy(dimensionResource(id = R.dimen.padding_12)),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The fill width is the animated value divided by 100 of the row width, so 45 gives 0.45;
        // the horizontal padding further narrows the space left for the inner label.
        Box(
            modifier = Modifier
                .fillMaxWidth(animateToValue.toFloat() / 100)
                .height(gaugeHeight)
                .clip(RoundedCornerShape(radius))
                .background(textColor)
                .padding(
                    horizontal = dimensionResource(id = R.dimen.padding_12),
                    vertical = 0.dp
                ),
            contentAlignment = Alignment.CenterStart
        ) {
            Text(
                modifier = Modifier
                    .alpha(animateAlpha)
                    .drawWithContent {
                        // The label is hidden while it overflows the fill's width, as happens
                        // while the fill is still narrow during its animation.
                        if (isTextFitting.value) {
                            drawContent()
                        }
                    },
                color = contentOnTextColor,
                text = "%d%%".format(percentage),
                onTextLayout = {
                    isTextFitting.value = !it.didOverflowWidth
                    isTextOverflowing.value = it.didOverflowWidth
                },
                style = PuraTheme.typography.bodySmallSemiBold
            )
        }

        // This Text will be only visible in the case of overflowing from the above one
        Text(
            modifier = Modifier
                .padding(horizontal = 0.dp, vertical = 0.dp)
                .alpha(animateAlpha)
                .drawWithContent {
                    // Drawn only when the inner label overflowed, using the space after the fill
                    // inside the row.
                    if (isTextOverflowing.value) {
                        drawContent()
                    }
                },
            color = contentOnTextColor,
            text = "%d%%".format(percentage),
            style = PuraTheme.typography.bodySmallSemiBold
        )
    }
}
