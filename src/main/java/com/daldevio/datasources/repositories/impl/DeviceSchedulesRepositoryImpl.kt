/*
 * Creates, changes and deletes a home diffuser's schedules through the schedules REST service, and
 * loads schedule templates. Each write checks its ids first, then starts the device data observer,
 * then sends the request. Every response is turned into Success or Failure by handleRestResponse
 * or handleRestResponseWith, and a Failure is rethrown. Create and update read the cached device
 * before the request, so handleConflicts can match a conflicts error against its active schedules.
 * createScheduleV3 uses the newer request shape and maps the stored schedule back through
 * CarDiffuserMapper.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.base.utility.toColorHex
import com.daldevio.datasources.entity.ConflictingTimerTimestamp
import com.daldevio.datasources.entity.ScheduleSetupConflictsException
import com.daldevio.datasources.entity.ScheduleTemplate
import com.daldevio.datasources.entity.asScheduleTemplate
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.convertDaysArrayToMap
import com.daldevio.datasources.entity.diffuser.getFormattedTime
import com.daldevio.datasources.entity.diffuser.getScheduleDurationInMinutes
import com.daldevio.datasources.repositories.DeviceSchedulesRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.utility.CarDiffuserMapper
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.exception.DefaultRetrofitHttpException
import com.daldevio.rest.exception.RetrofitScheduleConflictsError
import com.daldevio.rest.exception.ScheduleConflictsErrorEntity
import com.daldevio.rest.services.schedules.CreateScheduleRequestEntity
import com.daldevio.rest.services.schedules.CreateScheduleRequestEntityV3
import com.daldevio.rest.services.schedules.NightlightRequestEntity
import com.daldevio.rest.services.schedules.ScheduleSetupResponseEntity
import com.daldevio.rest.services.schedules.UpdateScheduleRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import com.daldevio.rest.utility.handleRestResponseWith
import kotlinx.coroutines.rx2.await
import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped
import timber.log.Timber
import com.daldevio.datasources.R

/**
 * Creates, changes and deletes the schedules of a home diffuser over REST. A schedule the server
 * rejects because it overlaps others becomes a ScheduleSetupConflictsException listing the cached
 * schedules it named.
 */
@Scoped(binds = [DeviceSchedulesRepository::class])
@Scope(name = "userSession")
class DeviceSchedulesRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val devicePresenceProvider: DeviceStateRepository,
    private val resourceProvider: ResourceProvider,
) : DeviceSchedulesRepository, Loggable {

    /**
     * This is the Loggable identity; every Timber.i and Timber.w call in this class passes the
     * repository as its first argument.
     */
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "DeviceSchedulesRepository"

    /**
     * Checks no ids and starts no observer; isOnboardingFlow is passed to the service as it is.
     */
    override suspend fun getScheduleTemplates(deviceId: String, isOnboardingFlow: Boolean): List<ScheduleTemplate> {
        // The lambda builds the exception for a failed HTTP call; the string names the call type.
        val result = apiProvider.schedulesService.getScheduleTemplates(deviceId, isOnboardingFlow)
            .handleRestResponseWith("com.daldevio.android.call_type.get_schedules_templates") { DefaultRetrofitHttpException(it) }
        return when (result) {
            is Success -> {
                Timber.i(this, "Loaded schedules templates for $deviceId")
                // A null body or a null templates list gives an empty list, not a failure.
                result.value?.templates?.map { it.asScheduleTemplate() }.orEmpty()
            }
            is Failure -> throw result.throwable
        }
    }

    /**
     * The result is the end of a timer that overlaps the new schedule, or null when there is none.
     */
    @Throws(ScheduleSetupConflictsException::class)
    override suspend fun createSchedule(
        deviceId: String,
        scheduleId: String,
        scheduleEntity: DiffuserSchedule
    ): ConflictingTimerTimestamp? {
        // Both ids are checked before any cache read or network call; the resource provider
        // supplies the message text.
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        requireNotBlank(scheduleId) { resourceProvider.getString(R.string.error_schedule_id_empty) }
        // The cached schedules are read before the request, so conflict ids in an error response
        // can be matched to them.
        val device = getCachedDevice(deviceId, "create")
        // A new schedule is always sent enabled (disableUntil 0).
        val request = CreateScheduleRequestEntity(
            name = scheduleEntity.scheduleName?.value,
            bay = scheduleEntity.bayType.bayIndex,
            start = scheduleEntity.startTime.getFormattedTime(false),
            end = scheduleEntity.endTime.getFormattedTime(false),
            intensity = scheduleEntity.fragranceIntensity.name.lowercase(),
            days = scheduleEntity.transformedDays,
            nightlight = scheduleEntity.lightSettings.toNightlightRequestEntity(),
            disableUntil = 0L
        )
        // The caller chooses the schedule id, and it goes in the request path; failures are built
        // as RetrofitScheduleConflictsError so handleConflicts can read their body.
        val result = apiProvider.schedulesService.createSchedule(deviceId, scheduleId, request)
            .handleRestResponseWith("com.daldevio.android.call_type.create_schedule") { RetrofitScheduleConflictsError(it) }
        // handleConflicts returns Nothing, so the Failure branch always throws and the when yields
        // only the Success value.
        return when (result) {
            is Success -> {
                Timber.i(this, "Schedule for $deviceId was created")
                result.value.toConflictingTimerTimestamp()
            }
            is Failure -> result.throwable.handleConflicts(device.scheduling.activeSchedules)
        }
    }

    /**
     * Works like createSchedule, except that the id comes from the schedule itself and the stored
     * disabledUntil is sent.
     */
    @Throws(ScheduleSetupConflictsException::class)
    override suspend fun updateSchedule(deviceId: String, scheduleEntity: DiffuserSchedule): ConflictingTimerTimestamp? {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        // The schedule is addressed by its own id.
        val scheduleId = scheduleEntity.scheduleId.orEmpty()
        // A null scheduleId became "" above, so a missing id fails here as blank.
        requireNotBlank(scheduleId) { resourceProvider.getString(R.string.error_schedule_id_empty) }
        val device = getCachedDevice(deviceId, "update")
        // Same fields as create, except the stored disabledUntil is kept.
        val request = UpdateScheduleRequestEntity(
            name = scheduleEntity.scheduleName?.value,
            bay = scheduleEntity.bayType.bayIndex,
            start = scheduleEntity.startTime.getFormattedTime(false),
            end = scheduleEntity.endTime.getFormattedTime(false),
            intensity = scheduleEntity.fragranceIntensity.name.lowercase(),
            days = scheduleEntity.transformedDays,
            nightlight = scheduleEntity.lightSettings.toNightlightRequestEntity(),
            disableUntil = scheduleEntity.disabledUntil
        )
        val result = apiProvider.schedulesService.updateSchedule(deviceId, scheduleId, request)
            .handleRestResponseWith("com.daldevio.android.call_type.update_schedule") { RetrofitScheduleConflictsError(it) }
        return when (result) {
            is Success -> {
                Timber.i(this, "Schedule $scheduleId for $deviceId was updated")
                result.value.toConflictingTimerTimestamp()
            }
            is Failure -> result.throwable.handleConflicts(device.scheduling.activeSchedules)
        }
    }

    /**
     * Uses plain handleRestResponse, so a failure is rethrown as it is and never becomes a
     * conflicts exception.
     */
    override suspend fun deleteSchedule(deviceId: String, scheduleId: String) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        requireNotBlank(scheduleId) { resourceProvider.getString(R.string.error_schedule_id_empty) }
        // Like every write here, the observer is started before the request; nothing is read from
        // the cache.
        devicePresenceProvider.startDataObserver()
        when (val result = apiProvider.schedulesService.deleteSchedule(deviceId, scheduleId)
            .handleRestResponse("com.daldevio.android.call_type.delete_schedule")) {
            is Success -> Timber.i(this, "Schedule $scheduleId was removed from $deviceId")
            is Failure -> throw result.throwable
        }
    }

    /**
     * Clears every schedule of the device in one call; only the device id is checked.
     */
    override suspend fun deleteAllSchedules(deviceId: String) {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        devicePresenceProvider.startDataObserver()
        when (val result = apiProvider.schedulesService.deleteAllSchedules(deviceId)
            .handleRestResponse("com.daldevio.android.call_type.delete_all_schedules")) {
            is Success -> Timber.i(this, "All schedules were removed from $deviceId")
            is Failure -> throw result.throwable
        }
    }

    /**
     * The schedule goes out as its start ("HHMM" as a number), its length in minutes (a range
     * over midnight wraps to the next day) and one flag per weekday; the server answers with the
     * stored schedule.
     */
    override suspend fun createScheduleV3(deviceId: String, scheduleEntity: DiffuserSchedule): DiffuserSchedule {
        requireNotBlank(deviceId) { resourceProvider.getString(R.string.error_device_id_empty) }
        devicePresenceProvider.startDataObserver()
        // Example: a difference of -1200 minutes gains MINUTES_PER_DAY (1440) and becomes 240;
        // zero and positive values stay as they are.
        val duration = getScheduleDurationInMinutes(scheduleEntity.startTime, scheduleEntity.endTime)
            .let { if (it < 0) it + MINUTES_PER_DAY else it }
        // start turns the "HHMM" text into an Int, so "0730" is sent as 730. A null disable is
        // sent as false.
        val request = CreateScheduleRequestEntityV3(
            name = scheduleEntity.scheduleName?.value,
            bay = scheduleEntity.bayType.bayIndex,
            start = scheduleEntity.startTime.getFormattedTime(false).toInt(),
            duration = duration,
            intensity = scheduleEntity.fragranceIntensity.name.lowercase(),
            days = scheduleEntity.transformedDays.convertDaysArrayToMap(),
            nightlight = scheduleEntity.lightSettings.toNightlightRequestEntity(),
            disable = scheduleEntity.disable ?: false
        )
        // Unlike create and update, this call reads no cached device and does not translate
        // conflicts.
        return when (val result = apiProvider.schedulesService.createScheduleV3(deviceId, request)
            .handleRestResponse("com.daldevio.android.call_type.create_schedule")) {
            is Success -> {
                Timber.i(this, "Schedule for $deviceId was created")
                // The body is mapped like a device-list schedule, so the result is keyed by its
                // number when it has one; a null body is an error.
                result.value?.let { CarDiffuserMapper.toDiffuserSchedule(it) }
                    ?: throw IllegalStateException("Empty response from create schedule API")
            }
            is Failure -> throw result.throwable
        }
    }

    /**
     * action only goes into the log line. The observer is started before the lookup, and await
     * suspends until the Rx source emits the optional device.
     */
    private suspend fun getCachedDevice(deviceId: String, action: String): HomeDiffuser {
        devicePresenceProvider.startDataObserver()
        val optionalDevice = devicePresenceProvider.getHomeDiffuser(deviceId).await()
        // An absent device is an IllegalStateException with the localized not-found message, so no
        // request is sent.
        if (optionalDevice.isEmpty()) {
            Timber.w(this, "Cannot retrieve device to $action a schedule")
            throw IllegalStateException(resourceProvider.getString(R.string.error_device_not_found))
        }
        return optionalDevice.get()
    }

    /** A missing body or end time means no timer conflicts. */
    private fun ScheduleSetupResponseEntity?.toConflictingTimerTimestamp(): ConflictingTimerTimestamp? {
        // A null receiver and a null conflictingTimerEnd both end here with null.
        val end = this?.conflictingTimerEnd ?: return null
        Timber.i(this@DeviceSchedulesRepositoryImpl, "Conflicting timer detected - end: $end")
        return ConflictingTimerTimestamp(end)
    }

    /**
     * Always throws: a ScheduleSetupConflictsException when the error names cached schedules,
     * otherwise the error itself.
     */
    private fun Throwable.handleConflicts(existingSchedules: Map<String, DiffuserSchedule>): Nothing {
        // Only conflicts errors are inspected; any other throwable falls through to the rethrow at
        // the end.
        if (this is RetrofitScheduleConflictsError) {
            val conflictsData = (error as ScheduleConflictsErrorEntity).errorData
            // Server ids missing from the cache are dropped; for example, ids ["2", "7"] with only
            // "2" cached give one schedule.
            val conflictingSchedules = conflictsData?.conflictingSchedules?.mapNotNull { existingSchedules[it] }
            if (!conflictingSchedules.isNullOrEmpty()) {
                Timber.w(this@DeviceSchedulesRepositoryImpl, "Conflicting schedules detected ${conflictingSchedules.map { it.scheduleId }}")
                throw ScheduleSetupConflictsException(conflictingSchedules)
            }
            // The conflicts body named no cached schedule, so the original error is rethrown after
            // this log.
            Timber.w(this@DeviceSchedulesRepositoryImpl, "Conflicting schedules not found in the response body $conflictsData", this)
        }
        throw this
    }

    /**
     * Create, update and V3 send the nightlight the same way: the colour Int is sent as a hex
     * string.
     */
    private fun DiffuserLightSettings.toNightlightRequestEntity() =
        NightlightRequestEntity(active = isActive, color = color.toColorHex(), brightness = brightness)

    private companion object {
        // Added to a negative schedule length so that a range over midnight becomes a positive
        // number of minutes.
        const val MINUTES_PER_DAY = 24 * 60
    }
}
