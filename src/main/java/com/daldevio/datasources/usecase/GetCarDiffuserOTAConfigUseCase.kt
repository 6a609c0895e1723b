/*
 * Fetches the over-the-air configuration for a car diffuser, given its device id and version, and
 * emits it as one response through a flow. A failure in the repository is logged and returned as
 * null data, so the flow still emits.
 */
package com.daldevio.datasources.usecase

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.diffuser.CarDiffuserOTAData
import com.daldevio.datasources.repositories.CarDiffuserRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId
import timber.log.Timber

@Factory
class GetCarDiffuserOTAConfigUseCase(
    @param:ScopeId(name = "userSessionId")  private val carDiffuserRepository: CarDiffuserRepository,
) : FlowUseCase<GetCarDiffuserOTAConfigUseCase.OtaConfigRequest, GetCarDiffuserOTAConfigUseCase.OtaConfigResponse>(), Loggable {

    override val domain = Domain.CARDIFFUSERCONTROL
    override val fileName = "GetCarOnboardedDiffusersUseCase"

    override fun executeUseCase(requestValues: OtaConfigRequest?): Flow<OtaConfigResponse> {
        return flow {
            withRequestValues(requestValues) { request ->
                val otaResponse = try {
                    // The repository takes the id first and the version second, which is the
                    // reverse of the order in OtaConfigRequest.
                    carDiffuserRepository.getCarDiffuserOTAConfig(request.deviceId, request.deviceVersion)
                } catch (e: Exception) {
                    Timber.e(this@GetCarDiffuserOTAConfigUseCase, "Get Car Diffuser Config File error", e)
                    null
                }
                emit(OtaConfigResponse(otaResponse))
            }
        }
    }

    /**
     * The constructor takes the version before the id, so positional calls must follow that order.
     * Because these are plain classes and not data classes, equals and toString keep their default
     * behaviour.
     */
    class OtaConfigRequest(
        val deviceVersion: String,
        val deviceId: String
    ) : UseCase.RequestValues

    /**
     * data is null when the repository call threw.
     */
    class OtaConfigResponse(
        val data: CarDiffuserOTAData?
    ) : UseCase.ResponseValues
}
