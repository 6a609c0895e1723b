/*
 * Wraps a failed Retrofit response as an exception, capturing the status code, reason phrase and a
 * parsed error body at construction.
 */
package com.daldevio.rest.exception

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response
import com.daldevio.rest.client.HttpClient

sealed class BaseRetrofitHttpException(val response: Response<*>) :
    Exception("HTTP ${response.code()} ${response.message()}"), KoinComponent {

    // Declared before error: parseError runs during construction and needs the client.
    val httpClient: HttpClient by inject()

    val code: Int = response.code()
    override val message: String = response.message()
    val error: RequestError = parseError(response)

    /**
     * Called from the base initializer before any subclass property is set, so implementations may
     * rely only on response and httpClient.
     */
    abstract fun parseError(response: Response<*>): RequestError
}
