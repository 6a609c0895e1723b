/*
 * Turns a timer's duration and end time, both in seconds, into a TimerSnapshot that updates once
 * per second. The remaining seconds start as the end time minus the current wall-clock second. A
 * LaunchedEffect counts them down and restarts on each change. Progress, hours and minutes are
 * derived from that count, and the snapshot is rebuilt whenever any of them changes.
 */
package com.daldevio.devicecontrol.timer

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import kotlinx.coroutines.delay
import unnamed.TimerSnapshot
import kotlin.math.max

private fun MutableIntState.setMinutes(value: Int) {
    intValue = value
}

private fun MutableLongState.getRemainingSeconds(): Long {
    return longValue
}

private fun MutableLongState.setRemainingSeconds(value: Long) {
    longValue = value
}

private fun MutableIntState.setHours(value: Int) {
    intValue = value
}

private fun MutableLongState.getStartTime(): Long {
    return longValue
}

private fun MutableIntState.getMinutes(): Int {
    return intValue
}

private fun MutableLongState.getLongValue(): Long {
    return longValue
}

private fun MutableFloatState.getProgress(): Float {
    return floatValue
}

private fun MutableIntState.getHours(): Int {
    return intValue
}

@Composable
fun rememberTimerState(
    durationSecond: Long,
    endTimeSecond: Long
): TimerSnapshot {

    // Wall-clock seconds, read once and read again only when the duration or end time changes.
    val startTime = remember(durationSecond, endTimeSecond) {
        mutableLongStateOf(System.currentTimeMillis() / 1000)
    }

    // Keyed only on endTimeSecond; for example, end 1000 and start 400 give 600. A start past the
    // end gives a negative count, which the effect treats as finished.
    val remainingSeconds = remember(endTimeSecond) {
        mutableLongStateOf(endTimeSecond - startTime.getStartTime())
    }

    // Keyed on remainingSeconds, so this recomputes every tick. With duration 900,
    // total is 900, and 450 remaining gives 0.5. The value never drops below 0, and a non-positive
    // total gives 0.
    val progress = remember(durationSecond, endTimeSecond, remainingSeconds.getLongValue()) {
        val total = durationSecond
        mutableFloatStateOf(
            if (total > 0) max(0f, (remainingSeconds.getLongValue().toFloat() / total)) else 0f
        )
    }

    val hours = remember {
        mutableIntStateOf(0)
    }

    val minutes = remember {
        mutableIntStateOf(0)
    }

    // Counts down one second per run; each decrement changes the key and restarts the effect.
    LaunchedEffect(endTimeSecond, remainingSeconds.getLongValue()) {
        // Zero or negative means finished, so hours and minutes are cleared and no further tick is
        // scheduled.
        if (remainingSeconds.getLongValue() <= 0) {
            hours.setHours(0)
            minutes.setMinutes(0)
            return@LaunchedEffect
        }

        val remaining = remainingSeconds.getRemainingSeconds()
        // With 3725 remaining, totalMinutes is 62, which gives 1 hour and 2 minutes; the leftover
        // seconds are dropped.
        val totalMinutes = remaining / 60

        hours.setHours((totalMinutes / 60).toInt())
        minutes.setMinutes((totalMinutes % 60).toInt())

        delay(1000)

        // Writing the new count changes the effect key, so the next run starts. If the effect is
        // cancelled during the delay, no decrement happens.
        remainingSeconds.setRemainingSeconds(remainingSeconds.getRemainingSeconds() - 1)
    }

    // Keyed on every field, so a new TimerSnapshot is created only when a shown value changes.
    return remember(
        progress.getProgress(),
        hours.getHours(),
        minutes.getMinutes(),
        remainingSeconds.getLongValue()
    ) {
        TimerSnapshot(
            progress = progress.getProgress(),
            hours = hours.getHours(),
            minutes = minutes.getMinutes(),
            remainingTime = remainingSeconds.getLongValue()
        )
    }
}
