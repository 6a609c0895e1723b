/*
 * Streams one diffuser's state from the repository. Updates are debounced on the computation
 * scheduler, and empty Optionals are dropped. The first item is bounded by a timeout, and each
 * item is wrapped in a DiffuserResponse. The result then passes through rbe.a and runs on the IO
 * dispatcher. As a Loggable it reports the DEVICESETUP domain.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.rx.Optional
import com.daldevio.base.rx.RxSchedulers
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.UseCase
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOn

class ObserveDiffuserUseCase2(
    private val deviceStateRepository: DeviceStateRepository
) : FlowUseCase<ObserveDiffuserUseCase2.DiffuserRequest, ObserveDiffuserUseCase2.DiffuserResponse>(), Loggable {

    override fun executeUseCase(requestValues: DiffuserRequest?): Flow<DiffuserResponse> {
        if (requestValues == null) {
            throw NullPointerException("No request values passed to the UseCase")
        }
        val firstDataTimeout = requestValues.firstDataTimeoutInMillis
        // The filter runs after the debounce, so an empty value can replace a pending one and then
        // be dropped. With the defaults, updates settle for 50 ms, and the first-item timeout is
        // 45000 ms.
        return deviceStateRepository.observeDevice(requestValues.diffuserId)
            .debounce(requestValues.debounceInMillis, TimeUnit.MILLISECONDS, RxSchedulers.computation)
            .filter { !it.isEmpty }
            .timeoutFirstItem(firstDataTimeout, TimeUnit.MILLISECONDS)
            .map(::toDeviceState)
            .let { rbe.a(it) }
            .flowOn(LocalDispatchers.IO)
    }

    companion object {
        private fun toDeviceState(deviceEntity: Optional<HomeDiffuser>) = deviceEntity.let {
            DiffuserResponse(
                diffuser = if (deviceEntity.isEmpty) null else deviceEntity.get(),
            )
        }
    }

    /**
     * debounceInMillis defaults to 50 and firstDataTimeoutInMillis to 45000; both are read as
     * milliseconds.
     */
    class DiffuserRequest(
        val diffuserId: String,
        val debounceInMillis: Long = 50,
        val firstDataTimeoutInMillis: Long = 45000
    ) : UseCase.RequestValues
    class DiffuserResponse(val diffuser: HomeDiffuser?) : UseCase.ResponseValues

    override val domain: Domain
        get() = Domain.DEVICESETUP
    /**
     * This name is used for logging and differs from the class name.
     */
    override val fileName: String
        get() = "ObserveDiffuserUseCase"
}
