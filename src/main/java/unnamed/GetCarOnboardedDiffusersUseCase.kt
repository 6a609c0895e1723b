/*
 * Fetches a car diffuser config file as Properties and emits it as a Response in a flow. The
 * request's device version goes into fixed car-type headers that are passed to the repository. Any
 * exception from the fetch is logged and not rethrown, so the Response then carries null instead
 * of failing the flow.
 */
package unnamed

import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import java.util.Properties
import kotlinx.coroutines.flow.flow
import timber.log.Timber

class GetCarOnboardedDiffusersUseCase(private val carDiffuserRepository:CarDiffuserRepository): FlowUseCase<GetCarOnboardedDiffusersUseCase.Request, GetCarOnboardedDiffusersUseCase.Response>(),
Loggable {
    override val domain: Domain = Domain.CARDIFFUSERCONTROL
    override val fileName: String = "GetCarOnboardedDiffusersUseCase"
    override fun executeUseCase(requestValues: Request) = flow {
        withRequestValues(requestValues) { request ->
            var properties :Properties?= null
            try {
                properties = carDiffuserRepository.fetchConfigFile(buildHeaders(request.deviceVersion))
            } catch (e: Exception) {
                Timber.e(this@GetCarOnboardedDiffusersUseCase, "Get Car Diffuser Config File error",e)
            }
            // Runs whether or not the fetch threw, with null properties after an error.
            emit(Response(properties))
        }
    }

    private fun buildHeaders(deviceVersion: String): Map<String, String> {
        return mapOf(
            "pura-device-type" to "car",
            "pura-device-version" to deviceVersion
        )
    }

    class Request(val deviceVersion: String) : UseCase.RequestValues
    class Response(val properties: Properties?) : UseCase.ResponseValues
}
