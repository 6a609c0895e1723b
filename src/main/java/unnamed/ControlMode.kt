package unnamed

import com.daldevio.base.entities.DeviceBayType

/**
 * What controls a device entity, resolved from its raw controller string.
 */
sealed interface ControlMode

data class DefaultMode(val bayType: DeviceBayType) : ControlMode

data object AwayMode : ControlMode

data class TimerMode(val bayType: DeviceBayType) : ControlMode

data class IdleMode(val idleUntil: Long) : ControlMode

data class ScheduleMode(val scheduleId: String, val bayType: DeviceBayType) : ControlMode
