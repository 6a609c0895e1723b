/*
 * Sends schedule create, update, delete and template requests for a device through the schedule
 * API and turns each response into a return value or a thrown exception. Create and update
 * validate their ids, wait for the device state repository and read the device once, because its
 * schedule map is needed to turn a conflict error into the local conflicting schedules. On
 * success, create and update may return a ConflictingTimer taken from the response body. On error
 * they always throw, either a ScheduleSetupConflictsException or the original error. Template
 * loading does no validation or readiness wait, and deletion does not read the device.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.base.utility.requireNotNullOrBlank
import com.daldevio.datasources.entity.ScheduleSetupConflictsException
import com.daldevio.rest.exception.DefaultRetrofitHttpException
import com.daldevio.rest.exception.RetrofitScheduleConflictsError
import com.daldevio.rest.exception.ScheduleConflictsErrorEntity
import com.daldevio.rest.services.schedules.ScheduleSetupResponseEntity

internal class DeviceScheduleRepository(
    private val apiProvider: ApiProvider,
    private val deviceStateRepository: DeviceStateRepository,
    private val resourceProvider: ResourceProvider
) : ScheduleDataSource, Loggable {
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "DeviceSchedulesRepository"

    override suspend fun createSchedule(
        deviceId: String,
        scheduleId: String,
        scheduleEntity: ScheduleEntity
    ): ConflictingTimer? {
        // Validation runs before the readiness wait and the device read, so a blank id fails with
        // a localized message before device state or the network is touched.
        deviceId.requireNotBlank { resourceProvider.getString(R.string.error_device_id_empty) }
        scheduleId.requireNotBlank { resourceProvider.getString(R.string.error_schedule_id_empty) }
        deviceStateRepository.ensureReady()
        // awaitFirst takes only the first emission, so the schedule map later used to resolve
        // conflicts is a snapshot taken before the request is sent.
        val optionalDevice = deviceStateRepository.observeDevice(deviceId).awaitFirst()
        if (optionalDevice.isEmpty()) {
            e("Cannot retrieve device to create a schedule")
            // error throws an IllegalStateException, so a missing device stops the call before any
            // request is made.
            error(resourceProvider.getString(R.string.error_device_not_found))
        }
        val device = optionalDevice.get()
        val createScheduleEntity = scheduleEntity.toCreateScheduleRequestEntity()
        val rawResponse = apiProvider.scheduleApi.createSchedule(
            deviceId,
            createScheduleEntity,
        )
        // Error responses are wrapped as RetrofitScheduleConflictsError, which is the type
        // handleConflicts checks for to decide whether conflicts can be resolved.
        val result = rawResponse.handleResponseWith("com.daldevio.android.call_type.create_schedule") {
            RetrofitScheduleConflictsError(it)
        }
        return when (result) {
            is SuccessResult -> {
                i("Schedule for $deviceId was created")
                result.parseConflictingTimer()
            }
            is ErrorResult -> {
                // handleConflicts always throws, so this null is never returned; it only gives the
                // branch the type the when expression needs.
                result.error.handleConflicts(device.scheduling.scheduleMap())
                null
            }
        }
    }

    override suspend fun updateSchedule(
        deviceId: String,
        scheduleEntity: ScheduleEntity
    ): ConflictingTimer? {
        deviceId.requireNotBlank { resourceProvider.getString(R.string.error_device_id_empty) }
        // Unlike create, the schedule id comes from the entity itself, and the non-null value
        // returned by the check is the one sent in the request.
        val scheduleId = scheduleEntity.scheduleId.requireNotNullOrBlank { resourceProvider.getString(R.string.error_schedule_id_empty) }
        deviceStateRepository.ensureReady()
        val optionalDevice = deviceStateRepository.observeDevice(deviceId).awaitFirst()
        if (optionalDevice.isEmpty()) {
            e("Cannot retrieve device to update a schedule")
            error(resourceProvider.getString(R.string.error_device_not_found))
        }
        val device = optionalDevice.get()
        val updateScheduleEntity = scheduleEntity.toUpdateScheduleRequestEntity()
        val rawResponse = apiProvider.scheduleApi.updateSchedule(
            deviceId,
            scheduleId,
            updateScheduleEntity,
        )
        val result = rawResponse.handleResponseWith("com.daldevio.android.call_type.update_schedule") {
            RetrofitScheduleConflictsError(it)
        }
        return when (result) {
            is SuccessResult -> {
                i("Schedule $scheduleId for $deviceId was updated")
                result.parseConflictingTimer()
            }
            is ErrorResult -> {
                result.error.handleConflicts(device.scheduling.scheduleMap())
                null
            }
        }
    }

    /**
     * With no id checks and no readiness wait, this returns null when the body or its templates
     * list is absent, and rethrows any error result.
     */
    override suspend fun getSchedulesTemplates(deviceId: String): List<ScheduleTemplate>? {
        val result = apiProvider.scheduleApi.getScheduleTemplates(deviceId)
            .handleResponseWith("com.daldevio.android.call_type.get_schedules_templates") { DefaultRetrofitHttpException(it) }
        return when (result) {
            is SuccessResult -> {
                i("Loaded schedules templates for $deviceId")
                result.data?.templates?.map { template -> ScheduleTemplateMapper.toSchedule(template) }
            }
            is ErrorResult -> throw result.error
        }
    }

    override suspend fun deleteSchedule(deviceId: String, scheduleId: String) {
        deviceId.requireNotBlank { resourceProvider.getString(R.string.error_device_id_empty) }
        scheduleId.requireNotBlank { resourceProvider.getString(R.string.error_schedule_id_empty) }
        deviceStateRepository.ensureReady()
        // handleResponse takes no error factory here, so failures are never treated as conflicts
        // and are simply rethrown.
        val result = apiProvider.scheduleApi.deleteSchedule(
            deviceId,
            scheduleId,
        )
            .handleResponse("com.daldevio.android.call_type.delete_schedule")
        when (result) {
            is SuccessResult -> {
                i("Schedule $scheduleId was removed from $deviceId")
            }
            is ErrorResult -> {
                throw result.error
            }
        }
    }

    /**
     * Conflict ids are looked up in the device's local schedule map, and ids with no local
     * schedule are dropped. For example, conflicts ["a", "x"] with only "a" known give [schedule
     * a]. A null list, or ["x"] alone, gives null.
     */
    private fun Map<String, ScheduleEntity>.conflictsToScheduleMap(conflicts: List<String>?): List<ScheduleEntity>? {
        val conflictingSchedules = conflicts
            ?.mapNotNull {
                get(it)
            }
        if (conflictingSchedules.isNullOrEmpty()) {
            return null
        }
        return conflictingSchedules
    }

    // Always throws: a ScheduleSetupConflictsException when known schedules conflict, otherwise the error itself
    private fun Throwable.handleConflicts(existingSchedules: Map<String, ScheduleEntity>) {
        if (this is RetrofitScheduleConflictsError) {
            // The cast assumes the wrapped error is a ScheduleConflictsErrorEntity; a null
            // errorData leads to the fallback path.
            val conflictsData = (this.error as ScheduleConflictsErrorEntity).errorData
            val conflictingSchedules = existingSchedules.conflictsToScheduleMap(conflictsData?.conflictingSchedules)
            if (conflictingSchedules != null) {
                w(
                    "Conflicting schedules detected ${
                        conflictingSchedules.joinToString("\n")
                    }",
                )
                throw ScheduleSetupConflictsException(conflictingSchedules)
            }
            // When no known schedule matches, the body is only logged and control falls through to
            // rethrow the original error.
            w("Conflicting schedules not found in the response body ${conflictsData}", this)
        }
        throw this
    }

    private fun SuccessResult<ScheduleSetupResponseEntity?>.parseConflictingTimer(): ConflictingTimer? {
        // The timer end is converted with toLong; a null body or a missing conflictingTimerEnd
        // makes the result null, and nothing is logged.
        val conflictingTimer = data?.conflictingTimerEnd
            ?.let { conflictingTimerEnd -> ConflictingTimer(conflictingTimerEnd.toLong()) }
            ?.also { conflictingTimer -> i("Conflicting timer detected - end: $conflictingTimer") }
        return conflictingTimer
    }
}
