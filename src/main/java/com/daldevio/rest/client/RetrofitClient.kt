/*
 * Builds one Retrofit instance on first use and serves both service proxies and body conversion
 * from it. The first call to createService or convert runs buildRetrofit, which joins an OkHttp
 * client to a Gson converter. That client has 60-second timeouts, a header interceptor fed by the
 * config and both user managers, and a network logger routed to Timber. The Gson converter
 * registers SerializableAsNullConverter. Because convert reuses that factory, error bodies are
 * decoded with the same Gson rules as ordinary responses.
 */
package com.daldevio.rest.client

import com.google.gson.GsonBuilder
import com.daldevio.aws.user.AwsUserManager
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.Loggable
import com.daldevio.base.logging.d
import com.daldevio.rest.utility.HeaderRequestInterceptor
import com.daldevio.rest.utility.SerializableAsNullConverter
import com.daldevio.usersession.UserSessionManager

import java.lang.reflect.Type
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import unnamed.HttpClientConfig
import timber.log.Timber
import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.Retrofit

class RetrofitClient(
    override val config: HttpClientConfig,
    private val userSessionManager: UserSessionManager,
    private val awsUserManager: AwsUserManager
) : HttpClient, Loggable {

    override val domain: Domain = Domain.REST
    override val fileName = "RetrofitClient"

    /**
     * Lazy, so the client and Gson are built once, on first use, and config.endpoints() is read
     * only at that point.
     */
    private val retrofit by lazy { buildRetrofit() }

    private fun logMessage(message: String) {
        Timber.d(this, message)
    }

    private fun createOkHttpClient(): OkHttpClient {
        val logInterceptor = createLoggingInterceptor()
        // The header interceptor runs as an application interceptor, once per call. The logger is
        // a network interceptor and sees each request as actually sent.
        return OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(HeaderRequestInterceptor(config, userSessionManager, awsUserManager))
            .addNetworkInterceptor(logInterceptor)
            .build()
    }

    override fun <T> convert(type: Type, responseBody: ResponseBody): T? {
        // Asks Retrofit for the converter its factories pick for this Type, passing an empty
        // annotation array. With the Gson factory, the Type alone decides the result.
        return retrofit.responseBodyConverter<T>(type, arrayOfNulls<Annotation>(0)).convert(responseBody)
    }

    override fun <T> createService(service: Class<T>): T {
        return retrofit.create(service)
    }

    private fun buildRetrofit(): Retrofit {
        return Retrofit.Builder()
            .baseUrl(config.endpoints().baseUrl)
            .client(createOkHttpClient())
            .addConverterFactory(createConverterFactory())
            .build()
    }

    private fun createConverterFactory(): Converter.Factory {
        val gson = GsonBuilder()
            .registerTypeAdapterFactory(SerializableAsNullConverter())
            .create()

        return GsonConverterFactory.create(gson)
    }

    private fun createLoggingInterceptor(): Interceptor {
        val interceptor = HttpLoggingInterceptor { message -> logMessage(message) }
        // At NONE the interceptor passes traffic through without logging, so logMessage is not
        // reached unless this level is raised.
        interceptor.level = HttpLoggingInterceptor.Level.NONE // Logging level
        return interceptor
    }
}
