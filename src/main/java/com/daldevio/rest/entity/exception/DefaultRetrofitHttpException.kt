/*
 * Exception for ordinary HTTP failures that reads the error body as an ErrorEntity through the
 * injected JSON converter.
 */
package com.daldevio.rest.entity.exception

import retrofit2.Response

class DefaultRetrofitHttpException(
    response: Response<*>
) : BaseRetrofitHttpException(response) {

    /**
     * Never throws. A missing body, a null parse result or any exception each yield an ErrorEntity
     * whose message is "Unknown error".
     */
    override fun parseError(response: Response<*>): ErrorEntity {
        return try {
            (response.errorBody()?.let { httpClient.fromJson(ErrorEntity::class.java, it) })
                ?: ErrorEntity().apply {
                    message = "Unknown error"
                }
        } catch (e: Exception) {
            e.printStackTrace()
            ErrorEntity().apply {
                message = "Unknown error"
            }
        }
    }
}
