/*
 * Turns Retrofit and OkHttp outcomes into RestResult values, readable error messages and debug
 * logs. handleRestResponseWith is the core path: it runs on the IO dispatcher and wraps a 2xx body
 * in Success. Any other status becomes an exception from the given generator, which is wrapped in
 * Failure along with any thrown exception, and each case is logged through the matching log
 * function.
 */
package com.daldevio.rest.utility

import com.daldevio.base.entities.NoInternetConnectionException
import com.daldevio.base.logging.Domain
import com.daldevio.base.logging.d
import com.daldevio.base.utility.LocalDispatchers
import com.daldevio.base.utility.orNetworkException
import com.daldevio.rest.exception.BaseRetrofitHttpException
import com.daldevio.rest.exception.DefaultRetrofitHttpException
import com.daldevio.rest.exception.ErrorEntity
import kotlinx.coroutines.withContext
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import timber.log.Timber
import unnamed.getMessageFor
import retrofit2.Response as HttpResponse

/**
 * Builds a synthetic 404 whose status message and body both carry the exception message, falling
 * back to a fixed text when that message is null.
 */
internal fun Response.Builder.buildErrorResponse(
    request: Request,
    exception: Throwable
): Response {
    val message = exception.message
        ?: ("No address associated with hostname")

    return this
        .code(404)
        .message(message)
        .body(message.toResponseBody())
        .protocol(Protocol.HTTP_1_1)
        .request(request)
        .build()
}

/**
 * Prefers the NoInternetConnectionException message from orNetworkException, then an ErrorEntity
 * message from a DefaultRetrofitHttpException, then the throwable's own message, and returns an
 * empty string when none is set.
 */
fun Throwable.getErrorMessage(): String {
    val orNetworkException = this.orNetworkException()
    return if (orNetworkException is NoInternetConnectionException) {
        orNetworkException.message.orEmpty()
    } else {
        (this as? DefaultRetrofitHttpException)?.error?.let { error ->
            (error as? ErrorEntity)?.message
        } ?: this.message ?: ""
    }
}

suspend fun <T> HttpResponse<T>.handleRestResponse(callType: String) =
    handleRestResponseWith(callType) { DefaultRetrofitHttpException(it) }

suspend fun <T> HttpResponse<T>.handleRestResponseWith(
    callType: String,
    requestErrorGenerator: (HttpResponse<T>) -> BaseRetrofitHttpException,
): RestResult<T?> = withContext(LocalDispatchers.IO) {
    try {
        if (isSuccessful) {
            logRestSuccess(this@handleRestResponseWith, callType)
            // body() can be null even on success, hence the nullable T in the result type.
            return@withContext Success(body())
        } else {
            requestErrorGenerator(this@handleRestResponseWith).also {
                logRestError(it, callType)
            }.let {
                return@withContext Failure(it)
            }
        }
    } catch (exception: Exception) {
        // Also reached when requestErrorGenerator itself throws.
        logRestException(exception, callType)
        return@withContext Failure(exception)
    }
}

fun logRestSuccess(response: HttpResponse<*>, callType: String) {
    val resultInfo = "${response.code()} ${response.message()}"
    // Only the body's class name is logged, never its contents.
    val body = response.body()?.javaClass?.simpleName ?: "empty body"
    Timber.d(Domain.REST, "RestUtility", "$callType call succeed with $resultInfo: $body")
}

fun logRestError(exception: BaseRetrofitHttpException, callType: String) {
    val resultInfo = "${exception.code} ${exception.message}"
    val errorMessage = getMessageFor(exception)
    Timber.d(Domain.REST, "RestUtility", "$callType call err with $resultInfo: $errorMessage")
}

fun logRestException(throwable: Throwable, callType: String) {
    val resultInfo = throwable.javaClass.simpleName
    Timber.d(Domain.REST, "RestUtility", "$callType call fail with $resultInfo exception: ${throwable.message}")
}
