/*
 * Applies each stage of a default-bay change request to the view model's state. InProgress turns
 * on the bay's progress indicators, and puts the timer request into Loading if a timer is running.
 * Value clears those indicators, moves a running timer to Stopped, plays haptic feedback and logs
 * analytics. Fail returns a running timer to Idle and passes the error to handleRequestError. The
 * caller supplies the timer status, schedule pair and analytics mode and event type alongside each
 * event.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.analytics.AlwaysOnActivated
import com.daldevio.base.analytics.BayEventType
import com.daldevio.base.analytics.BayMode
import com.daldevio.base.analytics.TimerCancelled
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.usecase.TuneDefaultActiveBayWifiUseCase
import kotlinx.coroutines.flow.update
import unnamed.DefaultControllerCommand as DefaultBayChangeCommand

internal suspend fun FragranceControlViewModel.handleDefaultBayChangeEvent(
    isTimerRunning: Boolean,
    command: DefaultBayChangeCommand,
    diffuser: HomeDiffuser,
    scheduleIdEndTimePair: Pair<String, Long>?,
    bayMode: BayMode,
    bayEvent: BayEventType,
    event: UseCaseEvent<TuneDefaultActiveBayWifiUseCase.DefaultActiveBayUpdate>,
) = when (event) {
    is InProgress -> {
        // Reflect the pending change on both the bay and the timer UI.
        if (isTimerRunning) _timerRequestState.update { TimerRequestState.Loading }
        updateShowProgressInFragranceMap(command.bay, true)
        updateImmersiveStartStopProgress(command.bay, true)
    }
    is Value -> {
        // A running timer is stopped and reported as cancelled once the bay change succeeds.
        if (isTimerRunning) {
            _timerRequestState.update { TimerRequestState.Stopped }
            diffuser.timer?.let {
                // Logged only when the diffuser has a timer; the current time in milliseconds is
                // divided by 1000 before startTime is subtracted, so a now of 1,000,050,000 ms and
                // a startTime of 1,000,000 give an elapsedTime of 50.
                logEvent(
                    TimerCancelled(
                        diffuserId = diffuserId,
                        flow = initialSourceAnalyticsAppFlow,
                        bayType = it.bayType.toAnalyticsEvent(),
                        elapsedTime = System.currentTimeMillis() / 1000 - it.startTime,
                    )
                )
            }
        }
        // Haptic feedback is requested only on success, never on InProgress or Fail.
        requestHapticFeedback()
        updateShowProgressInFragranceMap(command.bay, false)
        updateImmersiveStartStopProgress(command.bay, false)

        if (command.turnOn) {
            // This is a Boolean, true whenever a schedule id and end-time pair was passed in, and
            // it is reported as hasConflict.
            val scheduleId = scheduleIdEndTimePair != null
            analyticsRepository.logEvent(
                AlwaysOnActivated(
                    hasConflict = scheduleId,
                    bayType = command.bay.toAnalyticsEvent(),
                    deviceId = diffuserId,
                    flow = initialSourceAnalyticsAppFlow,
                    fragranceCode = currentFragranceSelected?.fragranceVialCode.orEmpty(),
                )
            )
        }
        // Logged on every success, whether the bay was turned on or off.
        logBayToggled(
            bayMode = bayMode,
            bayEventType = bayEvent,
            bay = command.bay
        )
    }
    is Fail -> {
        // On failure the timer goes back to Idle rather than Stopped, because the bay change did
        // not apply.
        if (isTimerRunning) _timerRequestState.update { TimerRequestState.Idle }
        handleRequestError(throwable = event.throwable)
        updateShowProgressInFragranceMap(command.bay, false)
        updateImmersiveStartStopProgress(command.bay, false)
    }
}
