/*
 * Declares suspend calls for the smart-home Alexa account link: reading link status, linking with
 * a request entity, fetching app URLs for a request entity, and unlinking. Each call returns its
 * response entity wrapped in ApiResponse.
 */
package unnamed

import com.daldevio.rest.services.smarthome.GetAlexaAppUrlsRequestEntity
import com.daldevio.rest.services.smarthome.GetAlexaAppUrlsResponseEntity
import com.daldevio.rest.services.smarthome.GetAlexaLinkStatusResponseEntity
import com.daldevio.rest.services.smarthome.LinkAlexaRequestEntity
import com.daldevio.rest.services.smarthome.LinkAlexaResponseEntity

internal interface AlexaApi {

    @my7("smarthome/alexa/link/status")
    suspend fun getLinkStatus(): ApiResponse<GetAlexaLinkStatusResponseEntity>

    @i9c("smarthome/alexa/link")
    suspend fun linkAlexa(@xb1 requestEntity: LinkAlexaRequestEntity): ApiResponse<LinkAlexaResponseEntity>

    @i9c("smarthome/alexa/link/resources")
    suspend fun getAlexaAppUrls(@xb1 requestEntity: GetAlexaAppUrlsRequestEntity): ApiResponse<GetAlexaAppUrlsResponseEntity>

    /**
     * Unlinking yields no payload, so callers learn only success or failure from the ApiResponse.
     */
    @d34("smarthome/alexa/unlink")
    suspend fun unlink(): ApiResponse<Unit>
}
