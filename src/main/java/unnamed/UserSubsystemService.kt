/*
 * Declares the user subsystem's calls under v3/users as suspend Retrofit functions, with paths
 * relative to the service's base URL. The four POST calls each send one request entity as the
 * body, and the two GET calls send only query parameters. Every call returns a Retrofit Response
 * instead of a bare entity, so callers check the status code and read the body themselves.
 */
package unnamed

import com.daldevio.rest.services.usersubsystem.CheckEmailRequestEntity
import com.daldevio.rest.services.usersubsystem.CheckEmailResponseEntity
import com.daldevio.rest.services.usersubsystem.ConfirmEmailRequestEntity
import com.daldevio.rest.services.usersubsystem.ConfirmEmailResponseEntity
import com.daldevio.rest.services.usersubsystem.CreateUserFromEmailRequestEntity
import com.daldevio.rest.services.usersubsystem.CreateUserFromSocialRequestEntity
import com.daldevio.rest.services.usersubsystem.CustomerDataResponseEntity
import com.daldevio.rest.services.usersubsystem.UserSubsystemUserResponseEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Retrofit service for the user subsystem (email check, sign-up, customer data).
 */
interface UserSubsystemService {
    /**
     * The request entity goes in the body, not the URL, so the email does not show up in the path
     * or query.
     */
    @POST("v3/users/email/check")
    suspend fun checkEmail(@Body requestEntity: CheckEmailRequestEntity): Response<CheckEmailResponseEntity>

    @POST("v3/users/email/confirm")
    suspend fun confirmEmail(@Body requestEntity: ConfirmEmailRequestEntity): Response<ConfirmEmailResponseEntity>

    /**
     * Email and social sign-up both return UserSubsystemUserResponseEntity, so callers can handle
     * the created user the same way for both.
     */
    @POST("v3/users/email")
    suspend fun createUserFromEmail(@Body requestEntity: CreateUserFromEmailRequestEntity): Response<UserSubsystemUserResponseEntity>

    @POST("v3/users/social")
    suspend fun createUserFromSocial(@Body requestEntity: CreateUserFromSocialRequestEntity): Response<UserSubsystemUserResponseEntity>

    /**
     * Here the email is a query parameter and Retrofit URL-encodes it. getEmailSessionCustomerData
     * uses this same path and adds session and code parameters.
     */
    @GET("v3/users/customer")
    suspend fun getCustomerData(@Query("email") email: String): Response<CustomerDataResponseEntity>

    /**
     * Same resource as getCustomerData, authorised by the email sign-in session instead of a token.
     */
    @GET("v3/users/customer")
    suspend fun getEmailSessionCustomerData(
        @Query("email") email: String,
        @Query("sessionId") sessionId: String,
        @Query("code") confirmationCode: String
    ): Response<CustomerDataResponseEntity>
}
