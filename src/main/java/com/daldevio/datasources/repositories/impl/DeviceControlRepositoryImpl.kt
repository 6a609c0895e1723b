/*
 * Sends diffuser control commands for one device through the REST device control service and turns
 * failed calls into exceptions for the suspend caller. Each public method first rejects a blank
 * device id. Most methods then start the state repository's data observer, build a request entity,
 * send it, and either log on Success or throw on Failure. The intensity and nightlight calls
 * switch to V3 endpoints when the remote V2M2 schedules flag is on. A timer update first reads the
 * home diffuser from the state repository, so that a schedule conflict reply can be turned into a
 * TimerConflictException using the device's active controller and schedules.
 */
package com.daldevio.datasources.repositories.impl

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.utility.ResourceProvider
import com.daldevio.base.utility.requireNotBlank
import com.daldevio.base.utility.toColorHex
import com.daldevio.datasources.entity.TimerConflictException
import com.daldevio.datasources.entity.diffuser.AwayModeController
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.DiffuserLightSettings
import com.daldevio.datasources.entity.diffuser.DiffuserSchedule
import com.daldevio.datasources.entity.diffuser.DiffuserTimer
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.IdleController
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.exception.RetrofitScheduleConflictsError
import com.daldevio.rest.exception.ScheduleConflictsErrorEntity
import com.daldevio.rest.services.devicecontrol.SetAlwaysOnRequestEntity
import com.daldevio.rest.services.devicecontrol.SetDiffusionModeRequestEntity
import com.daldevio.rest.services.devicecontrol.SetFragranceIntensityRequestEntity
import com.daldevio.rest.services.devicecontrol.SetNightlightRequestEntity
import com.daldevio.rest.services.devicecontrol.SetTimerRequestEntity
import com.daldevio.rest.utility.Failure
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import com.daldevio.rest.utility.handleRestResponseWith

import java.util.Locale

import kotlinx.coroutines.rx2.await

import org.koin.core.annotation.Scope
import org.koin.core.annotation.Scoped

import timber.log.Timber
import unnamed.ErrorCodeMapper
import com.daldevio.datasources.R

/**
 * Koin creates one instance per userSession scope and binds it as DeviceControlRepository. The
 * constructor supplies the REST services, the localized error messages and the cached device
 * state.
 */
@Suppress("TooManyFunctions") // Suppress "TooManyFunctions" as this is a repository class
@Scope(name = "userSession")
@Scoped(binds = [DeviceControlRepository::class])
internal class DeviceControlRepositoryImpl(
        private val apiProvider: ApiProvider,
        private val resourceProvider: ResourceProvider,
        private val deviceStateRepository: DeviceStateRepository
) : DeviceControlRepository,
        Loggable {

    /**
     * domain and fileName tag this class's Timber output.
     */
    override val domain: Domain = Domain.DATASOURCES
    override val fileName: String = "DeviceControlRepository"

    /**
     * The mode string is sent as given. requireNotBlank rejects a blank deviceId with the
     * localized empty-id message before any network call is made.
     */
    override suspend fun changeDiffusionMode(deviceId: String, mode: String) {

        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        deviceStateRepository.startDataObserver()

        val requestEntity = SetDiffusionModeRequestEntity(mode)
        val serviceCall = apiProvider.deviceControlService
            .postSetDiffusionModeAsync(deviceId, requestEntity)

        // The call type string tags this request for handleRestResponse. Success only logs, and
        // Failure rethrows its throwable to the caller.
        when (val result = serviceCall.handleRestResponse("com.daldevio.android.call_type.set_diffusionmode")) {
            is Success -> Timber.i(this, "Diffusion Mode was updated")
            is Failure -> throw result.throwable
        }

    }

    /**
     * Unlike the other commands, this method does not start the data observer itself.
     * updateDefaultBay calls it for the NONE bay after that method has already started the
     * observer.
     */
    override suspend fun stopDiffuser(deviceId: String) {

        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        val serviceCall = apiProvider.deviceControlService
            .postStopDiffuser(deviceId)

        when (val result = serviceCall.handleRestResponse("com.daldevio.android.call_type.stop_diffuser")) {
            is Success -> Timber.i(this, "Diffuser was stopped")
            is Failure -> throw result.throwable
        }

    }

    override suspend fun updateDefaultBay(
            deviceId: String,
            bayType: DiffuserBayType,
            isTimerRunning: Boolean,
            scheduleIdEndTimePair: Pair<String, Long>?
    ) {

        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        deviceStateRepository.startDataObserver()

        // NONE has no bay to keep running, so choosing it stops the diffuser instead, and the
        // return skips the always-on request.
        if (bayType == DiffuserBayType.NONE) {
            stopDiffuser(deviceId)
            return
        }

        // The always-on request carries only the index of the chosen bay.
        val requestEntity = SetAlwaysOnRequestEntity(bayType.bayIndex)

        val serviceCall = apiProvider.deviceControlService
            .postSetAlwaysOn(deviceId, requestEntity)

        when (val result = serviceCall.handleRestResponse("com.daldevio.android.call_type.update_default_bay")) {
            is Success -> Timber.i(this, "Always on was updated to ${bayType.bayIndex}")
            is Failure -> throw result.throwable
        }

    }

    override suspend fun updateFragranceIntensity(
            deviceId: String,
            bayType: DiffuserBayType,
            intensity: FragranceIntensity,
            controller: DiffuserController
    ) {

        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        // NONE is rejected before the observer is started, so an invalid bay triggers no state
        // repository work.
        if (bayType == DiffuserBayType.NONE) {
            throw IllegalArgumentException(
                    resourceProvider.getString(R.string.error_device_bay_type_none)
            )
        }

        deviceStateRepository.startDataObserver()

        // controller.raw names the controller the setting applies to. The intensity enum name is
        // lowercased with Locale.ROOT, so the value sent does not depend on the device locale.
        val requestEntity = SetFragranceIntensityRequestEntity(
                controller = controller.raw,
                bayIndex = bayType.bayIndex,
                fragranceIntensity = intensity.name.lowercase(Locale.ROOT)
        )

        // The flag is read on every call. When it is on, the V3 endpoint receives the same request
        // entity; otherwise the older endpoint does.
        val serviceCall = if (!FeatureFlags.Remote.isSchedulesVersion2M2Enabled)
            apiProvider.deviceControlService.postSetFragranceIntensityAsync(deviceId, requestEntity)
        else
            apiProvider.deviceControlService.postSetFragranceIntensityAsyncV3(deviceId, requestEntity)

        when (val result = serviceCall.handleRestResponse("com.daldevio.android.call_type.set_fragrance_intensity")) {
            is Success -> Timber.i(this, "Fragrance intensity was updated")
            is Failure -> throw result.throwable
        }

    }

    override suspend fun updateNightlight(
            deviceId: String,
            controller: DiffuserController,
            lightSettings: DiffuserLightSettings
    ) {

        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        // Away mode and idle controllers are refused before any request is made. The controller
        // itself is formatted into the error message.
        if (controller is AwayModeController || controller is IdleController) {
            throw IllegalArgumentException(resourceProvider
                    .getString(R.string.error_invalid_controller_provided, controller))
        }

        deviceStateRepository.startDataObserver()

        // The light color is converted with toColorHex for the request, while isActive and
        // brightness pass through unchanged.
        val requestEntity = SetNightlightRequestEntity(
                controller = controller.raw,
                isActive = lightSettings.isActive,
                color = lightSettings.color.toColorHex(),
                brightness = lightSettings.brightness
        )

        // The endpoint is chosen by the same remote flag as for fragrance intensity.
        val serviceCall = if (!FeatureFlags.Remote.isSchedulesVersion2M2Enabled)
            apiProvider.deviceControlService.postSetNightlightAsync(deviceId, requestEntity)
        else
            apiProvider.deviceControlService.postSetNightlightAsyncV3(deviceId, requestEntity)

        when (val result = serviceCall.handleRestResponse("com.daldevio.android.call_type.set_nightlight")) {
            is Success -> Timber.i(this, "Nightlight was updated")
            is Failure -> throw result.throwable
        }

    }

    /**
     * forceUpdate is sent as the request's override field.
     */
    override suspend fun updateTimer(
            deviceId: String,
            timer: DiffuserTimer,
            forceUpdate: Boolean
    ) {

        requireNotBlank(deviceId) {
            resourceProvider.getString(R.string.error_device_id_empty)
        }

        deviceStateRepository.startDataObserver()

        // Get the current active controller from the device
        val result = deviceStateRepository.getHomeDiffuser(deviceId).await()
        // The device lookup is awaited from an Rx source. An empty result means no timer request
        // is sent, and an IllegalStateException with the not-found message is thrown instead.
        if (result.isEmpty()) {
            Timber.e(this, "Cannot retrieve device to create a timer")
            throw IllegalStateException(resourceProvider
                    .getString(R.string.error_device_not_found))
        }

        // The device and its active controller are captured before the request. This lets
        // handleTimerRequestError compare a conflict reply with the device state at the time of
        // the call.
        val device = result.get() as HomeDiffuser
        val activeController = device.activeController

        val requestEntity = SetTimerRequestEntity(
                bayIndex = timer.bayType.bayIndex,
                fragranceIntensity = timer.fragranceIntensity.name.lowercase(Locale.ROOT),
                startTime = timer.startTime,
                endTime = timer.endTime,
                override = forceUpdate
        )

        val serviceCall = apiProvider.deviceControlService
                .postSetTimer(deviceId, requestEntity)

        // The request error generator wraps error input in RetrofitScheduleConflictsError, the
        // type handleTimerRequestError inspects. Every Failure is passed there, and every path in
        // that method throws.
        when (val result = serviceCall.handleRestResponseWith(
            callType = "com.daldevio.android.call_type.update_timer",
            requestErrorGenerator = {
                RetrofitScheduleConflictsError(it)
            }
        )) {
            is Success -> Timber.i(this, "Timer was set")
            is Failure -> handleTimerRequestError(result.throwable, timer, activeController, device.scheduling.activeSchedules)
        }

    }

    // Always throws: a TimerConflictException when the conflicts can be resolved, otherwise the original error
    private fun handleTimerRequestError(
        exception: Throwable,
        timer: DiffuserTimer,
        activeController: DiffuserController,
        schedules: Map<String, DiffuserSchedule>
    ) {
        // Only RetrofitScheduleConflictsError is examined; any other throwable is rethrown
        // unchanged.
        when (exception) {
            is RetrofitScheduleConflictsError -> {
                // With the V2M2 flag on, only the presence of conflicting ids matters. A null or
                // empty list rethrows the original error; otherwise a TimerConflictException with
                // both flags false is thrown, so the code below is not reached.
                if (FeatureFlags.Remote.isSchedulesVersion2M2Enabled) {
                    val error = exception.error as ScheduleConflictsErrorEntity
                    val conflictingSchedulesIds = error.errorData?.conflictingSchedules
                    if (conflictingSchedulesIds == null
                        || conflictingSchedulesIds.size < 1) {
                        Timber.e(this, "Conflicting schedules not found in the response body ${error.errorData}", exception)
                        throw exception
                    } else {
                        throw TimerConflictException(
                            timer,
                            false,
                            false,
                            ErrorCodeMapper.getErrorCode(exception)
                        )
                    }
                }

                // The error body is read as ScheduleConflictsErrorEntity to obtain the conflicting
                // schedule ids.
                val error = exception.error as ScheduleConflictsErrorEntity

                // Ids are kept only when they match one of the device's active schedules. For
                // example, ids [a, x] with active schedules {a, b} give {a}, and a null id list
                // gives an empty map.
                val conflictingSchedules = error.errorData?.conflictingSchedules
                    ?.mapNotNull { scheduleId ->
                        schedules[scheduleId]?.let { scheduleId to it }
                    }?.toMap() ?: mapOf()

                // If none of the reported ids is an active schedule, there is nothing to resolve
                // locally, so the original error is logged and rethrown.
                if (conflictingSchedules.isEmpty()) {
                    Timber.e(this, "Conflicting schedules not found in the response body ${error.errorData}", exception)
                    throw exception
                }

                // Check that the current controller is part of the conflicting schedules
                val isSchedulingControllerPresent = activeController is ScheduleController
                        && conflictingSchedules.containsKey(activeController.scheduleId)
                // Check if the present conflicting schedules are more than 1,
                // in which case, we can't solve it by simply switching to the return controller
                val shouldSwitchControllerOrStopDiffuser =
                    !(isSchedulingControllerPresent && conflictingSchedules.size <= 1)

                // Worked cases: an active controller on schedule a with conflicts {a} gives true,
                // false; with conflicts {a, b} it gives true, true; a controller that is not a
                // ScheduleController gives false, true. The mapped error code travels with the
                // exception.
                throw TimerConflictException(
                    timer,
                    isSchedulingControllerPresent,
                    shouldSwitchControllerOrStopDiffuser,
                    ErrorCodeMapper.getErrorCode(exception)
                )
            }
            else -> throw exception
        }
    }

}
