/*
 * Adds shared JSON headers to every outgoing OkHttp request, then picks auth headers from the URL.
 * Account and user-list paths, and hosts matching accessTokenHost(), get the Cognito access token.
 * The base host and a distinct secondary host get the ID token, and the yotpoHost() host gets an
 * API key and GUID. Token lookups are suspend calls on awsUserManager, so each runs under
 * runBlocking on the interceptor thread; a failure there is logged and the request goes on without
 * those headers. DNS, connect and timeout failures while proceeding become a synthetic 404
 * response from buildErrorResponse instead of being thrown.
 */
package com.daldevio.rest.utility

import com.amplifyframework.auth.exceptions.NotAuthorizedException
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.e
import com.daldevio.base.logging.i
import com.daldevio.base.logging.w
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.CONFIG_YOTPO_API_KEY
import com.daldevio.base.utility.CONFIG_YOTPO_GUID
import com.daldevio.usersession.UserSessionManager
import kotlinx.coroutines.runBlocking
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import org.koin.core.component.KoinComponent
import timber.log.Timber
import unnamed.HttpClientConfig
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * Interceptor used to append Authorization token to the requests where it is required
 */
class HeaderRequestInterceptor(
    private val httpClientConfig: HttpClientConfig,
    private val userSessionManager: UserSessionManager,
    private val awsUserManager: AwsUserManager
) :
    Interceptor,
    KoinComponent,
    Loggable {
    override val domain = Domain.REST
    override val fileName = "HeaderRequestInterceptor"

    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        val urlPath = request.url
        val host = urlPath.host
        // Hosts are matched by substring against these configured URL strings, so a full URL with
        // scheme and path still matches its bare host; secondaryUrl may be null.
        val baseUrlHost = httpClientConfig.endpoints().baseUrl
        val altBaseUrlHost = httpClientConfig.endpoints().secondaryUrl

        val requestBuilder: Request.Builder = request.newBuilder()
            .addHeader("Accept", "application/json")
            .addHeader("Accept-Charset", "utf-8")
            .addHeader("Content-Type", "application/json")

        // Bodiless POST, PUT and PATCH requests get an explicit zero Content-Length; the method
        // check ignores case.
        if (
            request.body == null &&
            listOf("post", "put", "patch").contains(request.method.lowercase())
        ) {
            requestBuilder.addHeader("Content-Length", "0")
        }

        /**
         * Account and user list endpoints always use the Cognito access token,
         * other requests get headers depending on their host
         */
        if (urlPath.encodedPath.endsWith("v3/accounts") || urlPath.encodedPath.contains("v3/users/lists")) {
            addPlatformHeaders(requestBuilder)
            addCognitoAccessTokenAuthHeaders(requestBuilder)
        } else {
            // Branches are tried in order and only the first match applies, so a host found in
            // both baseUrl and accessTokenHost() gets the ID token; a host matching none gets only
            // the Accept and Content-Type headers.
            when {
                baseUrlHost.contains(host, true) -> {
                    addPlatformHeaders(requestBuilder)
                    addCognitoIdTokenAuthHeaders(requestBuilder)
                }

                httpClientConfig.accessTokenHost().contains(host, true) -> {
                    addPlatformHeaders(requestBuilder)
                    addCognitoAccessTokenAuthHeaders(requestBuilder)
                }

                // The secondary URL is checked only when it is set and differs from baseUrl, since
                // an equal value adds nothing beyond the first branch.
                altBaseUrlHost != null && altBaseUrlHost != baseUrlHost && altBaseUrlHost.contains(host, true) -> {
                    addPlatformHeaders(requestBuilder)
                    addCognitoIdTokenAuthHeaders(requestBuilder)
                }

                httpClientConfig.yotpoHost().contains(host, true) -> {
                    addYotpoHeaders(requestBuilder)
                }
            }
        }

        // Exception classes are compared exactly, so a subclass of ConnectException is rethrown
        // rather than converted; the error response carries the original request, not the rebuilt
        // one.
        return runCatching {
            chain.proceed(requestBuilder.build())
        }.getOrElse { throwable ->
            when (throwable::class) {
                in listOf(UnknownHostException::class, ConnectException::class, SocketTimeoutException::class) -> {
                    Timber.w(this, message = "Connectivity exception caught", t = throwable)
                    return Response.Builder().buildErrorResponse(
                        request = request,
                        exception = throwable
                    )
                }

                else -> throw throwable
            }
        }
    }

    /**
     * Sets the access token as the Bearer value and adds X-Client-ID from the ID token; signed-out
     * users get neither. It blocks the calling thread until the lookups finish and logs and
     * swallows any exception, so the request still proceeds without auth.
     */
    private fun addCognitoAccessTokenAuthHeaders(
        requestBuilder: Request.Builder
    ) {
        try {
            Timber.i(this, message = "Fetching AWS Cognito Access token", null, "addCognitoAccessTokenAuthHeaders")
            runBlocking(LocalDispatchers.IO) {
                if (!awsUserManager.isSignedIn()) {
                    Timber.i(
                        this@HeaderRequestInterceptor,
                        message = "Auth headers not attached - user signed out",
                        null,
                        "addCognitoAccessTokenAuthHeaders"
                    )
                    return@runBlocking
                }

                awsUserManager.userAccessToken()?.apply {
                    requestBuilder.addHeader("Authorization", "Bearer $this")
                }
                awsUserManager.userIdToken()?.apply {
                    parsedData?.apply {
                        // X-Client-ID is added only when the ID token, its parsedData and
                        // firebaseUserId are all non-null; userSessionManager maps that id to the
                        // header value.
                        firebaseUserId?.let {requestBuilder.addHeader("X-Client-ID", userSessionManager.getUserClientId(it)) }
                    }
                }
                Timber.i(
                    this@HeaderRequestInterceptor,
                    message = "Auth headers attached (AWS)",
                    null,
                    "addCognitoAccessTokenAuthHeaders"
                )
            }
        } catch (e: Exception) {
            Timber.e(
                this,
                message = "Fetch AWS Cognito Access token error",
                t = e,
                "addCognitoAccessTokenAuthHeaders"
            )
        }
    }

    /**
     * Uses the ID token's idToken field as the Bearer value and adds X-Client-ID as the
     * access-token path does, but with no isSignedIn check first.
     */
    private fun addCognitoIdTokenAuthHeaders(
        requestBuilder: Request.Builder
    ) {
        try {
            Timber.i(this, message = "Fetching AWS Cognito ID token", null, "addCognitoIdTokenAuthHeaders")
            runBlocking(LocalDispatchers.IO) {
                awsUserManager.userIdToken()?.apply {
                    requestBuilder.addHeader("Authorization", "Bearer $idToken")
                    parsedData?.apply {
                        firebaseUserId?.let {requestBuilder.addHeader("X-Client-ID", userSessionManager.getUserClientId(it)) }
                    }
                }
            }
            Timber.i(
                this@HeaderRequestInterceptor,
                message = "Auth headers attached (AWS)",
                null,
                "addCognitoIdTokenAuthHeaders"
            )
        } catch (e: Exception) {
            Timber.e(this, message = "Fetch AWS Cognito ID token error", t = e, "addCognitoIdTokenAuthHeaders")

            // Sign-out happens only when the wrapped cause is NotAuthorizedException; a
            // NotAuthorizedException thrown directly does not trigger it.
            if (e.cause is NotAuthorizedException) {
                runBlocking {
                    awsUserManager.signOut()
                }
            }
        }
    }

    /**
     * Added on every branch that also adds Cognito headers, never on the yotpoHost() branch.
     */
    private fun addPlatformHeaders(
        requestBuilder: Request.Builder
    ) {
        requestBuilder
            .addHeader("platform", "android")
            .addHeader("version", "3.12.57 (0)")
    }

    /**
     * Values come from the CONFIG constants, and no Cognito token is sent to this host.
     */
    private fun addYotpoHeaders(
        requestBuilder: Request.Builder
    ) {
        requestBuilder
            .addHeader("x-api-key", CONFIG_YOTPO_API_KEY)
            .addHeader("x-guid", CONFIG_YOTPO_GUID)
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class InterceptorAuthorizates()
}
