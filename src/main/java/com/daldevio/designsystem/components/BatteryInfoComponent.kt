/*
 * Draws a battery indicator row that fades in only when it is marked visible and a battery level
 * is known. While charging it shows a charging icon followed by a label; otherwise it shows a
 * percentage label followed by an icon picked from the level. The row height is the label text
 * size plus an icon dimension. A remote feature flag, read both here and in the label composable,
 * decides whether a level percentage is shown.
 */
package com.daldevio.designsystem.components

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.designsystem.theme.PuraTheme
import com.daldevio.designsystem.utility.fontDimenResource
import com.daldevio.designsystem.utility.nonScaledSp

import com.daldevio.base.R

@Composable
fun BatteryInfoComponent(
    batteryLevel: Int?,
    isCharging: Boolean?,
    isVisible: Boolean,
    modifier: Modifier = Modifier,
    alpha: Float = 1f
) {
    // The label text size is converted to Dp with the current density so it can be added to the
    // icon's Dp height in the row height.
    val textHeight = with(LocalDensity.current) {
        fontDimenResource(R.dimen.car_diffuser_control_button_label_text_size).nonScaledSp
            .toDp()
    }
    // A known level gives, for example, 42 -> "42%"; a null level gives "-%".
    val batteryLabel = "${batteryLevel ?: "-"}%"
    val batteryImageHeight = PuraTheme.globalDimens.paddingXlarge
    val height = textHeight + batteryImageHeight
    // The icon is recomputed only when the level changes. For example, 76 and 100 map to full, 75
    // maps to high, 25 maps to low, and null, 0, negatives or values above 100 map to zero.
    val batteryIcon = remember(batteryLevel) {
        when (batteryLevel) {
            in 76..100 -> R.drawable.ic_battery_full
            in 51..75 -> R.drawable.ic_battery_high
            in 26..50 -> R.drawable.ic_battery_medium
            in 1..25 -> R.drawable.ic_battery_low
            else -> R.drawable.ic_battery_zero
        }
    }
    // The caller's modifier is applied first, then full width and the computed height.
    // wrapContentSize centres the content inside that box, and the small top padding comes last.
    AnimatedVisibility(
        visible = isVisible && batteryLevel != null,
        modifier = modifier
            .fillMaxWidth()
            .height(height)
            .wrapContentSize()
            .padding(top = PuraTheme.globalDimens.paddingSmall),
        enter = fadeIn(tween(durationMillis = 500, delayMillis = 250)),
        exit = fadeOut()
    ) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            if (isCharging == true) {
                // Charging: icon first, then the label
                val label =
                    if (FeatureFlags.Remote.isCarProBatteryPercentageEnabled) {
                        stringResource(R.string.car_diffuser_charging, batteryLabel)
                    } else {
                        stringResource(R.string.global_charging)
                    }
                // Unlike the level icon below, this charging icon does not receive the alpha
                // parameter.
                Image(
                    painter = painterResource(R.drawable.ic_battery_charging),
                    contentDescription = stringResource(R.string.cd_car_diffuser_battery_image),
                    modifier = Modifier.wrapContentSize(),
                    contentScale = ContentScale.Fit
                )
                BatteryLevelLabel(
                    alpha = alpha,
                    text = label,
                    isCharging = true
                )
            } else {
                // Not charging: label first, then the level icon
                BatteryLevelLabel(
                    alpha = alpha,
                    text = batteryLabel,
                    isCharging = false
                )
                Image(
                    painter = painterResource(batteryIcon),
                    contentDescription = stringResource(R.string.cd_car_diffuser_battery_image),
                    modifier = Modifier
                        .wrapContentSize()
                        .alpha(alpha),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }
}


/**
 * Previews one charging row at 100% and one non-charging row at 75% on a black background, both at
 * 0.7 alpha.
 */
@Composable
@Preview(showBackground = true, backgroundColor = 0xFF000000)
private fun BatteryInfoComponentPreview() {
    PuraTheme {
        Column {
            BatteryInfoComponent(
                batteryLevel = 100,
                isCharging = true,
                isVisible = true,
                alpha = .7f
            )
            BatteryInfoComponent(
                batteryLevel = 75,
                isCharging = false,
                isVisible = true,
                alpha = .7f
            )
        }
    }
}

/**
 * Renders nothing unless the percentage flag is on or the call is for the charging case.
 */
@Composable
private fun BatteryLevelLabel(
    alpha: Float,
    text: String,
    isCharging: Boolean,
) {
    val ff = FeatureFlags.Remote.isCarProBatteryPercentageEnabled
    if (ff || isCharging) {
        val paddingSmall = PuraTheme.globalDimens.paddingSmall
        val paddingXsmall = PuraTheme.globalDimens.paddingXsmall
        Text(
            modifier = Modifier
                .alpha(alpha)
                .padding(end = paddingSmall)
                .then(
                    if (isCharging) Modifier.padding(start = paddingXsmall) else Modifier
                ),
            text = text,
            textAlign = TextAlign.Center,
            style = PuraTheme.typography.bodySmall.copy(
                color = colorResource(R.color.white),
                fontSize = fontDimenResource(R.dimen.car_diffuser_control_button_label_text_size).nonScaledSp
            )
        )
    }
}
