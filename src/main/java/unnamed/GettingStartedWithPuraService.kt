package unnamed

import com.daldevio.rest.services.gettingstartedwithpura.GettingStartedWithPuraResponseEntities
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Url

/**
 * Reads the getting-started content from the CDN URL the feature flag gives.
 */
interface GettingStartedWithPuraService {
    @GET
    suspend fun fetch(@Url url: String): Response<GettingStartedWithPuraResponseEntities>
}
