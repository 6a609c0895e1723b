/*
 * Saves a device's schedule setup through ScheduleDataSource and returns whatever ConflictingTimer
 * the data source reports. Before the call, the entity is converted to a request and the integer
 * schedule id to a string.
 */
package unnamed

import com.daldevio.scheduling.intuitiveschedules.setup.ScheduleSetupEntity
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.ScheduleSetupConflictsException

class SaveScheduleSetupUseCase(
    private val schedulesRepository: ScheduleDataSource
) : SuspendUseCase<SaveScheduleSetupUseCase.SaveRequestValues>() {

    /**
     * Declared for Java callers: conflicts may also arrive as this exception.
     */
    @Throws(ScheduleSetupConflictsException::class)
    override suspend fun execute(requestValues: SaveRequestValues): ConflictingTimer? =
        schedulesRepository.saveScheduleSetup(requestValues.deviceId, requestValues.scheduleId.toString(), requestValues.scheduleSetupEntity.toScheduleSetupRequest())

    class SaveRequestValues(
        val deviceId: String,
        val scheduleId: Int,
        val scheduleSetupEntity: ScheduleSetupEntity
    ) : UseCase.RequestValues
}
