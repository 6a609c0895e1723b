/*
 * Suspending commands that push changes to one diffuser, identified by deviceId: intensity and
 * schedules per bay, the timer, and light settings.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity

interface DiffuserControlService {

    suspend fun updateFragranceIntensity(
        deviceId: String,
        bayType: DiffuserBayType,
        intensity: FragranceIntensity,
        controller: ActiveController
    )

    suspend fun updateTimer(
        deviceId: String,
        timer: DiffuserTimer,
        forceUpdate: Boolean
    )

    /**
     * The pair holds a schedule id and an end time as a Long, and the end time may be null.
     */
    suspend fun updateSchedule(
        deviceId: String,
        bayType: DiffuserBayType,
        isTimerRunning: Boolean,
        scheduleIdEndTimePair: Pair<String, Long?>
    )

    suspend fun updateLightSettings(
        deviceId: String,
        controller: ActiveController,
        lightSettings: LightSettings
    )

}
