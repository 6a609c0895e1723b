/*
 * Closed set of timer request states: four stateless objects plus Conflict, which carries a
 * duration in seconds and a TimerConflictType, so a when over it can be exhaustive.
 */
package com.daldevio.devicecontrol.diffusercontrol

sealed interface TimerRequestState {
    data object Idle : TimerRequestState
    data object Loading : TimerRequestState
    data object Started : TimerRequestState
    data object Stopped : TimerRequestState
    data class Conflict(val durationInSeconds: Long, val conflictType: TimerConflictType) :
        TimerRequestState
}
