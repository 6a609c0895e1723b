/*
 * Builds a remembered countdown toward endValue in seconds. Remaining time starts as endValue
 * minus the wall-clock seconds captured when the timer is first remembered, and a launched effect
 * lowers it by one each second. Each tick changes remainingSeconds, which recomputes progress and
 * restarts the effect.
 */
package unnamed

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

private fun getElapsedSeconds(started: MutableLongState): Long {
    return started.longValue
}

private fun getRemainingSeconds(remaining: MutableLongState): Long {
    return remaining.longValue
}

private fun setRemainingSeconds(remaining: MutableLongState, value: Long) {
    remaining.longValue = value
}

private fun getProgress(progress: MutableFloatState): Float {
    return progress.floatValue
}

private fun getHours(hours: MutableIntState): Int {
    return hours.intValue
}

private fun setHours(hours: MutableIntState, value: Int) {
    hours.intValue = value
}

private fun getMinutes(minutes: MutableIntState): Int {
    return minutes.intValue
}

private fun setMinutes(minutes: MutableIntState, value: Int) {
    minutes.intValue = value
}

@Composable
fun rememberTimerState(startValue: Long, endValue: Long): TimerProgressState {
    // Epoch seconds, recaptured whenever startValue or endValue changes.
    val startedAt = remember(startValue, endValue) { mutableLongStateOf(System.currentTimeMillis() / 1000) }

    val remaining = remember(endValue) {
        mutableLongStateOf(endValue - getElapsedSeconds(startedAt))
    }

    val remainingSeconds = getRemainingSeconds(remaining)

    // Progress is remaining over the span: start 0, end 100 and remaining 25 gives 0.25. A span of
    // zero or less gives 0 rather than dividing.
    val progressAnimated = remember(startValue, endValue, remainingSeconds) {
        if (endValue - startValue > 0) {
            mutableFloatStateOf((getRemainingSeconds(remaining).toFloat() / (endValue - startValue)).coerceAtLeast(0f))
        } else {
            mutableFloatStateOf(0f)
        }
    }

    val hours = remember { mutableIntStateOf(0) }
    val minutes = remember { mutableIntStateOf(0) }

    // Restarts whenever the remaining time changes, so it ticks down once per second
    LaunchedEffect(endValue, remainingSeconds) {
        // At zero or below, remaining is not written, so the effect's keys stop changing and the
        // countdown halts.
        if (getRemainingSeconds(remaining) <= 0) {
            setHours(hours, 0)
            setMinutes(minutes, 0)
        } else {
            // Whole hours and leftover minutes: 3725 seconds gives 62 minutes, so 1 hour and 2
            // minutes.
            setHours(hours, (getRemainingSeconds(remaining) / 60 / 60).toInt())
            setMinutes(minutes, ((getRemainingSeconds(remaining) / 60) % 60).toInt())
            delay(1000)
            // The lowered count changes remainingSeconds on the next composition, which relaunches
            // this effect.
            setRemainingSeconds(remaining, getRemainingSeconds(remaining) - 1)
        }
    }

    // A new TimerProgressState is made only when one of these four values changes.
    return remember(
        getProgress(progressAnimated),
        getHours(hours),
        getMinutes(minutes),
        getRemainingSeconds(remaining)
    ) {
        TimerProgressState(
            (getProgress(progressAnimated)),
            getHours(hours),
            getMinutes(minutes),
            getRemainingSeconds(remaining)
        )
    }
}
