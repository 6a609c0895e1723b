/*
 * Declares the suspend Retrofit calls of the Alexa skill link: fetching the app URLs, then
 * reading, creating and removing the link. Each returns the raw Response, so callers check the
 * status and body themselves.
 */
package unnamed

import com.daldevio.rest.services.smarthome.GetAlexaAppUrlsRequestEntity
import com.daldevio.rest.services.smarthome.GetAlexaAppUrlsResponseEntity
import com.daldevio.rest.services.smarthome.GetAlexaLinkStatusResponseEntity
import com.daldevio.rest.services.smarthome.LinkAlexaRequestEntity
import com.daldevio.rest.services.smarthome.LinkAlexaResponseEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * Retrofit service for linking the Alexa skill.
 */
interface SmartHomeService {
    @POST("smarthome/alexa/urls")
    suspend fun getAlexaAppUrls(@Body requestEntity: GetAlexaAppUrlsRequestEntity): Response<GetAlexaAppUrlsResponseEntity>

    @GET("smarthome/alexa/link")
    suspend fun getAlexaLinkStatus(): Response<GetAlexaLinkStatusResponseEntity>

    @POST("smarthome/alexa/link")
    suspend fun linkAlexa(@Body requestEntity: LinkAlexaRequestEntity): Response<LinkAlexaResponseEntity>

    /**
     * Shares its path with the GET and POST above; only the HTTP method makes this call the
     * unlink, and its Response<Unit> has no body to read.
     */
    @DELETE("smarthome/alexa/link")
    suspend fun unlinkAlexa(): Response<Unit>
}
