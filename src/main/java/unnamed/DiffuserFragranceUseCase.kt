/*
 * Builds a one-shot response for a diffuser device and its left and right fragrances. It combines
 * the device's observed state with two fragrance lookups, then emits only the first combined
 * value. The returned flow therefore emits at most once. Missing fragrances are replaced with
 * empty entities.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

class DiffuserFragranceUseCase(
    private val deviceStateRepository: DeviceStateRepository,
    private val fragranceRepository: FragranceRepository
) : FlowUseCase<DiffuserFragranceUseCase.FragranceRequest, DiffuserFragranceUseCase.FragranceResponse>() {
    class FragranceRequest(
        val deviceId: String,
        val fragranceId: String?,
        val roomId: String?,
        val fragranceRightId: String?
    ) : UseCase.RequestValues {
    }

    class FragranceResponse(
        val homeDiffuser: HomeDiffuser,
        val fragranceLeftEntity: FragranceEntity,
        val fragranceRightEntity: FragranceEntity,
    ) : UseCase.ResponseValues {
    }

    /**
     * combine produces a value only after every source has emitted. If any source completes
     * without emitting, firstOrNull yields null and the flow completes without emitting.
     */
    override fun executeUseCase(requestValues: FragranceRequest?): Flow<FragranceResponse?> = flow {
       // Because flow is cold, a null request fails when the flow is collected, not when it is
       // created.
       if (requestValues == null) throw NullPointerException("No request values passed to the UseCase")
       combine(
            deviceStateRepository
                .observeDevice(requestValues.deviceId)
                .filter { it.isEmpty() == false }
                .map { it.get() as HomeDiffuser }
                .wrap(),
            fragranceRepository
                .getFragrance(requestValues.fragranceId),
            fragranceRepository
                .getFragrance(requestValues.fragranceRightId))
        {
                // homeDiffuser is asserted non-null, so a null from the device source throws
                // NullPointerException.
                homeDiffuser,
                fragranceLeft,
                fragranceRight ->

            FragranceResponse(
                homeDiffuser = homeDiffuser!!,
                fragranceLeftEntity = fragranceLeft ?: FragranceEntity.empty(),
                fragranceRightEntity = fragranceRight ?: FragranceEntity.empty()
            )

        }.firstOrNull().let { r -> if (r != null) emit(r) }
    }
}
