/*
 * Declares the remote calls for car diffuser setup as suspend functions, each returning its
 * outcome wrapped in ApiResponse.
 */
package unnamed

import com.daldevio.rest.services.cardiffusersetup.BatchEventRequestEntity
import com.daldevio.rest.services.cardiffusersetup.CarBatchedEventsResponseEntity
import com.daldevio.rest.services.cardiffusersetup.CarCommonBatchEventsRequestEntity
import com.daldevio.rest.services.cardiffusersetup.OnboardCarDiffuserRequestEntity

interface CarDiffuserApi {

    /**
     * The caller supplies the full URL and the headers, and the body comes back raw and unparsed.
     */
    @GetRequest
    suspend fun fetchByUrl(@RequestHeaders headers: Map<String, String>, @UrlParam apiURL: String): ApiResponse<RawResponseBody>

    /**
     * The deviceId argument fills the {deviceId} path segment, and the response type is Unit, so
     * no body is parsed.
     */
    @PostRequest("v2/car/{deviceId}/onboard")
    suspend fun onboardCar(
        @PathParam("deviceId") deviceId: String,
        @RequestBody2 requestEntity: OnboardCarDiffuserRequestEntity
    ): ApiResponse<Unit>

    /**
     * Unlike onboarding, this path has no v2 prefix; the reply is parsed into
     * CarBatchedEventsResponseEntity.
     */
    @PostRequest("car/{deviceId}/batchedEvents")
    suspend fun postBatchedEvents(
        @PathParam("deviceId") deviceId: String,
        @RequestBody2 requestEntity: CarCommonBatchEventsRequestEntity<BatchEventRequestEntity>
    ): ApiResponse<CarBatchedEventsResponseEntity>

}
