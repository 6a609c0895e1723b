/*
 * Updates the fragrance recorded for one smart vial in a given diffuser bay by passing the request
 * fields to the device setup repository, all inside a cold flow so nothing runs until the flow is
 * collected. The nullable request goes through withRequestValues before use, and one empty result
 * is emitted after the repository call.
 */
package com.daldevio.devicesetup.unknownfragrance

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.repositories.DeviceSetupRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class UpdateSmartVialFragranceUseCase(
    @ScopeId(name = "userSessionId") private val deviceSetupRepository: DeviceSetupRepository
) :
    FlowUseCase<UpdateSmartVialFragranceUseCase.UpdateSmartVialFragranceParams, UpdateSmartVialFragranceUseCase.UpdateSmartVialFragranceResult>() {

    override fun executeUseCase(requestValues: UpdateSmartVialFragranceParams?): Flow<UpdateSmartVialFragranceResult> =
        flow {
            withRequestValues(requestValues) { request -> with(request) {
                // If this call throws, the emit below is never reached and the exception reaches
                // the flow's collector.
                deviceSetupRepository.updateSmartVialFragrance(
                    deviceId,
                    fragranceCode,
                    vialId,
                    bayType
                )
                // The result carries no data; it only signals that the update step finished.
                emit(UpdateSmartVialFragranceResult())
            } }
        }

    class UpdateSmartVialFragranceParams(
        val deviceId: String,
        val fragranceCode: String,
        val vialId: String,
        val bayType: DiffuserBayType
    ) :
        UseCase.RequestValues


    class UpdateSmartVialFragranceResult :
        UseCase.ResponseValues
}
