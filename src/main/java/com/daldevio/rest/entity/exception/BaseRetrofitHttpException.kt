package com.daldevio.rest.entity.exception

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import retrofit2.Response
import unnamed.JsonConverter

sealed class BaseRetrofitHttpException(
    val response: Response<*>
) : Exception("HTTP ${response.code()} ${response.message()}"), KoinComponent {

    /**
     * Declared before error so the delegate exists when parseError runs in the constructor; Koin
     * must already be started.
     */
    val httpClient: JsonConverter by inject()

    val code: Int = response.code()

    override val message: String = response.message()

    // Parsed while constructing, so subclasses must not rely on their own state here.
    val error: RequestError = parseError(response)

    abstract fun parseError(response: Response<*>): RequestError
}
