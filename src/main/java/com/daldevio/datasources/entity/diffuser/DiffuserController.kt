/*
 * Names which controller drives a diffuser bay and gives each kind of controller a raw string
 * form.
 */
package com.daldevio.datasources.entity.diffuser

import com.daldevio.base.entities.DiffuserBayType

sealed class DiffuserController(val bayType: DiffuserBayType) {
    companion object {
        const val CONTROLLER_TIMER_RAW = "timer"
        const val CONTROLLER_IDLE_RAW = "idle"
        const val CONTROLLER_AWAY_RAW = "away"
        const val CONTROLLER_DEFAULT_RAW = "default"
    }

    /**
     * Fixed controller kinds map to their constant, while a schedule controller returns its own
     * scheduleId. The when must cover every subclass of the sealed class.
     */
    val raw: String
        get() = when (this) {
            is TimerController -> CONTROLLER_TIMER_RAW
            is IdleController -> CONTROLLER_IDLE_RAW
            is AwayModeController -> CONTROLLER_AWAY_RAW
            is DefaultController -> CONTROLLER_DEFAULT_RAW
            is ScheduleController -> this.scheduleId
        }
}
