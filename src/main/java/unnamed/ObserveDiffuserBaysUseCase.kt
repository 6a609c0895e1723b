/*
 * Turns the repository's device stream for one id into a stream of its first and second bays plus
 * the diffuser name as an EmojiString. executeUseCase rejects a null request, maps each
 * Optional<HomeDiffuser> through toBaysResponse, debounces by 100 ms, passes the result to rbe.a
 * and runs it on the IO dispatcher.
 */
package unnamed

import com.daldevio.base.entities.DiffuserBayType
import com.daldevio.base.rx.Optional
import com.daldevio.base.utility.EmojiString
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class ObserveDiffuserBaysUseCase(
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveDiffuserBaysUseCase.BaysRequest, ObserveDiffuserBaysUseCase.BaysResponse>() {

    override fun executeUseCase(requestValues: BaysRequest?): Flow<BaysResponse> {
        // A null request throws at once, when the method is called, not inside the returned flow.
        if (requestValues == null) {
            throw NullPointerException("No request value passed to the UseCase")
        }
        // Mapping comes before debouncing, so every update is mapped, but an item is emitted only
        // after 100 ms pass with no newer one.
        val flow = deviceStateRepository.observeDevice(requestValues.deviceId)
            .map(ObserveDiffuserBaysUseCase::toBaysResponse)
            .debounce(100, TimeUnit.MILLISECONDS)
        return rbe.a(flow).flowOn(LocalDispatchers.IO)
    }

    companion object {
        fun toBaysResponse(deviceEntity: Optional<HomeDiffuser>): BaysResponse {
            return BaysResponse(
                deviceEntity.get().let {
                    // The map always has both keys; a bay missing from the device gives a null
                    // value, not a missing key.
                    mapOf(
                        DiffuserBayType.FIRST_BAY to it.bays[DiffuserBayType.FIRST_BAY],
                        DiffuserBayType.SECOND_BAY to it.bays[DiffuserBayType.SECOND_BAY]
                    )
                },
                deviceEntity.get().diffuserName.toEmojiString()
            )
        }
        
    }

    class BaysRequest(val deviceId: String) : UseCase.RequestValues

    class BaysResponse(
        val bays: Map<DiffuserBayType, HomeBay?>,
        val diffuserName: EmojiString
    ) : UseCase.ResponseValues
}
