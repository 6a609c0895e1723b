/*
 * Retrofit interface that declares four POST calls of the auth API, each sending its request
 * entity as the body. They are suspend functions, so they are called from coroutines. Each returns
 * a Retrofit Response, which carries the HTTP status and body for the caller to check; HTTP error
 * codes do not throw.
 */
package unnamed

import com.daldevio.rest.services.auth.AuthenticateUrlsRequestEntity
import com.daldevio.rest.services.auth.AuthenticateUrlsResponseEntity
import com.daldevio.rest.services.auth.GetCustomTokenResponseEntity
import com.daldevio.rest.services.auth.GetFirebaseTokenRequestEntity
import com.daldevio.rest.services.auth.GetMultipassUrlsRequestEntity
import com.daldevio.rest.services.auth.IsMigrationNeededRequestEntity
import com.daldevio.rest.services.auth.IsMigrationNeededResponseEntity
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Retrofit service for the auth endpoints; paths are relative to the mobile API base URL.
 */
interface AuthService {
    @POST("auth/multipass")
    suspend fun getMultipassUrls(@Body requestEntity: GetMultipassUrlsRequestEntity): Response<GetCustomTokenResponseEntity>

    @POST("auth/urls")
    suspend fun authenticateUrls(@Body requestEntity: AuthenticateUrlsRequestEntity): Response<AuthenticateUrlsResponseEntity>

    @POST("auth/firebase/token")
    suspend fun getFirebaseToken(@Body requestEntity: GetFirebaseTokenRequestEntity): Response<GetCustomTokenResponseEntity>

    @POST("auth/migration")
    suspend fun isMigrationNeeded(@Body requestEntity: IsMigrationNeededRequestEntity): Response<IsMigrationNeededResponseEntity>
}
