/*
 * Lists the three reasons a timer request can conflict; TimerRequestState.Conflict carries one of
 * them.
 */
package com.daldevio.devicecontrol.diffusercontrol

enum class TimerConflictType {
    RUNNING_SCHEDULE_CONFLICT,
    FUTURE_SCHEDULE_CONFLICT,
    AWAY_MODE_ACTIVE
}
