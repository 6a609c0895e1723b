/*
 * Flow use case that reads a device's current state once and emits a single BayResponse. A missing
 * device yields both bay types mapped to HomeDiffuserBay.empty. With forceRefresh, every stored
 * bay keeps its data but has its fragrance replaced from the ids in the request. Otherwise the
 * stored bays are emitted unchanged.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow

class DiffuserBaysUseCase(
    private val deviceStateRepository: DeviceStateRepository,
    private val fragranceRepository: FragranceRepository,
) : FlowUseCase<DiffuserBaysUseCase.BayRequest, DiffuserBaysUseCase.BayResponse>() {

    override fun executeUseCase(requestValues: BayRequest?): Flow<BayResponse> = flow {
        withRequestValues(requestValues) { values ->
            val device = deviceStateRepository
                .observeDevice(deviceId = values.deviceId)
                .awaitSimple()

            val bays =
                if (device.isEmpty()) {
                    mapOf(
                        DiffuserBayType.FIRST_BAY to HomeDiffuserBay.empty,
                        DiffuserBayType.SECOND_BAY to HomeDiffuserBay.empty,
                    )
                } else {
                    if (values.forceRefresh) {
                        // mapValues keeps the existing keys, so only bays already present on the
                        // device are refreshed; FIRST_BAY uses firstBayId and every other type
                        // uses secondBayId.
                        device.get().bays.mapValues { (type, bay) ->
                            val rawFragranceId = if (type == DiffuserBayType.FIRST_BAY) {
                                values.firstBayId
                            } else {
                                values.secondBayId
                            }
                            // Only the first three characters are looked up, e.g. "ABC123" queries
                            // "ABC"; a null id, or a null first emission, falls back to the unset
                            // fragrance.
                            val fragrance = rawFragranceId?.let {
                                fragranceRepository
                                    .getFragrance(it.take(3))
                                    .first()
                            } ?: FragranceEntity.unsetFragrance()
                            bay.copy(
                                fragrance = fragrance,
                            )
                        }
                    } else {
                        device.get().bays
                    }
                }

            emit(BayResponse(bays))
        }
    }

    class BayRequest(
        val deviceId: String,
        val forceRefresh: Boolean,
        val firstBayId: String?,
        val secondBayId: String?,
    ) : UseCase.RequestValues

    class BayResponse(
        val bays: Map<DiffuserBayType, HomeDiffuserBay>,
    ) : UseCase.ResponseValues
}
