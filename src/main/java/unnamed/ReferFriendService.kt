/*
 * Declares the three refer-a-friend calls as suspend functions that return raw Retrofit responses
 * for the caller to check.
 */
package unnamed

import com.daldevio.rest.services.referfriend.GetCustomerDetailsResponseEntity
import com.daldevio.rest.services.referfriend.IdentifyReferrerRequestEntity
import com.daldevio.rest.services.referfriend.IdentifyReferrerResponseEntity
import com.daldevio.rest.services.referfriend.SendReferralEmailsRequestEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service for the refer-a-friend endpoints; paths are relative to the mobile API base URL.
 */
interface ReferFriendService {
    /**
     * The referrals/customers path serves two calls: this POST identifies a referrer from a
     * request body, and the GET below looks details up by e-mail in the query string.
     */
    @POST("referrals/customers")
    suspend fun identifyReferrer(@Body requestEntity: IdentifyReferrerRequestEntity): Response<IdentifyReferrerResponseEntity>

    @GET("referrals/customers")
    suspend fun getReferralDetails(@Query("email") email: String): Response<GetCustomerDetailsResponseEntity>

    /**
     * The response has no body, so the caller can judge success only from the status.
     */
    @POST("referrals/emails")
    suspend fun sendReferralEmails(@Body requestEntity: SendReferralEmailsRequestEntity): Response<Unit>
}
