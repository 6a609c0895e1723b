/*
 * Emits one Response with the first list the repository's fragrance flow produces, or an empty
 * list when that value is null or the flow completes empty; the read runs only when the returned
 * cold flow is collected.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow

class FetchFragrancesUseCase(
    private val repository: FragranceRepository
) : FlowUseCase<FetchFragrancesUseCase.Request, FetchFragrancesUseCase.Response>() {

    abstract class Request : UseCase.RequestValues
    class Response(val items: List<FragranceEntity>) : UseCase.ResponseValues

    override fun executeUseCase(values: Request?): Flow<Response> {
        ArgumentValidator.validate(values)

        return fetchFragrances(null)
    }

    fun fetchFragrances(requestValues: Request?): Flow<Response> = flow {
        val fragrances = repository.getFragranceFlow().firstOrNull()
        emit(Response(fragrances ?: emptyList()))
    }
}
