/*
 * Sends one fragrance-remaining request through the Koin-built REST stack to an in-process JDK
 * HttpServer, then checks what the server received and what the app parsed. setUp starts the
 * server on a free loopback port. The server records each request's line and six chosen headers
 * into seen and answers every path with the same JSON body. setUp then starts Koin with the AWS,
 * user-session and network modules, all pointed at that server's /v4/ base URL. The test creates,
 * confirms and signs in a new account so the interceptor has a token and a user id to send.
 * tearDown signs out before stopping Koin, because the user manager is fetched from Koin, and
 * stops the server last.
 */
package com.daldevio.rest.client

import android.app.Application
import com.daldevio.aws.auth.AwsAuthManager
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.utility.DefaultDispatcherProvider
import com.daldevio.base.utility.DispatcherProvider
import com.daldevio.base.utility.UserManager
import com.daldevio.rest.apiprovider.ApiProvider
import com.daldevio.rest.services.fragrance.FragranceRemainingResponseEntity
import com.daldevio.rest.utility.Success
import com.daldevio.rest.utility.handleRestResponse
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.koin.ksp.generated.Com_daldevio_aws_di_AwsKoinModule
import org.koin.ksp.generated.getCom_daldevio_usersession_di_UserSessionKoinModule
import org.koin.mp.KoinPlatform
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.AccountStore
import unnamed.networkModule

/**
 * One call of FragranceService through the program's REST layer (networkModule: RetrofitClient with its
 * HeaderRequestInterceptor, ApiProvider) to a local HTTP server, with a user signed in through the AWS module.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RetrofitClientCallTest {

    /**
     * One recorded request: its "METHOD URI PROTOCOL" line, and each asserted header by name, with
     * null where the request did not carry it.
     */
    private class Seen(val requestLine: String, val headers: Map<String, String?>)

    /**
     * Assigned in setUp, so tearDown relies on setUp having run.
     */
    private lateinit var server: HttpServer
    /**
     * Filled by the server's handler and read after the call returns; the test expects exactly one
     * entry, so any extra request makes single() fail.
     */
    private val seen = mutableListOf<Seen>()

    @Before
    fun setUp() {
        // Port 0 lets the system pick a free port, which is read back from server.address below.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            // The context "/" matches every path, so whatever URL Retrofit builds reaches this
            // handler and is recorded.
            createContext("/") { exchange ->
                val h = exchange.requestHeaders
                seen += Seen(
                    "${exchange.requestMethod} ${exchange.requestURI} ${exchange.protocol}",
                    listOf("Authorization", "X-Client-ID", "platform", "version", "Accept", "Content-Type")
                        .associateWith { h.getFirst(it) },
                )
                // The body parses to FragranceRemainingResponseEntity(42), the value asserted in
                // the test.
                val body = """{"percentageRemaining":42}""".toByteArray()
                exchange.responseHeaders.add("Content-Type", "application/json")
                // The length is the exact byte count and is sent before the body, as HttpExchange
                // requires.
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        // The trailing slash matters for Retrofit's base URL; service paths resolve beneath /v4/,
        // which gives the "/v4/fragrances/vials/vial-7/remaining" line asserted below.
        val baseUrl = "http://127.0.0.1:${server.address.port}/v4/"
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(
                module {
                    // This appId feeds X-Client-ID: the test expects the name-based UUID of
                    // "test-app" followed by the signed-in user's uid.
                    single(named("appId")) { "test-app" }
                    single<DispatcherProvider> { DefaultDispatcherProvider() }
                },
                Com_daldevio_aws_di_AwsKoinModule,
                getCom_daldevio_usersession_di_UserSessionKoinModule(),
                networkModule(MobileApiData(4, baseUrl, baseUrl), UserManager),
            )
        }
    }

    @After
    fun tearDown() {
        // The sign-out is a suspend call fetched from Koin, so it runs blocking and before
        // stopKoin.
        runBlocking { KoinPlatform.getKoin().get<AwsUserManager>().signOut() }
        stopKoin()
        server.stop(0)
    }

    @Test
    fun fragranceRemainingCallCarriesTheUsersHeadersAndParsesTheAnswer() = runBlocking {
        // A random address makes every run sign up a new account.
        val email = "call-${UUID.randomUUID()}@example.com"
        val account = AccountStore.signUp(email, "Secret-123")
        // The code is the one the account store recorded for this address; !! fails the test if
        // none was sent.
        AccountStore.confirmSignUp(email, AccountStore.codeSentTo(email)!!)
        val koin = KoinPlatform.getKoin()
        // The id token is kept so the Authorization header can be compared with it.
        val idToken = koin.get<AwsAuthManager>().signIn(email, "Secret-123").idToken

        val result = koin.get<ApiProvider>().fragranceService
            .getFragrancePercentageRemaining("vial-7")
            .handleRestResponse("get_fragrance_remaining")

        // The cast throws if the response handling gave anything other than Success.
        assertEquals(FragranceRemainingResponseEntity(42), (result as Success).value)
        val request = seen.single()
        assertEquals("GET /v4/fragrances/vials/vial-7/remaining HTTP/1.1", request.requestLine)
        assertEquals("Bearer $idToken", request.headers["Authorization"])
        // For example, a uid "u1" gives nameUUIDFromBytes of the bytes of "test-appu1".
        assertEquals(UUID.nameUUIDFromBytes("test-app${account.uid}".toByteArray()).toString(), request.headers["X-Client-ID"])
        assertEquals("android", request.headers["platform"])
        assertEquals("3.12.57 (0)", request.headers["version"])
        assertEquals("application/json", request.headers["Accept"])
        assertEquals("application/json", request.headers["Content-Type"])
    }
}
