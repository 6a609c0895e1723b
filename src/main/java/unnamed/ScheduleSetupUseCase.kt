/*
 * Sets up a schedule for one device. ScheduleSetupMapper turns the request values'
 * ScheduleSetupEntity into a request, and ScheduleDataSource.setupSchedule sends it for the given
 * device id. execute returns that call's result.
 */
package unnamed

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.ScheduleSetupConflictsException

class ScheduleSetupUseCase(
    private val schedulesRepository: ScheduleDataSource
) : SuspendUseCase<ScheduleSetupUseCase.ScheduleSetupRequestValues>() {

    /**
     * Nothing is caught here, so a ScheduleSetupConflictsException from the data source reaches
     * the caller.
     */
    @Throws(ScheduleSetupConflictsException::class)
    override suspend fun execute(requestValues: ScheduleSetupRequestValues) =
        schedulesRepository.setupSchedule(
            deviceId = requestValues.deviceId,
            request = ScheduleSetupMapper.toRequest(requestValues.scheduleSetupEntity)
        )

    class ScheduleSetupRequestValues(
        val deviceId: String,
        val scheduleSetupEntity: ScheduleSetupEntity
    ) : UseCase.RequestValues
}
