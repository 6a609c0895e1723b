/*
 * Sends diffuser control commands for one device to the backend: fragrance intensity, timers,
 * always-on bay, nightlight and stop-all. Each command checks its arguments with messages from
 * resourceProvider, awaits deviceStateRepository.ensureReady() (stopDiffuser skips this), builds a
 * request entity and sends it through deviceControlApi() and process with a call-type string. The
 * result is either ApiSuccess, which is logged, or ApiFailure, whose throwable is rethrown.
 * updateTimer also reads the device's current state before the call, so that a schedule-conflict
 * response can be turned into a TimerConflictException against the device's active schedules.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.base.utility.toColorHex
import com.daldevio.datasources.entity.TimerConflictException
import com.daldevio.rest.exception.RetrofitScheduleConflictsError
import com.daldevio.rest.exception.ScheduleConflictsErrorEntity
import com.daldevio.rest.services.devicecontrol.SetAlwaysOnRequestEntity
import com.daldevio.rest.services.devicecontrol.SetFragranceIntensityRequestEntity
import com.daldevio.rest.services.devicecontrol.SetNightlightRequestEntity
import com.daldevio.rest.services.devicecontrol.SetTimerRequestEntity

/**
 * Handles interaction with backend
 */
internal class DeviceControlRepositoryImpl(
    private val apiProvider: ApiProvider,
    private val resourceProvider: ResourceProvider,
    private val deviceStateRepository: DeviceStateRepository,
) : DiffuserControlService, Loggable {

    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "DeviceControlRepository"

    /**
     * Turns a schedule conflict error into a [TimerConflictException]; any other error is rethrown.
     */
    private fun Throwable.handleScheduleConflict(
        newTimer: DiffuserTimer,
        activeDiffuserController: ActiveController,
        activeSchedules: Map<String, DiffuserSchedule>
    ): Nothing {
        val throwable = this
        // Only errors built by the errorMapper in updateTimer match here; every other failure
        // keeps its original type.
        if (throwable !is RetrofitScheduleConflictsError) throw throwable
        // The cast throws ClassCastException if the wrapped error is any other type.
        val error = throwable.error as ScheduleConflictsErrorEntity
        // Keeps only conflicting ids that are found locally, paired with their schedule. For
        // example, a server list [a, b] with only a known locally gives {a}.
        val conflictingSchedules = error.errorData?.conflictingSchedules?.mapNotNull { scheduleId ->
            activeSchedules[scheduleId]?.let { scheduleId to it }
        }?.toMap()
        // Covers a null errorData, a null conflict list, and a list where no id matches: the
        // original error is logged and rethrown.
        if (conflictingSchedules.isNullOrEmpty()) {
            Logger.e(
                this@DeviceControlRepositoryImpl,
                "Conflicting schedules not found in the response body ${error.errorData}",
                throwable
            )
            throw throwable
        }
        // True only when the controller is an ActiveDiffuserController whose activeScheduleId is
        // among the matched conflicts.
        val hasConflictWithActiveDiffuserOnAlwaysOnTimer =
            activeDiffuserController is ActiveDiffuserController &&
                    conflictingSchedules.containsKey(activeDiffuserController.activeScheduleId)
        // With active schedule a: conflicts {a} give false, {a, b} give true, and {b} also give
        // true, because any conflict that excludes the active schedule counts as multiple.
        val hasMultipleConflicts =
            !hasConflictWithActiveDiffuserOnAlwaysOnTimer || conflictingSchedules.size > 1
        throw TimerConflictException(
            newTimer,
            hasConflictWithActiveDiffuserOnAlwaysOnTimer,
            hasMultipleConflicts
        )
    }

    override suspend fun updateFragranceIntensity(
        deviceId: String,
        bayType: DiffuserBayType,
        intensity: FragranceIntensity,
        controller: ActiveController,
    ) {
        // Argument checks run before ensureReady, so bad input fails without waiting on the state
        // repository.
        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        // NONE has no bay to target; the lazy message is built only when the check fails.
        require(bayType != DiffuserBayType.NONE) {
            resourceProvider.getString(R.string.error_device_bay_type_none)
        }

        deviceStateRepository.ensureReady()

        val request = SetFragranceIntensityRequestEntity(
            controllerId = controller.controllerId,
            bayIndex = bayType.bayIndex,
            intensity = intensity.name.lowercase()
        )

        val result = apiProvider
            .deviceControlApi()
            .setFragranceIntensity(deviceId, request)
            .process("com.daldevio.android.call_type.set_fragrance_intensity")
        when (result) {
            is ApiSuccess -> {
                Logger.i(this, "Fragrance intensity was updated")
            }
            is ApiFailure -> {
                throw result.throwable
            }
        }
    }

    override suspend fun updateTimer(
        deviceId: String,
        timer: DiffuserTimer,
        forceUpdate: Boolean
    ) {
        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        deviceStateRepository.ensureReady()

        // Suspends until the first emitted device value; the result is optional-like and checked
        // with isEmpty/get.
        val device = deviceStateRepository.observeDevice(deviceId).await()
        if (device.isEmpty()) {
            Logger.e(this, "Cannot retrieve device to create a timer")
            // error() throws IllegalStateException with the localized not-found message.
            error(resourceProvider.getString(R.string.error_device_not_found))
        }

        // Captured before the request, so conflict mapping uses the controller state from before
        // the timer change.
        val activeController = device.get().controllerMode
        val request = SetTimerRequestEntity(
            bayIndex = timer.bayType.bayIndex,
            intensity = timer.fragranceIntensity.name.lowercase(),
            startTime = timer.startTime,
            endTime = timer.endTime,
            forceUpdate = forceUpdate
        )

        val result = apiProvider
            .deviceControlApi()
            .setTimer(deviceId, request)
            .process("com.daldevio.android.call_type.update_timer", errorMapper = { body ->
                RetrofitScheduleConflictsError(body)
            })
        when (result) {
            is ApiSuccess -> {
                Logger.i(this, "Timer was set")
            }
            is ApiFailure -> {
                // The return type is Nothing, so this branch always throws, either
                // TimerConflictException or the original error.
                result.throwable.handleScheduleConflict(
                    timer,
                    activeController,
                    device.get().scheduling.activeSchedules()
                )
            }
        }
    }

    override suspend fun updateSchedule(
        deviceId: String,
        bayType: DiffuserBayType,
        isTimerRunning: Boolean,
        scheduleIdEndTimePair: Pair<String, Long>?,
    ) {
        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        deviceStateRepository.ensureReady()

        // NONE means stop all bays: stopAll is sent instead of an always-on request, and the
        // method returns early.
        if (bayType == DiffuserBayType.NONE) {
            stopDiffuser(deviceId)
            return
        }

        val request = SetAlwaysOnRequestEntity(
            bayIndex = bayType.bayIndex,
        )

        val result = apiProvider.deviceControlApi()
            .setAlwaysOn(deviceId, request)
            .process("com.daldevio.android.call_type.update_default_bay")
        when (result) {
            is ApiSuccess -> {
                Logger.i(this, "Always on was updated to ${bayType.bayIndex}")
            }
            is ApiFailure -> {
                throw result.throwable
            }
        }
    }

    override suspend fun updateLightSettings(
        deviceId: String,
        controller: ActiveController,
        lightSettings: LightSettings,
    ) {
        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }
        // Away-mode and end-time controllers are rejected; the message includes the offending
        // controller.
        require(controller !is AwayModeController && controller !is EndTimeDiffuserBayState) {
            resourceProvider.getString(
                R.string.error_invalid_controller_provided,
                controller
            )
        }

        deviceStateRepository.ensureReady()

        val request = SetNightlightRequestEntity(
            controllerId = controller.controllerId,
            state = lightSettings.mode,
            color = lightSettings.color.toColorHex(),
            brightness = lightSettings.brightness,
        )

        val result = apiProvider
            .deviceControlApi()
            .setNightlight(deviceId, request)
            .process("com.daldevio.android.call_type.set_nightlight")
        when (result) {
            is ApiSuccess -> {
                Logger.i(this, "Nightlight was updated")
            }
            is ApiFailure -> {
                throw result.throwable
            }
        }
    }

    /**
     * Public and callable on its own; unlike the other commands it does not await ensureReady.
     * When reached through updateSchedule, that wait has already happened.
     */
    suspend fun stopDiffuser(deviceId: String) {
        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        val result = apiProvider.deviceControlApi()
            .stopAll(deviceId)
            .process("com.daldevio.android.call_type.stop_diffuser")
        when (result) {
            is ApiSuccess -> {
                Logger.i(this, "Diffuser was stopped")
            }
            is ApiFailure -> {
                // A failed stop propagates to the caller, including updateSchedule's caller when
                // the bay type is NONE.
                throw result.throwable
            }
        }
    }
}
