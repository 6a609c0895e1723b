/*
 * Applies each stage of a timer start request to the timer request state, progress indicators and
 * analytics. The fragrance-map progress is keyed by timer.bayType, while the immersive progress is
 * keyed by command.bay. Success plays haptic feedback, logs StartTimerSucceeded and a
 * TIMER/STARTED bay toggle, then sets Started. Failure clears progress and logs StartTimerFailed.
 * A TimerConflictException then becomes a Conflict state with a matching dialog message, and any
 * other error resets to Idle and goes to handleRequestError.
 */
package com.daldevio.devicecontrol.diffusercontrol

import com.daldevio.base.analytics.BayEventType
import com.daldevio.base.analytics.BayMode
import com.daldevio.base.analytics.StartTimerFailed
import com.daldevio.base.analytics.StartTimerSucceeded
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.UseCaseEvent
import com.daldevio.base.utility.Value
import com.daldevio.datasources.entity.TimerConflictException
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import kotlinx.coroutines.flow.update
import com.daldevio.base.R
import unnamed.ErrorCodeMapper
import unnamed.TimerCommand as TimerChangeCommand

internal suspend fun FragranceControlViewModel.handleTimerChangeEvent(
    timer: DiffuserTimer,
    command: TimerChangeCommand,
    timerDurationInSeconds: Long,
    diffuser: HomeDiffuser,
    event: UseCaseEvent<TuneTimerWifiUseCase.TuneTimerResponse>,
) = when (event) {
    is InProgress -> {
        updateShowProgressInFragranceMap(timer.bayType, true)
        // Loading is set for every timer request, unlike the default-bay handler, which sets it
        // only when a timer is already running.
        _timerRequestState.update { TimerRequestState.Loading }
        updateImmersiveStartStopProgress(command.bay, true)
    }
    is Value -> {

        requestHapticFeedback()

        // Analytics
        analyticsRepository.logEvent(
            event = StartTimerSucceeded(
                // Analytics properties
                bayType = timer.bayType.toAnalyticsEvent(),
                deviceId = diffuserId,
                flow = initialSourceAnalyticsAppFlow,
                fragranceCode = currentFragranceSelected?.fragranceVialCode.orEmpty()
            )
        )
        logBayToggled(
            bayMode = BayMode.TIMER,
            bayEventType = BayEventType.STARTED,
            bay = command.bay
        )
        // Started is set only after both analytics events have been logged.
        _timerRequestState.update { TimerRequestState.Started }
        updateShowProgressInFragranceMap(timer.bayType, false)
        updateImmersiveStartStopProgress(command.bay, false)
    }
    is Fail -> {
        updateImmersiveStartStopProgress(command.bay, false)
        updateShowProgressInFragranceMap(timer.bayType, false)
        val throwable = event.throwable
        // Analytics
        analyticsRepository.logEvent(
            event = StartTimerFailed(
                bayType = timer.bayType.toAnalyticsEvent(),
                deviceId = diffuserId,
                flow = initialSourceAnalyticsAppFlow
            )
        )
        // Conflicts are not passed to handleRequestError. Instead they set
        // conflictDialogMessageResourceId and a Conflict state, and the two branches below differ
        // only in how they decide whether the running schedule is the source of the conflict.
        if (throwable is TimerConflictException) {
            // Update status for conflicting schedule ids
            if (FeatureFlags.Remote.isSchedulesVersion2M2Enabled) {
                // With the flag on, the conflict counts as active only if getRunningSchedule
                // returns a pair whose second value is non-null. A null result or a null second
                // value is treated as an upcoming schedule.
                val isRunningScheduleActive =
                    diffuser.getRunningSchedule()?.second != null
                conflictDialogMessageResourceId =
                    if (isRunningScheduleActive) R.string.dialog_overlap_with_schedule_active_message
                    else {
                        R.string.dialog_overlap_with_schedule_upcoming_message
                    }
                val timerConflictType = if (isRunningScheduleActive) {
                    TimerConflictType.RUNNING_SCHEDULE_CONFLICT
                } else {
                    TimerConflictType.FUTURE_SCHEDULE_CONFLICT
                }
                _timerRequestState.update {
                    // The duration is endTime minus startTime, so a start of 1,000 and an end of
                    // 1,900 give 900.
                    TimerRequestState.Conflict(
                        durationInSeconds = timer.endTime - timer.startTime,
                        conflictType = timerConflictType
                    )
                }
            } else {
                // With the flag off, the exception's own hasConflictWithRunningSchedule decides
                // both the message and the conflict type.
                conflictDialogMessageResourceId =
                    if (throwable.hasConflictWithRunningSchedule)
                        R.string.dialog_overlap_with_schedule_active_message
                    else R.string.dialog_overlap_with_schedule_upcoming_message
                val timerConflictType = if (throwable.hasConflictWithRunningSchedule) {
                    TimerConflictType.RUNNING_SCHEDULE_CONFLICT
                } else {
                    TimerConflictType.FUTURE_SCHEDULE_CONFLICT
                }
                _timerRequestState.update {
                    TimerRequestState.Conflict(
                        durationInSeconds = timer.endTime - timer.startTime,
                        conflictType = timerConflictType
                    )
                }
            }
        } else {
            // Non-conflict failures return the timer to Idle before the error is reported.
            _timerRequestState.update { TimerRequestState.Idle }
            handleRequestError(throwable = throwable)
        }
    }
}
