/*
 * HTTP exception whose error body is parsed into an AcousticErrorEntity and exposed through the
 * base class's error field.
 */
package com.daldevio.rest.entity.exception

import retrofit2.Response

class RetrofitAcousticException(
    response: Response<*>
) : BaseRetrofitHttpException(response) {
    /**
     * Runs during base construction. A null body, a null parse result or a thrown exception all
     * fall back to the message "Unknown error".
     */
    override fun parseError(response: Response<*>): AcousticErrorEntity {
        return try {
            (response.errorBody()?.let { httpClient.fromJson(AcousticErrorEntity::class.java, it) })
                ?: AcousticErrorEntity().apply {
                    message = "Unknown error"
                }
        } catch (e: Exception) {
            e.printStackTrace()
            AcousticErrorEntity().apply {
                message = "Unknown error"
            }
        }
    }
}
