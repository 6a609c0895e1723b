package com.daldevio.cardiffusercontrol.diffusersettings

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.util.fastRoundToInt
import androidx.constraintlayout.compose.ChainStyle
import androidx.constraintlayout.compose.ConstraintLayout
import com.daldevio.base.utility.DiffuserModel
import com.daldevio.bleapi.base.entities.OTAStatus
import com.daldevio.cardiffusercontrol.R
import com.daldevio.designsystem.theme.PuraTheme
import kotlin.math.min
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

@Composable
fun OtaInProgressContent(
    otaUpdateProgress: Float,
    localCarControlFlowDiffuserType: DiffuserModel,
    otaStatus: OTAStatus?,
    otaStartTimestamp: Long?,
) {
    val combinedModifier = Modifier.fillMaxSize()

    ConstraintLayout(modifier = combinedModifier) {
        // Title, description, progress bar and remaining time stacked in one packed column
        val (title, description, progressBar, remainingTime) = createRefs()

        // Side guidelines at 15% from start and end
        val guidelineStart = createGuidelineFromStart(0.15f)
        val guidelineEnd = createGuidelineFromEnd(0.15f)

        val chain = createVerticalChain(
            title,
            description,
            progressBar,
            remainingTime,
            chainStyle = ChainStyle.Packed
        )
        // Linking the chain to both parent edges centres the packed column vertically.
        constrain(chain) {
            top.linkTo(parent.top)
            bottom.linkTo(parent.bottom)
        }

        // Title at center
        Text(
            text = stringResource(R.string.car_diffuser_firmware_update_title),
            style = PuraTheme.typography.headerSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .constrainAs(title) {
                    // The title spans the parent rather than the guidelines, so it may be wider
                    // than the rows below.
                    start.linkTo(parent.start)
                    end.linkTo(parent.end)
                }
                .padding(bottom = dimensionResource(R.dimen.padding_normal))
        )

        // Subtitle below title
        Text(
            text = stringResource(R.string.car_diffuser_firmware_update_description),
            style = PuraTheme.typography.body,
            textAlign = TextAlign.Center,
            modifier = Modifier
                .constrainAs(description) {
                    end.linkTo(guidelineEnd)
                    start.linkTo(guidelineStart)
                }
                .padding(bottom = dimensionResource(R.dimen.padding_56))
        )

        // Progress bar between the side guidelines
        LinearProgressIndicator(
            progress = { otaUpdateProgress },
            modifier = Modifier
                .constrainAs(progressBar) {
                    end.linkTo(guidelineEnd)
                    start.linkTo(guidelineStart)
                }
                .clip(RoundedCornerShape(PuraTheme.globalDimens.cornerRadiusNormal)),
            color = colorResource(R.color.pura_black_filled),
            trackColor = colorResource(R.color.car_fw_update_progress_banner_track_color),
            strokeCap = StrokeCap.Butt,
            gapSize = PuraTheme.globalDimens.paddingNone,
            drawStopIndicator = {}
        )

        // Remaining time below the progress bar
        Box(
            modifier = Modifier
                .constrainAs(remainingTime) {
                    end.linkTo(guidelineEnd)
                    start.linkTo(guidelineStart)
                }
                .padding(top = dimensionResource(R.dimen.padding_normal)),
            contentAlignment = Alignment.Center
        ) {
            // PURA_CAR uses the device-reported remaining time, while PURA_CAR_PRO derives it from
            // progress and start time. Otherwise, text appears only at full progress with no
            // status.
            if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR && otaStatus is OTAStatus.Progress) {
                // Only the whole-minute component is passed on; the seconds component is dropped.
                otaStatus.estimatedTimeRemaining.toComponents { minutes, _, _ ->
                    showRemainingUpdateTime(minutes.toInt(), Modifier)
                }
            } else if (localCarControlFlowDiffuserType == DiffuserModel.PURA_CAR_PRO && otaStartTimestamp != null) {
                showEstimatedRemainingTime(
                    otaUpdateProgress = otaUpdateProgress,
                    otaStartTimestamp = otaStartTimestamp,
                    modifier = Modifier
                )
            } else if (otaUpdateProgress == 1f && otaStatus == null) {
                Text(
                    text = stringResource(R.string.car_diffuser_firmware_update_remaining_time_less_than_minute),
                    style = PuraTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                    modifier = Modifier
                )
            }
        }
    }
}

@Composable
private fun showEstimatedRemainingTime(
    otaUpdateProgress: Float,
    otaStartTimestamp: Long,
    modifier: Modifier
) {
    // Keyed on progress and start time, so this restarts at 0 whenever either changes.
    var estimatedRemainingTimeS by remember(
        otaUpdateProgress,
        otaStartTimestamp,
    ) { mutableIntStateOf(0) }
    // Keyed only on the start time, so the first-tick second survives progress updates; 0 means no
    // tick has run yet.
    var firstRunTimestampS by remember(otaStartTimestamp) { mutableIntStateOf(0) }

    // Only start the ticker if progress is between 0% and 100%
    if (otaUpdateProgress in 0f..1f) {
        LaunchedEffect(otaUpdateProgress, otaStartTimestamp) {
            val startTimestamp =
                if (otaStartTimestamp == 0L) System.currentTimeMillis() else otaStartTimestamp
            while (currentCoroutineContext().isActive) {
                val currentSecond = System.currentTimeMillis() / 1000
                if (firstRunTimestampS == 0) { // first run
                    firstRunTimestampS = currentSecond.toInt()
                }
                val elapsedTimeS = currentSecond - firstRunTimestampS
                val elapsedTotalTimeS = currentSecond - (startTimestamp / 1000)
                val progress = otaUpdateProgress.toDouble()
                // Extrapolates linearly from progress so far. With progress 0.25 after 120 s, the
                // total is 480 s and 360 s remain (shown as 6 and 0). Zero progress avoids
                // dividing by zero.
                val totalEstimatedTimeS =
                    if (progress > 0.0) elapsedTotalTimeS / progress else Double.POSITIVE_INFINITY
                val remainingTimeS = (totalEstimatedTimeS - elapsedTotalTimeS).fastRoundToInt()
                // The shown value may drop at once but rises by at most one second per tick, so a
                // jump in the raw estimate climbs in one-second steps.
                estimatedRemainingTimeS = min(remainingTimeS, estimatedRemainingTimeS + 1)

                // Stops only once the estimate is under one second and more than 30 s have passed
                // since the first tick. It then shows the raw value, so the less-than-a-minute
                // text appears.
                if (remainingTimeS < 1 && elapsedTimeS > 30) { // 30s extra wait time
                    estimatedRemainingTimeS = remainingTimeS
                    break
                }
                delay(1000)
            }
        }
    }

    val text = when {
        // Negative progress is checked first, so a stale estimate never shows while calculating.
        otaUpdateProgress < 0f -> stringResource(R.string.car_diffuser_firmware_update_remaining_time_calculating)
        // Only estimates below one second reach this text; 1–59 s still show as minutes and
        // seconds.
        estimatedRemainingTimeS < 1 -> stringResource(R.string.car_diffuser_firmware_update_remaining_time_less_than_minute)
        else -> stringResource(
            R.string.car_diffuser_firmware_update_remaining_time,
            estimatedRemainingTimeS / 60, estimatedRemainingTimeS % 60
        )
    }

    Text(
        text = text,
        style = PuraTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        modifier = modifier
    )
}

@Composable
private fun showRemainingUpdateTime(
    remainingTimeInSeconds: Int,
    modifier: Modifier
) {
    val minuteText =
        pluralStringResource(
            id = R.plurals.car_diffuser_firmware_update_remaining_minute,
            count = remainingTimeInSeconds / 60
        )

    val secondText =
        pluralStringResource(
            id = R.plurals.car_diffuser_firmware_update_remaining_second,
            count = remainingTimeInSeconds % 60
        )

    val text =
        when {
            // 125 gives "2 minutes and 5 seconds", using the separate "and" string.
            remainingTimeInSeconds >= 60 ->
                "$minuteText ${stringResource(id = R.string.and)} $secondText"

            // Exactly zero falls here; 1–59 show only the seconds plural.
            remainingTimeInSeconds == 0 -> {
                stringResource(R.string.car_diffuser_firmware_update_remaining_time_less_than_minute)
            }

            else -> secondText
        }
    Text(
        text = text,
        style = PuraTheme.typography.bodySmall,
        textAlign = TextAlign.Center,
        modifier = modifier
    )
}
