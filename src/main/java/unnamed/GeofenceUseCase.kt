/*
 * Use case whose flow registers geofences through the repository and then emits one empty
 * response.
 */
package unnamed

import com.daldevio.base.utility.FlowUseCase
import com.daldevio.base.utility.UseCase

class GeofenceUseCase (private val geofencingRepository: GeofencingRepository) : FlowUseCase(){
    abstract class RequestValues:UseCase.RequestValues{}

    class ResponseValues: UseCase.ResponseValues{}

    private fun createGeofenceFlow(requestValues: RequestValues?): Flow3<ResponseValues> {
        return flow3 {
            geofencingRepository.registerGeofences()
            val responseValues = ResponseValues()
            emit(responseValues)
        }
    }

    override fun executeUseCase(values: UseCase.RequestValues?): Flow3<ResponseValues> {
        // The cast accepts null, but a non-null value of another RequestValues type throws
        // ClassCastException.
        return createGeofenceFlow(values as RequestValues?)
    }
}
