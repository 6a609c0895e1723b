/*
 * Sends a fragrance-intensity change for one diffuser bay and defines which device state counts as
 * showing that change. buildFlow calls the control service with the request values and emits one
 * empty FragranceResponse once the call returns. stateFilter turns the same request values into a
 * HomeDiffuser predicate for the UseCase2 base.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.entities.FragranceIntensity
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class SetFragranceIntensityUseCase constructor(
    deviceStateRepository: DeviceStateRepository,
    private val deviceControlRepository: DiffuserControlService
) : UseCase2<SetFragranceIntensityUseCase.RequestValues, SetFragranceIntensityUseCase.FragranceResponse>(deviceStateRepository) {
    override fun buildFlow(requestValues: RequestValues): Flow<SetFragranceIntensityUseCase.FragranceResponse> {
        return flow {
            deviceControlRepository.updateFragranceIntensity(requestValues.deviceId, requestValues.bayType, requestValues.intensity, requestValues.controller)
            // This is emitted only after updateFragranceIntensity returns; if that call throws, no
            // response is emitted.
            emit(FragranceResponse())
        }
    }

    override fun stateFilter(requestValues: RequestValues): Predicate<HomeDiffuser> {
        return Predicate { isMatchingState(requestValues, it) }
    }

    private fun isMatchingState(requestValues: RequestValues, it: HomeDiffuser): Boolean {
        // The value compared depends on the controller: the timer setting, the schedule entry
        // keyed by scheduleId, or the default bay setting. A missing timer or schedule entry
        // yields null and so no match, and any other controller type never matches.
        val matchesCurrentValues = when (requestValues.controller) {
            is TimerControllerMode -> it.timer?.fragranceIntensity == requestValues.intensity
            is ActiveDiffuserController -> it.scheduling[requestValues.controller.scheduleId]?.fragranceIntensity == requestValues.intensity
            is DefaultControllerMode -> {
                // Any bay other than FIRST_BAY is read from secondBayIntensity.
                val updateBayIntensity =
                    if (requestValues.bayType == DiffuserBayType.FIRST_BAY) {
                        it.defaultSettings.firstBayIntensity
                    } else {
                        it.defaultSettings.secondBayIntensity
                    }

                updateBayIntensity == requestValues.intensity
            }
            else -> false
        }
        // if currently offline, then skip the matching values logic
        return !it.isOnline || matchesCurrentValues
    }

    /**
     * Holds the call arguments; deviceId is passed to the UseCase2.RequestValues base rather than
     * stored here.
     */
    class RequestValues(
        deviceId: String,
        val bayType: DiffuserBayType,
        val intensity: FragranceIntensity,
        val controller: ActiveController
    ) : UseCase2.RequestValues(deviceId)

    class FragranceResponse : UseCase2.ResponseValue()
}
