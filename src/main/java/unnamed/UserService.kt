package unnamed

import retrofit2.Response
import retrofit2.http.DELETE
import retrofit2.http.Query

/**
 * Retrofit service for the account endpoints; paths are relative to the mobile API base URL.
 */
interface UserService {
    @DELETE("users")
    suspend fun deleteAccount(): Response<Unit>

    /**
     * The path ends with v3/accounts, so HeaderRequestInterceptor signs it with the Cognito access token.
     */
    @DELETE("v3/accounts")
    suspend fun deleteAccountV3(
        @Query("email") email: String,
        @Query("firebaseUserId") firebaseUserId: String,
        @Query("puraUserId") puraUserId: String
    ): Response<Unit>
}
