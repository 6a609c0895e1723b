package unnamed

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Raw JSON passthrough: fetches the given URL and returns the body as an untyped map.
 */
interface JsonApi {

    /**
     * The full URL is passed as given, and the body is returned untyped.
     */
    @GET
    suspend fun fetch(
        @Url url: String,
    ): Response<Map<String, Any>>
}
