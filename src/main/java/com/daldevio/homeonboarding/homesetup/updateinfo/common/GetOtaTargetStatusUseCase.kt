/*
 * Asks the device onboarding repository whether a device will take an over-the-air update, and
 * emits the answer as a flow. Callers build an OtaTargetRequest with the device id, version,
 * firmware type and variant. executeUseCase passes these to getOtaStatus inside a cold flow, so
 * the repository call runs only when the flow is collected. The returned willOta flag is then
 * wrapped in an OtaTargetStatus.
 */
package com.daldevio.homeonboarding.homesetup.updateinfo.common

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceOnboardingRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class GetOtaTargetStatusUseCase(
    @ScopeId(name = "userSessionId")
    private val deviceOnboardingRepository: DeviceOnboardingRepository
) : FlowUseCase<GetOtaTargetStatusUseCase.OtaTargetRequest, GetOtaTargetStatusUseCase.OtaTargetStatus>(), Loggable {

    override val domain: Domain = Domain.HOMEONBOARDING
    override val fileName: String = "GetOtaStatusUseCase"
    override fun executeUseCase(requestValues: OtaTargetRequest?): Flow<OtaTargetStatus> {
        return flow {
            // The field names change on the way to the repository: firmwareType is sent as
            // deviceType, and firmwareVariant is sent as currentOtaVersion.
            withRequestValues(requestValues) { requestValues ->
                val response = deviceOnboardingRepository.getOtaStatus(
                    deviceId = requestValues.deviceId,
                    deviceType = requestValues.firmwareType,
                    deviceVersion = requestValues.deviceVersion,
                    currentOtaVersion = requestValues.firmwareVariant
                )
                emit(OtaTargetStatus(willOta = response.willOta))
            }
        }
    }

    class OtaTargetRequest(
        val deviceId: String,
        val deviceVersion: String,
        val firmwareType: Int,
        val firmwareVariant: Int,
    ) : UseCase.RequestValues

    class OtaTargetStatus(
        val willOta: Boolean
    ) : UseCase.ResponseValues
}
