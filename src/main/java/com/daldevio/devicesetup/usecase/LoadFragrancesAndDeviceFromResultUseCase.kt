/*
 * Loads one home diffuser state and two fragrances by id, then emits them together as a single
 * response. The diffuser comes from an RxJava stream that is turned into a Flow once empty states
 * are removed. The two fragrances come from repository flows. combine waits until all three
 * sources have produced a value, and firstOrNull keeps just that first combined result. Fragrances
 * that resolve to null are replaced with DataFragranceEntity.UNSET_FRAGRANCE, so callers always
 * get non-null fragrance fields.
 */
package com.daldevio.devicesetup.usecase

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import com.daldevio.datasources.entity.DataFragranceEntity
import com.daldevio.datasources.entity.diffuser.HomeDiffuser
import com.daldevio.datasources.repositories.DeviceStateRepository
import com.daldevio.datasources.repositories.FragranceRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.rx2.asFlow
import org.koin.core.annotation.Factory
import org.koin.core.annotation.ScopeId

@Factory
class LoadFragrancesAndDeviceFromResultUseCase(
    @ScopeId(name = "userSessionId")
    private val deviceStateRepository: DeviceStateRepository,
    @ScopeId(name = "userSessionId")
    private val fragranceRepository: FragranceRepository
) : FlowUseCase<LoadFragrancesAndDeviceFromResultUseCase.FragrancesAndDeviceRequest,
        LoadFragrancesAndDeviceFromResultUseCase.FragrancesAndDeviceResponse>() {

    override fun executeUseCase(requestValues: FragrancesAndDeviceRequest?): Flow<FragrancesAndDeviceResponse> = flow {
        // The exception is thrown inside the flow builder, so it reaches the caller when the flow
        // is collected, not when executeUseCase is called.
        if (requestValues == null) {
            throw NullPointerException("No request values passed to the UseCase")
        }
        // combine produces nothing until every source has emitted at least once. firstOrNull then
        // stops collecting, so later diffuser or fragrance updates are never delivered.
        combine(
            // only present diffuser states are passed on
            deviceStateRepository.observeHomeDiffuser(requestValues.deviceId)
                .filter { !it.isEmpty() }
                .map { it.get() as HomeDiffuser }
                .asFlow(),
            fragranceRepository.getHomeFragrance(requestValues.fragranceLeftId),
            fragranceRepository.getHomeFragrance(requestValues.fragranceRightId)
        ) { homeDiffuser, fragranceLeft, fragranceRight ->
            FragrancesAndDeviceResponse(
                homeDiffuser!!,
                fragranceLeft ?: DataFragranceEntity.UNSET_FRAGRANCE,
                fragranceRight ?: DataFragranceEntity.UNSET_FRAGRANCE,
            )
        }
            .firstOrNull()?.let {
                // If any source completes before emitting, combine completes empty and firstOrNull
                // returns null. The returned flow then completes without emitting a response.
                emit(it)
            }
    }

    class FragrancesAndDeviceRequest(
        val deviceId: String,
        val fragranceLeftId: String?,
        val fragranceRightId: String?
    ) : UseCase.RequestValues

    /**
     * Both fragrance fields hold DataFragranceEntity.UNSET_FRAGRANCE when the repository gave null
     * for that side.
     */
    class FragrancesAndDeviceResponse(
        val homeDiffuser: HomeDiffuser,
        val fragranceLeftEntity: DataFragranceEntity,
        val fragranceRightEntity: DataFragranceEntity,
    ) : UseCase.ResponseValues

}
