/*
 * Sends a fragrance-intensity change for one diffuser bay through DeviceControlRepository and
 * builds a test that checks a HomeDiffuser state for that change. executeUpdate calls the
 * repository inside a cold flow and then emits one empty BayIntensityUpdate.
 * getVerifyUpdatePredicate uses the controller type to pick which stored intensity to compare.
 * Both methods read the same BayIntensityRequestValues, and the state repository is only passed to
 * the ObserveUpdateUseCase constructor.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import com.daldevio.datasources.entity.diffuser.DefaultController
import com.daldevio.datasources.entity.diffuser.DiffuserController
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.entity.diffuser.ScheduleController
import com.daldevio.datasources.entity.diffuser.TimerController
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import io.reactivex.functions.Predicate as UpdatePredicate

@Factory
class TuneBayIntensityWifiUseCase(
    @ScopeId(name = "userSessionId") deviceStateRepository: DeviceStateRepository,
    @ScopeId(name = "userSessionId") private val deviceControlRepository: DeviceControlRepository
) : ObserveUpdateUseCase<TuneBayIntensityWifiUseCase.BayIntensityRequestValues, TuneBayIntensityWifiUseCase.BayIntensityUpdate>(deviceStateRepository) {
    /**
     * Nothing is sent until the flow is collected; if updateFragranceIntensity throws, the
     * exception reaches the collector and no BayIntensityUpdate is emitted.
     */
    override fun executeUpdate(requestValues: BayIntensityRequestValues): Flow<BayIntensityUpdate> = flow {
        deviceControlRepository.updateFragranceIntensity(
            deviceId = requestValues.deviceId,
            bayType = requestValues.bayType,
            intensity = requestValues.intensity,
            controller = requestValues.controller
        )

        emit(BayIntensityUpdate())
    }

    /**
     * The test is true for an offline device, whatever the request holds. For a timer or schedule
     * controller, a missing timer or an unknown scheduleId gives null, which never equals the
     * non-null requested intensity, so the test is false; any controller type not listed is also
     * false.
     */
    override fun getVerifyUpdatePredicate(requestValues: BayIntensityRequestValues) = UpdatePredicate<HomeDiffuser> { device: HomeDiffuser ->
        !device.isOnline || when (requestValues.controller) {
            is TimerController -> device.timer?.fragranceIntensity == requestValues.intensity
            is ScheduleController -> device.scheduling.getSchedule(requestValues.controller.scheduleId)?.fragranceIntensity == requestValues.intensity
            is DefaultController -> when(requestValues.bayType) {
                // Only FIRST_BAY reads bay1Intensity; every other DiffuserBayType value is
                // compared against bay2Intensity.
                DiffuserBayType.FIRST_BAY -> device.defaultSettings.bay1Intensity
                else -> device.defaultSettings.bay2Intensity

            } == requestValues.intensity

            else -> false
        }
    }
    
    /**
     * deviceId goes up to DeviceUpdateRequest, and the controller's subtype decides which device
     * field the predicate compares with intensity.
     */
    class BayIntensityRequestValues(deviceId: String, val bayType: DiffuserBayType, val intensity: FragranceIntensity, val controller: DiffuserController) : ObserveUpdateUseCase.DeviceUpdateRequest(deviceId)
    class BayIntensityUpdate : ObserveUpdateUseCase.DeviceUpdateResponse()
}
