/*
 * Turns a diffuser timer command into a tune-timer request and mirrors the use case's progress
 * into an observable state flow. requestTimerChange runs the work under one fixed task key, so a
 * new call is skipped while an update is still running, and maps each emitted result to Loading,
 * Started, Conflict or Idle. A conflict failure records the timer's duration and whether it
 * clashes with a running or a future schedule; any other failure falls back to Idle.
 */
package com.daldevio.android.core

import android.app.Application

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.baseui.viewmodel.BaseViewModel
import com.daldevio.datasources.entity.TimerConflictException
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.usecase.TuneTimerWifiUseCase
import com.daldevio.base.utility.Fail
import com.daldevio.base.utility.InProgress
import com.daldevio.base.utility.Value
import com.daldevio.devicecontrol.diffusercontrol.TimerConflictType
import com.daldevio.devicecontrol.diffusercontrol.TimerRequestState

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update

import org.koin.android.annotation.KoinViewModel
import org.koin.core.component.inject

import unnamed.TimerCommand

@KoinViewModel
class AppActionsViewModel(
    application: Application,
) : BaseViewModel(application), Loggable {
    override val domain: Domain = Domain.MOBILE
    override val fileName: String = "AppActionsViewModel"

    private val tuneTimerUseCase: TuneTimerWifiUseCase by inject()

    /**
     * Starts as Idle and is written only by requestTimerChange; observers read the read-only view
     * below.
     */
    private val _timerRequestState = MutableStateFlow<TimerRequestState>(TimerRequestState.Idle)
    val timerRequestState: StateFlow<TimerRequestState> = _timerRequestState.asStateFlow()

    fun requestTimerChange(
        diffuserId: String,
        command: TimerCommand,
    ) {
        // The same key is used for the running check and for the launch, so a call made while an
        // update is in flight is dropped, not queued.
        val key = "com.daldevio.android.call_type.update_timer"
        // Ignore the request while a previous timer update is still running
        if (taskManager.isRunning(key)) return

        taskManager.launch(key) {
            // Reset first so a Started or Conflict left over from the previous request is not
            // shown while this one begins.
            _timerRequestState.update { TimerRequestState.Idle }

            val timer = DiffuserTimer(
                startTime = command.startTime,
                endTime = command.endTime,
                bayType = command.bay,
                fragranceIntensity = command.intensity
            )
            val request = TuneTimerWifiUseCase.TuneTimerRequest(diffuserId, timer, command.forceUpdate)

            // collectLatest cancels handling of an older result if a newer one arrives before it
            // finishes.
            tuneTimerUseCase.run(request).collectLatest { result ->
                when (result) {
                    is InProgress -> _timerRequestState.update { TimerRequestState.Loading }
                    is Value -> {
                        // Haptic feedback fires only on success, just before the state moves to
                        // Started.
                        requestHapticFeedback()
                        _timerRequestState.update { TimerRequestState.Started }
                    }
                    is Fail -> {
                        val error = result.throwable
                        if (error is TimerConflictException) {
                            val conflictType = if (error.hasConflictWithRunningSchedule) {
                                TimerConflictType.RUNNING_SCHEDULE_CONFLICT
                            } else {
                                TimerConflictType.FUTURE_SCHEDULE_CONFLICT
                            }
                            _timerRequestState.update {
                                // Duration is end minus start, e.g. start 900 and end 4500
                                // give 3600.
                                TimerRequestState.Conflict(
                                    durationInSeconds = timer.endTime - timer.startTime,
                                    conflictType = conflictType,
                                )
                            }
                        } else {
                            // Failures other than a timer conflict end in Idle, the state the
                            // request began with, so no separate error state is exposed.
                            _timerRequestState.update { TimerRequestState.Idle }
                        }
                    }
                }
            }
        }
    }
}
