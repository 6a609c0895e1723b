package unnamed

import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.utility.CarDiffuserMapper
import com.daldevio.rest.services.schedules.SchedulesResponseEntity

/**
 * Puts the schedules fetched over REST into a cached diffuser. The fetched list is the device's
 * whole list, so it replaces the cached one.
 */
object ScheduleMerger {
    fun merge(response: SchedulesResponseEntity, homeDiffuser: HomeDiffuser): HomeDiffuser {
        val schedules = CarDiffuserMapper.toScheduleSlots(response.schedules)
        return homeDiffuser.copy(scheduling = homeDiffuser.scheduling.copy(schedules = schedules))
    }
}
