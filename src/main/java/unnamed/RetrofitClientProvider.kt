/*
 * Builds a single Retrofit instance on first use and serves both service creation and raw
 * response-body conversion from it. The OkHttp client under it has 60 second connect, read and
 * write timeouts, a header interceptor built from the API data, user manager and both auth
 * sources, and tracing and logging interceptors. Responses are parsed by Gson with an extra type
 * adapter factory registered.
 */
package unnamed

import com.google.firebase.auth.FirebaseAuth
import com.google.gson.GsonBuilder
import com.daldevio.base.entities.MobileApiData
import com.daldevio.base.featureflags.FeatureFlags
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.base.utility.UserManager
import com.daldevio.rest.utility.SerializableAsNullConverter
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Converter
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.IOException
import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

internal class RetrofitClientProvider(
    private val mobileApiData: MobileApiData,
    val userManager: UserManager,
    private val firebaseAuth: FirebaseAuth,
    private val awsAuthManager: AuthManager
) : HttpClient, Loggable {

    final override val domain = Domain.REST
    override val fileName = "RetrofitClient"

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build one instance;
     * the base URL and feature-flag values are read only at that moment.
     */
    private val retrofit by lazy { buildRetrofit() }

    private fun createOkHttpClient(): OkHttpClient {
        // Application interceptors run once per call in the order added, so the header
        // interceptor's changes are visible to the next one; network interceptors run for each
        // network request, redirects and retries included.
        val builder = OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(
                HeaderRequestInterceptor(
                    mobileApiData,
                    userManager,
                    firebaseAuth,
                    awsAuthManager
                )
            )
            .addInterceptor(datadogInterceptor())
            .addNetworkInterceptor(loggingInterceptor())
            .addNetworkInterceptor(datadogTraceInterceptor())

        return builder.build()
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder().run {
            baseUrl(mobileApiData.baseUrl)
            client(createOkHttpClient())
            addConverterFactory(createConverterFactory())
            build()
        }
    }

    private fun createConverterFactory(): Converter.Factory {
        val gson = GsonBuilder()
            .registerTypeAdapterFactory(SerializableAsNullConverter())
            .create()
        return GsonConverterFactory.create(gson)
    }

    private fun datadogInterceptor(): Interceptor {
        // Hosts and sample rate come from remote feature flags read when the client is built, so
        // flag changes later take effect only in a new client.
        return j94(
            tracedHosts = FeatureFlags.Remote.datadogTraceHosts,
            traceSampler = jid(
                sampleRate = FeatureFlags.Remote.datadogSampleRate
            )
        )
    }

    private fun datadogTraceInterceptor(): Interceptor {
        return p6h(
            tracedHosts = FeatureFlags.Remote.datadogTraceHosts,
            traceSampler = jid(
                sampleRate = FeatureFlags.Remote.datadogSampleRate
            ),
        )
    }

    private fun loggingInterceptor(): Interceptor {
        val interceptor = HttpLoggingInterceptor { message -> a0h.d(this@RetrofitClientProvider, message) }
        // At level NONE the logger lambda receives nothing; raising the level sends request and
        // response details to the debug log.
        interceptor.level = HttpLoggingInterceptor.Level.NONE
        return interceptor
    }

    override fun <T : Any> createService(service: Class<T>): T = retrofit.create(service)

    override fun getMobileApiData(): MobileApiData = mobileApiData

    @Throws(IOException::class)
    override fun convert(type: Type, responseBody: ResponseBody): Any? {
        // An empty annotation array is passed, so the converter comes from the registered Gson
        // factory; a malformed body surfaces as IOException.
        return retrofit.responseBodyConverter<Any>(type, arrayOf<Annotation>())
            .convert(responseBody)
    }
}
