/*
 * Declares suspend calls for fragrance data: the whole catalogue, one car fragrance by its code,
 * how much of a vial remains, and suggestions. Each call returns the raw Retrofit Response, so
 * callers check the status and read the body themselves.
 */
package unnamed

import com.daldevio.rest.services.fragrance.FragranceRemainingResponseEntity
import com.daldevio.rest.services.fragrance.GetFragrancesResponseEntity
import com.daldevio.rest.services.fragrance.SuggestedFragrancesResponseEntity
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path

/**
 * Retrofit service for the fragrance catalogue.
 */
interface FragranceService {
    @GET("fragrances")
    suspend fun getAllFragrances(): Response<GetFragrancesResponseEntity>

    /**
     * Answers with the same list shape as getAllFragrances, holding the one car fragrance.
     */
    @GET("fragrances/car/{fragranceCode}")
    suspend fun getCarFragrance(@Path("fragranceCode") fragranceCode: String): Response<GetFragrancesResponseEntity>

    /**
     * The vial id fills the path segment as given. Retrofit URL-encodes path values by default.
     */
    @GET("fragrances/vials/{vialId}/remaining")
    suspend fun getFragrancePercentageRemaining(@Path("vialId") vialId: String): Response<FragranceRemainingResponseEntity>

    @GET("fragrances/suggestions")
    suspend fun suggestFragrances(): Response<SuggestedFragrancesResponseEntity>
}
