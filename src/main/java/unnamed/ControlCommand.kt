package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity

/**
 * A change the control screen queues for the diffuser; the queue debounces them and sends each to
 * its request (default bay, intensity, timer).
 */
sealed interface ControlCommand

/** Turns [bay] on as the default active bay, or turns the diffuser off when [turnOn] is false. */
data class DefaultControllerCommand(
    val bay: DiffuserBayType,
    val turnOn: Boolean
) : ControlCommand

/** Sets [bay]'s fragrance intensity. */
data class IntensityCommand(
    val intensity: FragranceIntensity,
    val bay: DiffuserBayType
) : ControlCommand

/** Runs [bay] at [intensity] from [startTime] to [endTime] (Unix seconds); [forceUpdate] overrides a conflict. */
data class TimerCommand(
    val startTime: Long,
    val endTime: Long,
    val bay: DiffuserBayType,
    val intensity: FragranceIntensity,
    val forceUpdate: Boolean
) : ControlCommand
