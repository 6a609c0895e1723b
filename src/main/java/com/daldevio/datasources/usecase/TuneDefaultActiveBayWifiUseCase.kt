/*
 * Asks DeviceControlRepository to make one bay the default active bay of a diffuser, and builds a
 * test over HomeDiffuser states for that change. executeUpdate makes the repository call inside a
 * cold flow and emits one empty DefaultActiveBayUpdate after it returns. The request's enabled
 * flag is passed as isTimerRunning and its settings pair as scheduleIdEndTimePair. The predicate
 * reads the device's activeController.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.datasources.entity.diffuser.DefaultController
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceControlRepository
import com.daldevio.datasources.repositories.DeviceStateRepository
import kotlin.Pair
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import io.reactivex.functions.Predicate as UpdatePredicate

@Factory
class TuneDefaultActiveBayWifiUseCase(
    @ScopeId(name = "userSessionId") deviceStateRepository: DeviceStateRepository,
    @ScopeId(name = "userSessionId") private val deviceControlRepository: DeviceControlRepository
) : ObserveUpdateUseCase<TuneDefaultActiveBayWifiUseCase.DefaultActiveBayRequestValues, TuneDefaultActiveBayWifiUseCase.DefaultActiveBayUpdate>(deviceStateRepository){
    override fun executeUpdate(requestValues: DefaultActiveBayRequestValues): Flow<DefaultActiveBayUpdate> = flow {
        deviceControlRepository.updateDefaultBay(
            deviceId = requestValues.deviceId,
            bayType = requestValues.bayType,
            isTimerRunning = requestValues.enabled,
            scheduleIdEndTimePair = requestValues.settings
        )

        emit(DefaultActiveBayUpdate())
    }

    override fun getVerifyUpdatePredicate(requestValues: DefaultActiveBayRequestValues) = UpdatePredicate<HomeDiffuser> { device: HomeDiffuser ->
        val activeController = device.activeController
        // The test is true when the device is offline, or the active controller is a
        // DefaultController on the requested bay, or enabled is true with non-null settings. For
        // example, enabled=true with settings=("s1", 100L) passes whatever controller is active.
        // With enabled=true and null settings, the bay still has to match.
        !device.isOnline || ((activeController is DefaultController && activeController.bayType == requestValues.bayType) || (requestValues.enabled && requestValues.settings != null))
    }
    
    /**
     * enabled defaults to false and settings to null, so a request built from only deviceId and
     * bayType passes the predicate only when the device is offline or the bay matches.
     */
    class DefaultActiveBayRequestValues(deviceId: String, val bayType: DiffuserBayType, val enabled: Boolean = false, val settings: Pair<String, Long>? = null) : ObserveUpdateUseCase.DeviceUpdateRequest(deviceId)
    class DefaultActiveBayUpdate : ObserveUpdateUseCase.DeviceUpdateResponse()
}
