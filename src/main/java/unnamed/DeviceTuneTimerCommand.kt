/*
 * Immutable timer command holding start and end times, bay type, intensity and a force-update
 * flag; as a data class it compares by all five fields.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity

internal data class DeviceTuneTimerCommand(
    val startTime: Long,
    val endTime: Long,
    val bayType: DiffuserBayType,
    val bayIntensity: FragranceIntensity,
    val forceUpdate: Boolean,
) : StableComposeBase()
