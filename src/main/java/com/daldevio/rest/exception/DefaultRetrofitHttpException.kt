/*
 * Parses the error body into an ErrorEntity through the injected client. When there is no body, or
 * the conversion throws, it falls back to an entity whose message is "Unknown error".
 */
package com.daldevio.rest.exception

import retrofit2.Response

class DefaultRetrofitHttpException(response: Response<*>) :
    BaseRetrofitHttpException(response) {

    override fun parseError(response: Response<*>): ErrorEntity {
        return try {
            response.errorBody()
                ?.let { httpClient.convert<ErrorEntity>(ErrorEntity::class.java, it) }
                ?: ErrorEntity().apply { message = "Unknown error" }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorEntity().apply { message = "Unknown error" }
        }
    }

}
